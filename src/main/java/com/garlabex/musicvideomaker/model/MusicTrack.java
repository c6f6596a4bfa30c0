package com.garlabex.musicvideomaker.model;

/**
 * A music track: its title, file path, media store id (0 for a plain file) and duration in ms.
 */
public class MusicTrack {
    public String name;
    public String path;
    public long id;
    public long duration;

    public MusicTrack(String name, String path, long id, long duration) {
        this.name = name;
        this.path = path;
        this.id = id;
        this.duration = duration;
    }
}
