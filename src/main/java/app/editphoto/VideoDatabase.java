/*
 * Wraps the videos table of the helper's writable database. A made video is inserted as one row,
 * listed back ordered by date descending, and deleted by its path together with its file.
 */
package app.editphoto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlabex.musicvideomaker.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.DatabaseHelper;

/**
 * The videos the app made, as the studio lists them, newest first.
 */
public class VideoDatabase {
    private final SQLiteDatabase db;

    private VideoDatabase(Context context) {
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Builds a new wrapper on each call.
     */
    public static VideoDatabase getInstance(Context context) {
        return new VideoDatabase(context);
    }

    public long addVideo(VideoItem video) {
        ContentValues values = new ContentValues();
        values.put("path", video.path);
        values.put("name", video.name);
        values.put("thumbnail", video.thumbnail);
        values.put("size", video.size);
        values.put("date", video.date);
        values.put("format", video.format);
        // Returns the new row id, or -1 when SQLite's insert fails.
        return db.insert("videos", null, values);
    }

    public List<VideoItem> getVideos() {
        List<VideoItem> videos = new ArrayList<>();
        try (Cursor c = db.query("videos", new String[]{"path", "name", "thumbnail", "size", "date", "format"},
                null, null, null, null, "date DESC")) {
            while (c.moveToNext()) {
                // Columns are read by their place in the projection above; format has no
                // constructor argument, so it is set afterwards.
                VideoItem video = new VideoItem(c.getString(0), c.getString(1), c.getString(2), c.getLong(3), c.getLong(4));
                video.format = c.getString(5);
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Removes the video from the list and deletes its file.
     */
    public void deleteVideo(VideoItem video) {
        // Deletes every row with this path; the file is deleted next even when no row matched.
        db.delete("videos", "path=?", new String[]{video.path});
        new File(video.path).delete();
    }
}
