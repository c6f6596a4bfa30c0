/*
 * Writes a photo's path, title, timestamp and size as a new row of the images table in the shared
 * DatabaseHelper database.
 */
package app.editphoto;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garlabex.musicvideomaker.model.ImageItem;

import common.DatabaseHelper;

/**
 * The photos brought in to the photo editor.
 */
public class ImageRepository {
    private final SQLiteDatabase db;

    private ImageRepository(Context context) {
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Each call builds a new instance over the writable database.
     */
    public static ImageRepository getInstance(Context context) {
        return new ImageRepository(context);
    }

    /**
     * Stores the photo and returns its row id.
     */
    public long insert(ImageItem image) {
        ContentValues values = new ContentValues();
        values.put("path", image.path);
        values.put("title", image.title);
        values.put("timestamp", image.timestamp);
        values.put("size", image.size);
        // The row id comes from the database; insert returns -1 on failure.
        return db.insert("images", null, values);
    }
}
