package app.editphoto;

import android.graphics.Bitmap;

/**
 * The editor's side of a tool that hands back the photo reshaped (cropped): the editor takes it as
 * its new photo, which undo can step back from.
 */
public final class EffectPanel {

    public interface OnEffectListener {
        void onBitmapCropped(Bitmap bitmap);
    }
}
