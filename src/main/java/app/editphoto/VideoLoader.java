package app.editphoto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;

import com.garlabex.musicvideomaker.model.VideoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's folders under external storage and the device's videos: work, output and music
 * folders, names for new videos, thumbnails, the media store's videos and their search.
 */
public class VideoLoader {
    private static final String[] COLUMNS = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DURATION};

    private static String folder(String name) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), "MusicVideoMaker"), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Frames, lists and audio of the export in progress; the dot keeps them out of the media store.
     */
    public static String getWorkDir() {
        return folder(".temp");
    }

    public static String getOutputDir() {
        return folder("Videos");
    }

    public static String getMusicFolder() {
        return folder("Music");
    }

    /**
     * Where the photo editor saves its photos.
     */
    public static String getPhotoDir() {
        return folder("Photos");
    }

    /**
     * A name from the current time that no video in the output folder has yet, e.g.
     * "Video_20240131_101500", then "Video_20240131_101500_1".
     */
    public static String newFileName() {
        String base = "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = base;
        for (int i = 1; new File(getOutputDir(), name + ".mp4").exists(); i++) {
            name = base + "_" + i;
        }
        return name;
    }

    /**
     * Saves the video's first frame as a JPEG and returns its path, or null when no frame can be
     * read.
     */
    public static String getThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            File file = new File(folder(".thumbs"), new File(videoPath).getName() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Records a made video in the media store, so the device's video lists hold it.
     */
    public static void saveVideo(Context context, String path, String name, String format, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/" + format);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The media store's files of one media type (MEDIA_TYPE_VIDEO, say), newest first unless ascending.
     */
    public static List<VideoModel> loadVideos(Context context, int mediaType, boolean ascending) {
        return query(context, MediaStore.Files.FileColumns.MEDIA_TYPE + "=?", String.valueOf(mediaType),
                MediaStore.MediaColumns.DATE_ADDED + (ascending ? " ASC" : " DESC"));
    }

    /**
     * The media store's entry for the file, or a model with an empty path when it has none.
     */
    public static VideoModel getVideoModel(Context context, String path) {
        List<VideoModel> found = query(context, MediaStore.MediaColumns.DATA + "=?", path, null);
        return found.isEmpty() ? new VideoModel() : found.get(0);
    }

    private static List<VideoModel> query(Context context, String selection, String arg, String order) {
        List<VideoModel> videos = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                COLUMNS, selection, new String[]{arg}, order)) {
            while (cursor != null && cursor.moveToNext()) {
                videos.add(new VideoModel(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return videos;
    }

    /**
     * The videos whose name holds the query, ignoring case and surrounding spaces.
     */
    public static List<VideoModel> search(List<VideoModel> videos, String query) {
        String text = query.trim().toLowerCase(Locale.ROOT);
        List<VideoModel> found = new ArrayList<>();
        for (VideoModel video : videos) {
            if (video.getName().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(video);
            }
        }
        return found;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Deletes what the exports left in the work folder.
     */
    public static void clearTempFiles() {
        delete(new File(getWorkDir()));
    }

    private static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
            file.delete();
        }
    }

    /**
     * "mm:ss" for a duration in ms, e.g. 120400 gives "02:00".
     */
    public static String formatDuration(long durationMs) {
        return FileUtil.formatTime((int) (durationMs / 1000));
    }
}
