package core;

import android.graphics.Bitmap;

/**
 * Receives the bitmap a filter run produced.
 */
public interface BitmapCallback {
    void onResult(Bitmap result);
}
