/*
 * Stand-in for the sticker view of com.xiaopo.flying.sticker, which no registry serves: a view
 * that draws its stickers (drawables, each with its own matrix) and edits the current one, the
 * last added.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    private final List<Drawable> stickers = new ArrayList<>();
    private final List<Matrix> matrices = new ArrayList<>();

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void addSticker(Drawable sticker) {
        sticker.setBounds(0, 0, sticker.getIntrinsicWidth(), sticker.getIntrinsicHeight());
        stickers.add(sticker);
        matrices.add(new Matrix());
        invalidate();
    }

    /** The current sticker's opacity, 0-255; 255 with no sticker. */
    public int getCurrentStickerOpacity() {
        return stickers.isEmpty() ? 255 : stickers.get(stickers.size() - 1).getAlpha();
    }

    public void setCurrentStickerOpacity(int opacity) {
        if (!stickers.isEmpty()) {
            stickers.get(stickers.size() - 1).setAlpha(opacity);
            invalidate();
        }
    }

    public Matrix getCurrentStickerMatrix() {
        return matrices.isEmpty() ? null : matrices.get(matrices.size() - 1);
    }

    /** Rotates the current sticker about its centre. */
    public void rotateCurrentSticker(float degrees) {
        transformCurrentSticker(degrees, 1, 1);
    }

    /** Mirrors the current sticker left to right, or top to bottom, about its centre. */
    public void flipCurrentSticker(boolean horizontally) {
        transformCurrentSticker(0, horizontally ? -1 : 1, horizontally ? 1 : -1);
    }

    private void transformCurrentSticker(float degrees, float scaleX, float scaleY) {
        if (stickers.isEmpty()) {
            return;
        }
        Drawable sticker = stickers.get(stickers.size() - 1);
        float[] centre = {sticker.getBounds().exactCenterX(), sticker.getBounds().exactCenterY()};
        Matrix matrix = getCurrentStickerMatrix();
        matrix.mapPoints(centre);
        matrix.postRotate(degrees, centre[0], centre[1]);
        matrix.postScale(scaleX, scaleY, centre[0], centre[1]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < stickers.size(); i++) {
            canvas.save();
            canvas.concat(matrices.get(i));
            stickers.get(i).draw(canvas);
            canvas.restore();
        }
    }
}
