/*
 * Wraps one private preferences file, "mvmaker_prefs", with typed put and get pairs. The app-start
 * counter and two boolean flags are built on these pairs under fixed keys. Each put writes through
 * apply, so the value can be read at once and reaches disk later.
 */
package app.editphoto;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's preferences: typed values by key, the count of app starts, and the
 * flags that an export was cancelled and that the preview's frames are ready.
 */
public class PrefsUtil {
    private static final String KEY_CANCELLED = "key_create_cancelled";
    private static final String KEY_PREVIEW = "key_preview_state";
    private static final String KEY_OPEN_COUNT = "key_open_count";

    /**
     * Looked up on each call, and the system gives the same object for the same name, so a value
     * put by one call is seen by the next.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mvmaker_prefs", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, boolean value) {
        // apply changes memory at once and writes to disk in the background, reporting no failure.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Gives 0 before the first addOpenCount.
     */
    public static int getOpenCount(Context context) {
        return get(context, KEY_OPEN_COUNT, 0);
    }

    /**
     * Counts one more start of the app.
     */
    public static void addOpenCount(Context context) {
        // Reads the stored count and writes it back plus one: the first start reads 0 and stores
        // 1.
        put(context, KEY_OPEN_COUNT, getOpenCount(context) + 1);
    }

    public static boolean isCancelled(Context context) {
        return get(context, KEY_CANCELLED, false);
    }

    public static void setCancelled(Context context, boolean cancelled) {
        put(context, KEY_CANCELLED, cancelled);
    }

    /**
     * Writes the same key as setCancelled, so isCancelled reads what either method sets.
     */
    public static void setCreateCancelled(Context context, boolean cancelled) {
        setCancelled(context, cancelled);
    }

    public static boolean isPreviewState(Context context) {
        return get(context, KEY_PREVIEW, false);
    }

    /**
     * Reads as false until this has been called.
     */
    public static void setPreviewState(Context context, boolean ready) {
        put(context, KEY_PREVIEW, ready);
    }
}
