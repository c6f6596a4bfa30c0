package com.garlabex.musicvideomaker.edit.photo.make.custom.text;

/**
 * An image item with its own opacity. Every edit keeps the sticker's centre in place, except
 * move.
 */
public class CollageSticker extends CollageItem {

    private int alpha = 255;

    public CollageSticker(CollageView view) {
        super(view, Type.STICKER);
    }

    public int getAlpha() {
        return alpha;
    }

    /** Opacity, 0-255. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Shifts the sticker by (dx, dy). Direction 1 is up, 2 down, 3 left and 4 right; once the
     * centre has reached the view's edge on that side, the sticker moves no further that way.
     */
    public void move(int direction, int dx, int dy) {
        float[] c = center();
        boolean atEdge = direction == 1 && c[1] <= 0 || direction == 2 && c[1] >= view.getHeight()
                || direction == 3 && c[0] <= 0 || direction == 4 && c[0] >= view.getWidth();
        if (!atEdge) {
            matrix.postTranslate(dx, dy);
        }
    }

    /** Turns the sticker clockwise by degrees. */
    public void rotate(int degrees) {
        float[] c = center();
        matrix.postRotate(degrees, c[0], c[1]);
    }

    /** Makes the sticker's shown width grow by px view pixels (shrink when negative). */
    public void resizeBy(int px) {
        float[] left = map(0, 0);
        float[] right = map(bitmap.getWidth(), 0);
        float width = (float) Math.hypot(right[0] - left[0], right[1] - left[1]);
        scale((width + px) / width);
    }

    public void scale(float factor) {
        float[] c = center();
        matrix.postScale(factor, factor, c[0], c[1]);
    }
}
