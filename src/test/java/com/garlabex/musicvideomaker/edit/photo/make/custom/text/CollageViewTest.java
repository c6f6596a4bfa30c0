/*
 * Robolectric tests drive a CollageView laid out at 400×400 and check how its items are drawn,
 * picked by touch, moved, turned and sized through their matrices, and how StickerToolFragment
 * forwards its buttons and slider. The sticker helper adds an item, sets its matrix to a plain
 * translation and wires a listener. That listener appends each callback, tagged with the item's
 * rounded x translation, to the shared events list, so a test can compare the whole call order at
 * once. The translation helper reads the matrix back for position checks.
 */
package com.garlabex.musicvideomaker.edit.photo.make.custom.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.editphoto.BitmapUtils;
import app.editphoto.StickerToolFragment;
import app.editphoto.TransformPanel;

import net.garlabex.image.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final CollageView view = new CollageView(activity, null);
    /**
     * Filled by the sticker listener and by the proxy listener in the tool test. JUnit builds a
     * new test instance for each test method, so each test starts with an empty list and a fresh
     * view.
     */
    private final List<String> events = new ArrayList<>();

    {
        // The view needs a size before it can draw or hit-test. The first test lays it out again
        // at 200×200 to check how items follow the size.
        view.layout(0, 0, 400, 400);
    }

    @Test
    public void itemsAreDrawnThroughTheirMatrices() {
        CollageSticker sticker = sticker(0, 0);
        // Scale 2 then a shift of 20, so view point p shows bitmap point (p − 20) / 2: (22,22)
        // shows (1,1), (146,146) shows (63,63) and (150,150) shows (65,65).
        sticker.getMatrix().setScale(2, 2);
        sticker.getMatrix().postTranslate(20, 20);
        CollageText text = new CollageText(view);
        text.setText("H");
        text.setColor(Color.RED);
        view.addItem(text, 400);
        // setTranslate replaces the whole matrix, so whatever addItem set is dropped and the
        // glyph's top-left sits at (30,250).
        text.getMatrix().setTranslate(30, 250);

        Bitmap shown = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));

        // Both inside points must match the bitmap's colour at (32,32), and the point past them
        // must stay fully transparent.
        int colour = sticker.getBitmap().getPixel(32, 32);
        assertEquals(colour, shown.getPixel(22, 22));
        assertEquals(colour, shown.getPixel(146, 146));
        assertEquals(0, shown.getPixel(150, 150));
        Bitmap glyph = text.getBitmap();
        int found = 0;
        // A 4-pixel margin of the glyph bitmap is skipped. Every fully red pixel inside it must
        // land at the same offset from (30,250) in the drawn view.
        for (int x = 4; x < glyph.getWidth() - 4; x++) {
            for (int y = 4; y < glyph.getHeight() - 4; y++) {
                if (glyph.getPixel(x, y) == Color.RED) {
                    assertEquals(Color.RED, shown.getPixel(30 + x, 250 + y));
                    found++;
                }
            }
        }
        // Guards against a glyph with no fully red pixel, which would let the loop pass without
        // checking anything.
        assertFalse(found == 0);
        // Halving the view from 400 to 200 halves the text's translation: (30,250) becomes
        // (15,125).
        view.layout(0, 0, 200, 200);
        assertEquals(List.of(15f, 125f), translation(text));
    }

    @Test
    public void touchSelectsDragMovesTapSelectsAndHandleDismisses() {
        // first sits at (20,20) and second at (200,200); second is the one added last.
        CollageSticker first = sticker(20, 20);
        CollageSticker second = sticker(200, 200);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(first, view.getCurrentItem());
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 150, 90);
        touch(MotionEvent.ACTION_UP, 150, 90);
        // Dragging from (50,50) to (150,90) shifts first by (100,40), from (20,20) to (120,60).
        assertEquals(List.of(120f, 60f), translation(first));
        touch(MotionEvent.ACTION_DOWN, 150, 90);
        touch(MotionEvent.ACTION_UP, 150, 90);
        // This point is 65 right of and 1 above first's new origin (120,60). A press here removes
        // first, leaving only second.
        touch(MotionEvent.ACTION_DOWN, 185, 59);
        assertEquals(List.of(second), view.getListItem());
        touch(MotionEvent.ACTION_DOWN, 210, 210);
        // A press at (5,5) hits no item and clears the selection.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(null, view.getCurrentItem());
        // The numbers are the item's x translation when each callback ran, so 200 marks second, 20
        // marks first before the drag and 120 marks first after it.
        assertEquals(List.of("deselected 200", "edit 20", "edit 20", "changed 120", "edit 120", "selected 120",
                "dismissed 120", "edit 200", "deselected 200"), events);
    }

    @Test
    public void stickerToolMovesRotatesAndScalesAboutTheCentre() {
        CollageSticker sticker = sticker(100, 100);
        // Starting from (100,100), move(3,−5,0) shifts x by −5 and move(2,0,5) shifts y by +5.
        sticker.move(3, -5, 0);
        sticker.move(2, 0, 5);
        assertEquals(List.of(95f, 105f), translation(sticker));
        sticker.rotate(90);
        // A quarter turn about the item's centre carries the matrix origin from (95,105) to
        // (159,105).
        assertEquals(List.of(159f, 105f), translation(sticker));
        sticker.resizeBy(64);
        // resizeBy(64) moves the origin 32 along each axis, to (191,73). scale(0.5) then brings it
        // back to (159,105), so both work about the same centre and here cancel out.
        assertEquals(List.of(191f, 73f), translation(sticker));
        sticker.scale(0.5f);
        assertEquals(List.of(159f, 105f), translation(sticker));
        // From x −40 these two moves end at −35, not the −40 that simply adding −5 and +5 would
        // give.
        sticker.getMatrix().setTranslate(-40, 0);
        sticker.move(3, -5, 0);
        sticker.move(4, 5, 0);
        assertEquals(List.of(-35f, 0f), translation(sticker));
    }

    @Test
    public void stickerToolButtonsReachTheListenerAndItsSliderFadesTheSticker() {
        CollageSticker sticker = sticker(0, 0);
        // The proxy answers every listener call by appending the method name and its first
        // argument, if any, to events and returning null. One object thus stands in for the whole
        // interface.
        TransformPanel.OnTransformListener listener = (TransformPanel.OnTransformListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TransformPanel.OnTransformListener.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : args[0])) ? null : null);
        Fragment tool = StickerToolFragment.newInstance(view, 255, listener);
        // Committed at once into the activity's content. Idling the main looper then runs anything
        // queued before the buttons are looked up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tool).commitNow();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ViewGroup buttons = tool.requireView().findViewById(R.id.layout_row);
        // Clicks every child of the button row in layout order. The expected list ties each
        // position to one listener call, with rotateItem receiving 0.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
        }
        assertEquals(List.of("moveUp", "moveDown", "moveLeft", "moveRight", "rotateItem0", "scaleUp", "scaleDown",
                "growItem", "shrinkItem"), events);
        SeekBar slider = tool.requireView().findViewById(R.id.btn_seek_bar);
        // A left D-pad press steps the slider down. The sticker's alpha must then equal the
        // slider's progress and differ from 255.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(slider.getProgress(), sticker.getAlpha());
        assertFalse(sticker.getAlpha() == 255);
    }

    /**
     * Builds a sticker from a bundled asset image and records its listener callbacks into events,
     * except onItemAdded. It then adds the sticker with 400 as addItem's second argument and sets
     * its matrix to a bare translation to (x,y), discarding any scale or offset addItem applied.
     */
    private CollageSticker sticker(float x, float y) {
        CollageSticker sticker = new CollageSticker(view);
        sticker.setBitmap(BitmapUtils.loadFromAsset(activity.getResources(), "sticker/6/10.png"));
        sticker.setListener(new CollageItem.OnItemListener() {
            public void onItemSelected(CollageItem item) { record("selected", item); }
            public void onItemDeselected(CollageItem item) { record("deselected", item); }
            public void onItemAdded(CollageItem item) { }
            public void onItemChanged(CollageItem item) { record("changed", item); }
            public void onItemDismissed(CollageItem item) { record("dismissed", item); }
            public void onItemEdit(CollageItem item, boolean isVideo) { record("edit", item); }
        });
        view.addItem(sticker, 400);
        sticker.getMatrix().setTranslate(x, y);
        return sticker;
    }

    private void record(String event, CollageItem item) {
        // Tags the event with the item's x translation rounded to a whole number, e.g. "edit 20".
        events.add(event + " " + Math.round(translation(item).get(0)));
    }

    /**
     * Returns the matrix's x and y translation (entries 2 and 5 of the 3×3 array) rounded to two
     * decimals, so float error from turning and scaling doesn't break equality checks.
     */
    private static List<Float> translation(CollageItem item) {
        float[] values = new float[9];
        item.getMatrix().getValues(values);
        return List.of(Math.round(values[2] * 100) / 100f, Math.round(values[5] * 100) / 100f);
    }

    /**
     * Sends a single-pointer event at (x,y) through dispatchTouchEvent, with down and event times
     * both 0 and no meta state.
     */
    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
