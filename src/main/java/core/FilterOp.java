package core;

import android.graphics.ColorMatrix;

/**
 * A colour-matrix filter with a strength: 0 leaves colours as they are, 1 applies the full matrix,
 * values between blend the two linearly.
 */
public class FilterOp {
    private final ColorMatrix matrix;
    private float strength = 1f;

    public FilterOp(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    /**
     * The matrix weighted by strength against the identity (whose 1s sit at 0, 6, 12 and 18).
     */
    public ColorMatrix getMatrix() {
        float[] full = matrix.getArray();
        float[] out = new float[20];
        for (int i = 0; i < 20; i++) {
            out[i] = (i % 6 == 0 ? 1f - strength : 0f) + full[i] * strength;
        }
        return new ColorMatrix(out);
    }
}
