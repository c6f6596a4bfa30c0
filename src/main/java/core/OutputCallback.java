package core;

import android.graphics.Bitmap;

/**
 * Receives what a configured filter hands back; null while its result is still being made.
 */
public interface OutputCallback {
    void onResult(Bitmap result);
}
