package com.garlabex.musicvideomaker.model;

/**
 * A slideshow saved to be opened again: theme, seconds per photo, frame, effect and its alpha,
 * music, the photo paths as a JSON list and the first photo as thumbnail. time is when it was
 * saved (ms); id is 0 until the draft is stored.
 */
public class Draft {
    public int id;
    public int themeIndex;
    public int transitionTime;
    public String musicPath;
    public int frameIndex;
    public long time;
    public int effectIndex;
    public String thumbnail;
    public String imagesJson;
    public String musicTitle;
    public int effectAlpha;
    public long musicDuration;

    public Draft(int themeIndex, int transitionTime, String musicPath, int frameIndex, long time, int effectIndex,
                 String thumbnail, String imagesJson, String musicTitle, int effectAlpha, long musicDuration) {
        this.themeIndex = themeIndex;
        this.transitionTime = transitionTime;
        this.musicPath = musicPath;
        this.frameIndex = frameIndex;
        this.time = time;
        this.effectIndex = effectIndex;
        this.thumbnail = thumbnail;
        this.imagesJson = imagesJson;
        this.musicTitle = musicTitle;
        this.effectAlpha = effectAlpha;
        this.musicDuration = musicDuration;
    }
}
