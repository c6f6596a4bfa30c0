package app.editphoto;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** A sticker as saved: its bitmap, its matrix in the output bitmap's pixels and its opacity. */
public class StickerItem {

    public final Bitmap bitmap;
    public final Matrix matrix;
    public final int alpha;

    public StickerItem(Bitmap bitmap, Matrix matrix, int alpha) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.alpha = alpha;
    }
}
