/*
 * The provider keeps every row in one SQLite table, and each entry point is synchronized on the
 * provider. query, delete, getType and openFile all go through query, which rescans before
 * reading, and where() turns the uri's kind and id into filters ahead of the caller's selection.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's media store provider (authority "media"), which Robolectric lacks. It
 * serves the images, videos and audio under external storage, skipping hidden folders, from a
 * table it brings up to date before each call; durations come from Debian's ffprobe. Uris are
 * MediaStore's: external/images|video|audio/media and external/file, with an optional id.
 */
public class MediaProvider extends ContentProvider {
    private static final List<String> KINDS = Arrays.asList("", "images", "audio", "video");
    private static final String[] MIME_TYPES = {"jpg image/jpeg", "jpeg image/jpeg", "png image/png", "webp image/webp",
            "gif image/gif", "mp4 video/mp4", "mkv video/x-matroska", "mov video/quicktime", "avi video/x-msvideo",
            "3gp video/3gpp", "mp3 audio/mpeg", "m4a audio/mp4", "aac audio/aac", "wav audio/x-wav", "ogg audio/ogg"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table is kept in an in-memory database, so it starts empty every time the provider
        // is created, unlike the device's media provider, which keeps its index on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, duration INTEGER, _size INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        scan();
        List<String> all = new ArrayList<>();
        return db.query("files", projection, where(uri, selection, args, all), all.toArray(new String[0]), null, null, order);
    }

    /**
     * Adds or updates the row of the values' file, creating the file when it is missing.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey("media_type") && kind(uri) > 0) {
            values.put("media_type", kind(uri));
        }
        File file = new File(values.getAsString("_data"));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (Exception e) {
            return null;
        }
        scan();
        if (db.update("files", values, "_data=?", new String[]{file.getPath()}) == 0) {
            db.insert("files", null, values);
        }
        try (Cursor c = db.query("files", new String[]{"_id"}, "_data=?", new String[]{file.getPath()}, null, null, null)) {
            return c.moveToFirst() ? ContentUris.withAppendedId(uri, c.getLong(0)) : null;
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<String> all = new ArrayList<>();
        return db.update("files", values, where(uri, selection, args, all), all.toArray(new String[0]));
    }

    /**
     * Deletes the matching rows and their files.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        try (Cursor c = query(uri, new String[]{"_data"}, selection, args, null)) {
            while (c.moveToNext()) {
                // The returned count is the number of files actually deleted, not the number of
                // rows removed, which differs from the platform provider's count of deleted rows.
                // The rows go away in the scan that follows.
                count += new File(c.getString(0)).delete() ? 1 : 0;
            }
        }
        scan();
        return count;
    }

    @Override
    public synchronized String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * The uri's kind and id, then the caller's selection; the args in the same order.
     */
    private static String where(Uri uri, String selection, String[] args, List<String> all) {
        StringBuilder where = new StringBuilder("1");
        int type = kind(uri);
        if (type > 0) {
            where.append(" AND media_type=?");
            all.add(String.valueOf(type));
        }
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            where.append(" AND _id=?");
            all.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(')');
        }
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        return where.toString();
    }

    /**
     * The media type the uri names: 1 images, 2 audio, 3 video, else none.
     */
    private static int kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? KINDS.indexOf(segments.get(1)) : -1;
    }

    private void scan() {
        try (Cursor c = db.query("files", new String[]{"_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!new File(c.getString(0)).exists()) {
                    db.delete("files", "_data=?", new String[]{c.getString(0)});
                }
            }
        }
        walk(Environment.getExternalStorageDirectory());
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            String mime = mimeType(name);
            if (name.startsWith(".")) {
                continue;
            } else if (file.isDirectory()) {
                walk(file);
            } else if (mime != null && !scanned(file)) {
                int type = mime.startsWith("image") ? FileColumns.MEDIA_TYPE_IMAGE
                        : mime.startsWith("audio") ? FileColumns.MEDIA_TYPE_AUDIO : FileColumns.MEDIA_TYPE_VIDEO;
                ContentValues values = new ContentValues();
                values.put("_data", file.getPath());
                values.put("_display_name", name);
                values.put("title", name.substring(0, name.lastIndexOf('.')));
                values.put("mime_type", mime);
                values.put("media_type", type);
                values.put("duration", type == FileColumns.MEDIA_TYPE_IMAGE ? 0 : probeDuration(file));
                values.put("_size", file.length());
                values.put("date_added", file.lastModified() / 1000);
                values.put("date_modified", file.lastModified() / 1000);
                values.put("bucket_display_name", dir.getName());
                if (db.update("files", values, "_data=?", new String[]{file.getPath()}) == 0) {
                    db.insert("files", null, values);
                }
            }
        }
    }

    private boolean scanned(File file) {
        try (Cursor c = db.query("files", new String[]{"_id"}, "_data=? AND _size=? AND date_modified=?",
                new String[]{file.getPath(), String.valueOf(file.length()), String.valueOf(file.lastModified() / 1000)},
                null, null, null)) {
            return c.moveToFirst();
        }
    }

    private static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        for (String entry : MIME_TYPES) {
            if (entry.startsWith(extension + " ")) {
                return entry.substring(extension.length() + 1);
            }
        }
        return null;
    }

    /**
     * The media's duration in ms as ffprobe reads it, or 0 when it cannot.
     */
    private static long probeDuration(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getPath()).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                return Math.round(Double.parseDouble(reader.readLine().trim()) * 1000);
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
