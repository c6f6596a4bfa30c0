/*
 * Keeps an ordered list of items and draws each item's bitmap through its own matrix, with the
 * last one on top, and edits them by touch. A down event first checks the current item's delete
 * handle. If the handle is missed, it hit-tests the items from last to first, so the topmost drawn
 * item wins. The fields touched, wasCurrent, moved, lastX and lastY carry that result through the
 * move and up events of the same gesture. Each item's listener hears of adds, edits, moves,
 * selections, deselections and dismissals.
 */
package com.garlabex.musicvideomaker.edit.photo.make.custom.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Draws its CollageItems in list order over its area and edits them by touch. A touch on an item
 * makes it current and reports onItemEdit; a drag moves it (onItemChanged); a tap on the item that
 * was already current reports onItemSelected. The current item is framed, with a delete handle on
 * its top-right corner that dismisses it; a touch on empty space deselects it.
 */
public class CollageView extends View {

    /**
     * Distance in pixels within which a down event hits the delete handle; the handle is drawn
     * with half this as its radius, so the touch area is wider than the red dot.
     */
    private static final float HANDLE_RADIUS = 24;
    private final ArrayList<CollageItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Movement in pixels, scaled for the screen by the platform, that a drag must exceed (as |dx|
     * + |dy|) before the touched item starts to move.
     */
    private final int touchSlop;
    private CollageItem current;
    /**
     * Item hit by the current gesture's down event, or null; cleared on up so a later move without
     * a down moves nothing.
     */
    private CollageItem touched;
    /**
     * Whether the touched item was already current at down; only then does a tap without movement
     * report onItemSelected.
     */
    private boolean wasCurrent;
    private boolean moved;
    /**
     * Last pointer position used for a move; postTranslate adds only the delta since this point,
     * so it is updated after each applied move.
     */
    private float lastX;
    private float lastY;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStrokeWidth(3);
    }

    /**
     * Adds the item centred in the view's width and the given height, and makes it current.
     */
    public void addItem(CollageItem item, int height) {
        // Centres the bitmap: for a view 1080 wide, a height of 800 and a bitmap of 400x100, the
        // translation is (340, 350). The view must already be laid out, since getWidth is 0 before
        // layout.
        item.matrix.setTranslate((getWidth() - item.bitmap.getWidth()) / 2f, (height - item.bitmap.getHeight()) / 2f);
        items.add(item);
        // The new item becomes current at once and is framed on the next draw.
        current = item;
        if (item.listener != null) {
            item.listener.onItemAdded(item);
        }
        invalidate();
    }

    /**
     * Scales the items with the view, so each keeps its place and size on the photo it lies over
     * as the panels below resize that.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both axes use the width ratio, so items keep their aspect; going from 1000 to 500 wide
        // scales each matrix by 0.5 about the origin, halving positions and sizes alike. The oldw
        // check skips the first layout, when there is no old size and the ratio would be infinite.
        for (int i = 0; oldw > 0 && i < items.size(); i++) {
            items.get(i).matrix.postScale((float) w / oldw, (float) w / oldw);
        }
    }

    /**
     * Hands out the live list, so changes made through it show on the next draw.
     */
    public ArrayList<CollageItem> getListItem() {
        return items;
    }

    public CollageItem getCurrentItem() {
        return current;
    }

    /** Removes the item added last. */
    public void undo() {
        if (!items.isEmpty()) {
            // The last-added item is the one drawn on top; clearing current when it goes keeps the
            // frame from being drawn for an item no longer in the list.
            CollageItem item = items.remove(items.size() - 1);
            if (item == current) {
                current = null;
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CollageItem item : items) {
            // The shared paint's alpha is set for each item: a sticker's own value, and fully
            // opaque for every other item, so one sticker's alpha never carries over to the next
            // item.
            paint.setAlpha(item instanceof CollageSticker ? ((CollageSticker) item).getAlpha() : 255);
            canvas.drawBitmap(item.bitmap, item.matrix, paint);
        }
        if (current != null) {
            float w = current.bitmap.getWidth();
            float h = current.bitmap.getHeight();
            // Bitmap corners as x,y pairs in the order top-left, top-right, bottom-right,
            // bottom-left; mapping them through the matrix gives the frame even when the item is
            // rotated or scaled.
            float[] corners = {0, 0, w, 0, w, h, 0, h};
            current.matrix.mapPoints(corners);
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            // Joins the other three mapped corners in turn; close adds the edge back to the first.
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            canvas.drawPath(frame, framePaint);
            framePaint.setStyle(Paint.Style.FILL);
            framePaint.setColor(Color.RED);
            // corners[2], corners[3] is the mapped top-right corner, where the delete handle sits.
            canvas.drawCircle(corners[2], corners[3], HANDLE_RADIUS / 2, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                // The handle is checked before the hit test, so a touch on it dismisses the
                // current item even where it overlaps another item; touched stays null, so the
                // gesture's moves and up do nothing.
                if (current != null && onHandle(current, x, y)) {
                    CollageItem item = current;
                    items.remove(item);
                    current = null;
                    if (item.listener != null) {
                        item.listener.onItemDismissed(item);
                    }
                    break;
                }
                // Searches from the end of the list, the item drawn last and so on top, and stops
                // at the first hit.
                for (int i = items.size() - 1; i >= 0 && touched == null; i--) {
                    if (items.get(i).contains(x, y)) {
                        touched = items.get(i);
                    }
                }
                wasCurrent = touched != null && touched == current;
                // Deselect is reported only when the current item loses that role, either to
                // another item or to empty space; a touch on the current item keeps it.
                if (current != null && !wasCurrent && current.listener != null) {
                    current.listener.onItemDeselected(current);
                }
                current = touched;
                moved = false;
                lastX = x;
                lastY = y;
                // onItemEdit is reported on every down that hits an item, whether or not it was
                // current.
                if (touched != null && touched.listener != null) {
                    touched.listener.onItemEdit(touched, false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once moved is set the slop is no longer checked, so the item keeps following the
                // finger. Before that, with a slop of 8, a move of (5, 4) from the down point (sum
                // 9) starts the drag, and the whole offset since down is applied at once.
                if (touched != null && (moved || Math.abs(x - lastX) + Math.abs(y - lastY) > touchSlop)) {
                    touched.matrix.postTranslate(x - lastX, y - lastY);
                    moved = true;
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touched != null && touched.listener != null) {
                    // A drag reports onItemChanged; a tap without movement reports onItemSelected
                    // only for an item that was already current, so the first tap just makes it
                    // current.
                    if (moved) {
                        touched.listener.onItemChanged(touched);
                    } else if (wasCurrent) {
                        touched.listener.onItemSelected(touched);
                    }
                }
                touched = null;
                break;
            default:
                // Other actions are consumed without a redraw.
                return true;
        }
        invalidate();
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private boolean onHandle(CollageItem item, float x, float y) {
        float[] corner = item.map(item.bitmap.getWidth(), 0);
        // A hit is any point within HANDLE_RADIUS of the corner; a touch 20 px left of it and 15
        // px below is 25 px away and misses.
        return Math.hypot(x - corner[0], y - corner[1]) <= HANDLE_RADIUS;
    }
}
