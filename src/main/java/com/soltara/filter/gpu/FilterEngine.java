package com.soltara.filter.gpu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import core.FilterOp;

/**
 * Draws a bitmap through a filter's colour matrix into a new ARGB_8888 bitmap of the same size.
 */
public class FilterEngine {

    public static Bitmap apply(Bitmap source, FilterOp filter) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getMatrix()));
        new Canvas(result).drawBitmap(source, 0f, 0f, paint);
        return result;
    }
}
