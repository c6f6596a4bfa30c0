/*
 * One helper is shared through getInstance. It creates the three tables on first open, and on any
 * version change it drops and recreates them empty.
 */
package common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, one table each for the drafts (DraftDatabase), the photos brought in
 * to the editor (ImageRepository) and the made videos (VideoDatabase).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "music_video_maker.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // This keeps the application context, so the singleton does not hold on to the
            // activity or fragment that first asked for it.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE drafts (id INTEGER PRIMARY KEY AUTOINCREMENT, themeIndex INTEGER, transitionTime INTEGER,"
                + " musicPath TEXT, frameIndex INTEGER, time INTEGER, effectIndex INTEGER, thumbnail TEXT, imagesJson TEXT,"
                + " musicTitle TEXT, effectAlpha INTEGER, musicDuration INTEGER)");
        // The columns mirror ImageItem's fields, except selected, which has no column.
        db.execSQL("CREATE TABLE images (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, title TEXT, timestamp INTEGER, size INTEGER)");
        // The columns mirror VideoItem's fields.
        db.execSQL("CREATE TABLE videos (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, name TEXT, thumbnail TEXT, size INTEGER,"
                + " date INTEGER, format TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every draft, image and video row before onCreate builds the tables
        // again.
        db.execSQL("DROP TABLE IF EXISTS drafts");
        db.execSQL("DROP TABLE IF EXISTS images");
        db.execSQL("DROP TABLE IF EXISTS videos");
        onCreate(db);
    }
}
