package core;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that a configured filter hands back.
 */
public interface OutputCallback {
    void onResult(Bitmap result);
}
