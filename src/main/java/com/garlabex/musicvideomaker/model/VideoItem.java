package com.garlabex.musicvideomaker.model;

/**
 * A video the app made, as the studio lists it: the thumbnail is an image path, size is in bytes,
 * date in ms, format the container ffmpeg wrote.
 */
public class VideoItem {
    public String path;
    public String name;
    public String thumbnail;
    public long size;
    public long date;
    public String format;

    public VideoItem(String path, String name, String thumbnail, long size, long date) {
        this.path = path;
        this.name = name;
        this.thumbnail = thumbnail;
        this.size = size;
        this.date = date;
    }
}
