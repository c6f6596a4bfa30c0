/*
 * Maps drafts to and from rows of the drafts table in the shared DatabaseHelper database. values
 * turns a Draft into columns for insert and update, and query turns rows back into Drafts, ordered
 * by time with the newest first. Each getInstance call opens a new wrapper over the writable
 * database.
 */
package app.editphoto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlabex.musicvideomaker.model.Draft;

import java.util.ArrayList;
import java.util.List;

import common.DatabaseHelper;

/**
 * The saved drafts, newest first.
 */
public class DraftDatabase {
    /**
     * Column order matters: query reads the cursor by these positions, with id at 0.
     */
    private static final String[] COLUMNS = {"id", "themeIndex", "transitionTime", "musicPath", "frameIndex", "time",
            "effectIndex", "thumbnail", "imagesJson", "musicTitle", "effectAlpha", "musicDuration"};
    private final SQLiteDatabase db;

    private DraftDatabase(Context context) {
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    public static DraftDatabase getInstance(Context context) {
        return new DraftDatabase(context);
    }

    /**
     * Stores a new draft and returns its id.
     */
    public long insertDraft(Draft draft) {
        // id is left out of values, so the database assigns it; SQLiteDatabase.insert returns -1
        // when the row cannot be added.
        return db.insert("drafts", null, values(draft));
    }

    public void updateDraft(Draft draft) {
        // Rewrites every column of the row whose id matches draft.id; with no match nothing
        // changes.
        db.update("drafts", values(draft), "id=?", new String[]{String.valueOf(draft.id)});
    }

    public void deleteDraft(int id) {
        db.delete("drafts", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * The draft with this id, or null when there is none.
     */
    public Draft getDraft(int id) {
        List<Draft> drafts = query("id=?", new String[]{String.valueOf(id)});
        // If several rows match, only the first is returned.
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    public List<Draft> getDrafts() {
        return query(null, null);
    }

    private List<Draft> query(String selection, String[] args) {
        List<Draft> drafts = new ArrayList<>();
        try (Cursor c = db.query("drafts", COLUMNS, selection, args, null, null, "time DESC")) {
            while (c.moveToNext()) {
                // Fields are read by their position in COLUMNS, from 1 to 11.
                Draft draft = new Draft(c.getInt(1), c.getInt(2), c.getString(3), c.getInt(4), c.getLong(5), c.getInt(6),
                        c.getString(7), c.getString(8), c.getString(9), c.getInt(10), c.getLong(11));
                // id is not a constructor argument, so it is set afterwards.
                draft.id = c.getInt(0);
                drafts.add(draft);
            }
        }
        return drafts;
    }

    private static ContentValues values(Draft draft) {
        ContentValues values = new ContentValues();
        values.put("themeIndex", draft.themeIndex);
        values.put("transitionTime", draft.transitionTime);
        values.put("musicPath", draft.musicPath);
        values.put("frameIndex", draft.frameIndex);
        values.put("time", draft.time);
        values.put("effectIndex", draft.effectIndex);
        values.put("thumbnail", draft.thumbnail);
        values.put("imagesJson", draft.imagesJson);
        values.put("musicTitle", draft.musicTitle);
        values.put("effectAlpha", draft.effectAlpha);
        values.put("musicDuration", draft.musicDuration);
        return values;
    }
}
