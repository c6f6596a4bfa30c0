package com.garlabex.musicvideomaker.model;

/**
 * A photo: its path and title, when it was added (ms), its size in bytes and whether the photo
 * list marks it.
 */
public class ImageItem {
    public String path;
    public String title;
    public long timestamp;
    public long size;
    public boolean selected;
}
