/*
 * Lets a video's path, name and duration be rebuilt from a Parcel through CREATOR, or set directly
 * through the three-argument constructor.
 */
package com.garlabex.musicvideomaker.model;

import android.os.Parcel;

/**
 * A video on the device, as the media store lists it.
 */
public class VideoModel extends AbsModel {

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            // Reads the two strings as path and then name, followed by the long as duration, so
            // the parcel must hold them in that order or the fields come back swapped.
            return new VideoModel(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    public VideoModel() {
    }

    public VideoModel(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }
}
