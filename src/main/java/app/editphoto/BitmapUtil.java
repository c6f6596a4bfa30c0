package app.editphoto;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the video's images.
 */
public class BitmapUtil {

    /**
     * The bitmap stretched to width x height.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
