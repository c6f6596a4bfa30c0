/*
 * A Robolectric test hosts BottomMenuFragment over a StickerView holding one 40×40 drawable at
 * alpha 100, then works the StickerEditFragment the menu shows in its bottom container. It first
 * checks that the menu's own listener turns the sticker. It then swaps in a recorder to check that
 * each button reaches the listener in order. Finally, the thug-life button must replace the panel
 * with an OpacityFragment whose slider starts at the sticker's alpha and reports only changes made
 * by touch.
 */
package com.garlabex.musicvideomaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.xiaopo.flying.sticker.StickerView;

import net.garlabex.image.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerEditFragmentTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void buttonsReachTheListenerAndThugLifeOpensTheOpacitySlider() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        StickerView stickerView = new StickerView(activity);
        GradientDrawable sticker = new GradientDrawable();
        sticker.setSize(40, 40);
        sticker.setAlpha(100);
        stickerView.addSticker(sticker);
        BottomMenuFragment menu = BottomMenuFragment.newInstance(stickerView);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        // Runs the child-fragment work queued on the main looper, so the panel is in the container
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        StickerEditFragment panel = (StickerEditFragment) menu.getChildFragmentManager()
                .findFragmentById(R.id.container_menu_bottom);

        // The menu applies the panel's edits to the sticker.
        panel.findView(R.id.btn_rotate_right).performClick();
        // The drawable's corner (0,0) must land at (40,0), where a quarter turn about its centre
        // (20,20) puts it.
        float[] corner = {0, 0};
        stickerView.getCurrentStickerMatrix().mapPoints(corner);
        assertEquals(40, corner[0], 0.01);
        assertEquals(0, corner[1], 0.01);

        // After this, the panel's calls are appended to calls as names.
        panel.setListener(recorder());
        int[] buttons = {R.id.btn_rotate_left, R.id.btn_rotate_right, R.id.btn_flip_left,
                R.id.btn_flip_right, R.id.btn_flip_top, R.id.btn_flip_down};
        for (int id : buttons) {
            panel.findView(id).performClick();
        }
        assertEquals(List.of("rotateLeft", "rotateRight", "flipLeft", "flipRight", "flipTop", "flipDown"), calls);

        // The thug-life button swaps the panel for an OpacityFragment in the same container. That
        // fragment's slider must start at the sticker's alpha of 100.
        panel.findView(R.id.button_thug_life).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OpacityFragment slider = (OpacityFragment) menu.getChildFragmentManager()
                .findFragmentById(R.id.container_menu_bottom);
        SeekBar seekBar = (SeekBar) slider.findView(R.id.btn_seek_bar);
        assertEquals(100, seekBar.getProgress());

        // Setting progress from code adds no call, while the drag to the slider's far end reports
        // the top value 255.
        seekBar.setProgress(30);
        assertEquals(6, calls.size());
        drag(seekBar, seekBar.getWidth() - 1);
        assertEquals("opacity 255", calls.get(6));
    }

    /**
     * Sends down, move and up at one point halfway up the slider, 10 ms apart, so the SeekBar
     * handles it as a touch by the user.
     */
    private void drag(SeekBar seekBar, float x) {
        long time = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Each callback appends its name, and onOpacityChanged also the value, so the test can compare
     * both order and arguments.
     */
    private StickerEditFragment.StickerEditListener recorder() {
        return new StickerEditFragment.StickerEditListener() {
            public void onOpacityChanged(int opacity) { calls.add("opacity " + opacity); }
            public void onRotateLeft() { calls.add("rotateLeft"); }
            public void onRotateRight() { calls.add("rotateRight"); }
            public void onFlipLeft() { calls.add("flipLeft"); }
            public void onFlipRight() { calls.add("flipRight"); }
            public void onFlipTop() { calls.add("flipTop"); }
            public void onFlipDown() { calls.add("flipDown"); }
        };
    }
}
