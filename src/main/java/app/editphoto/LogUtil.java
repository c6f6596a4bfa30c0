/*
 * Writes debug messages to Android's log under the MVMaker tag; d simply calls log.
 */
package app.editphoto;

import android.util.Log;

/**
 * The app's debug log.
 */
public class LogUtil {
    private static final String TAG = "MVMaker";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void d(String message) {
        log(message);
    }
}
