package com.soltara.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import core.BitmapCallback;
import core.FilterOp;

/**
 * Builds each filter type's colour matrix and runs it, at once or on a task.
 */
public class FilterFactory {

    /**
     * A filter at full strength; NOFILTER is the identity.
     */
    public static FilterOp createFilter(Context context, FilterType type) {
        ColorMatrix m = new ColorMatrix();
        switch (type) {
            case GRAYSCALE:
                m.setSaturation(0f);
                break;
            case SEPIA:
                m.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case VIVID:
                m.setSaturation(1.6f);
                break;
            case WARM:
                m.setScale(1.15f, 1.05f, 0.85f, 1f);
                break;
            case COOL:
                m.setScale(0.85f, 1f, 1.15f, 1f);
                break;
            case FADE:
                m.set(scaleAndShift(0.75f, 40f));
                break;
            case CONTRAST:
                m.set(scaleAndShift(1.4f, -51f));
                break;
            case INVERT:
                m.set(scaleAndShift(-1f, 255f));
                break;
            default:
                break;
        }
        return new FilterOp(m);
    }

    private static float[] scaleAndShift(float scale, float shift) {
        return new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0};
    }

    /**
     * Filters source at full strength on the calling thread.
     */
    public static Bitmap applyFilter(Context context, Bitmap source, FilterType type) {
        return FilterEngine.apply(source, createFilter(context, type));
    }

    /**
     * Filters source on a FilterTask; the callback runs on the main thread.
     */
    public static void runFilter(Bitmap source, FilterOp filter, BitmapCallback callback) {
        FilterTask.applyFilter(source, filter, callback);
    }
}
