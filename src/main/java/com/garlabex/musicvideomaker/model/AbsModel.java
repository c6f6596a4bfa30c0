package com.garlabex.musicvideomaker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media file the app can open: its path, display name and duration in milliseconds. An empty
 * path means the media store holds no entry for the file.
 */
public abstract class AbsModel implements Parcelable {
    protected String path = "";
    protected String name = "";
    protected long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(duration);
    }
}
