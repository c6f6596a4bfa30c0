package com.garlabex.musicvideomaker.model;

/**
 * One choice of the resolution dialog: its label, the video height, whether an ad must unlock it
 * and whether it is the one preselected.
 */
public class ResolutionOption {
    public String label;
    public int value;
    public boolean locked;
    public boolean selected;

    public ResolutionOption(String label, int value, boolean locked, boolean selected) {
        this.label = label;
        this.value = value;
        this.locked = locked;
        this.selected = selected;
    }
}
