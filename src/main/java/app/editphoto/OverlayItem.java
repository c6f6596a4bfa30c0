package app.editphoto;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/** A text item as saved: its rendered bitmap, its matrix in the output bitmap's pixels, its paint. */
public class OverlayItem {

    public final Bitmap bitmap;
    public final Matrix matrix;
    public final Paint paint;

    public OverlayItem(Bitmap bitmap, Matrix matrix, Paint paint) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.paint = paint;
    }
}
