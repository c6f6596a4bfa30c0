/*
 * Clips all drawing of its children to a rounded rectangle the size of the view, rebuilt on each
 * size change.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that clips its children to rounded corners (12dp).
 */
public class RoundedCornerLayout extends FrameLayout {

    private final Path clip = new Path();

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 12dp in pixels, e.g. 36 px at density 3.
        float radius = 12 * getResources().getDisplayMetrics().density;
        clip.reset();
        clip.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring the canvas keeps the clip to this frame's children only.
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
