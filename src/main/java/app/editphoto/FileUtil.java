package app.editphoto;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers on media files and times.
 */
public class FileUtil {

    /**
     * "mm:ss" for a number of seconds, e.g. 75 gives "01:15".
     */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The media's duration in ms from its metadata, or 0 when it cannot be read.
     */
    public static long getDuration(String path) {
        try {
            return Long.parseLong(getMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * One of the media's metadata (a MediaMetadataRetriever key), or null when it has none or
     * cannot be read.
     */
    public static String getMetadata(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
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
     * The extension with its dot, e.g. ".mp4"; "" when the file name has none.
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
