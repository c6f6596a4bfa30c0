package com.garlabex.musicvideomaker.edit.photo.make.custom.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One item laid over a CollageView: a bitmap drawn through its matrix, which maps bitmap pixels
 * to view pixels.
 */
public abstract class CollageItem {

    public enum Type {
        TEXT, STICKER
    }

    protected final CollageView view;
    protected final Matrix matrix = new Matrix();
    protected Bitmap bitmap;
    OnItemListener listener;
    private final Type type;

    protected CollageItem(CollageView view, Type type) {
        this.view = view;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    /** The view point where bitmap point (x, y) lands. */
    float[] map(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    float[] center() {
        return map(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
    }

    /** Whether view point (x, y) falls on the item's bitmap. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        if (!matrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    public interface OnItemListener {
        void onItemSelected(CollageItem item);

        void onItemDeselected(CollageItem item);

        void onItemAdded(CollageItem item);

        void onItemChanged(CollageItem item);

        void onItemDismissed(CollageItem item);

        void onItemEdit(CollageItem item, boolean isVideo);
    }
}
