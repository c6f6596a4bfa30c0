/*
 * Robolectric tests of the photo editor, EditPhotoMVActivity: filters, brightness, text, overlays,
 * rotation, crop, undo, reset, save, and the pick mode that returns the saved photo. Each test
 * opens the editor on a 200x150 PNG filled with one colour and holding a single red pixel at (25,
 * 0), so pixel reads on the shown bitmap and on the saved file tell which edits took effect. Every
 * helper step advances the main looper a full second, and waitFor polls up to 500 times, 10 ms
 * apart, for work that finishes later.
 */
package com.garlabex.musicvideomaker.edit.photo.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.editphoto.AdjustFragment;
import app.editphoto.VideoLoader;

import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageItem;
import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageText;
import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageView;

import com.android.providers.media.MediaProvider;

import net.garlabex.image.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoMVActivityTest {
    /**
     * Fill colour of the test photo; a corner pixel that no longer matches it shows an edit was
     * applied.
     */
    private static final int PHOTO = Color.rgb(40, 90, 160);
    private ActivityController<EditPhotoMVActivity> controller;
    private EditPhotoMVActivity activity;

    private void start() throws Exception {
        start(RuntimeEnvironment.getApplication().getCacheDir(), true, 0);
    }

    /**
     * Writes the photo into dir and opens the editor with mode as KEY_MODE; with open false no
     * path is passed, as the pick-mode test needs.
     */
    private void start(File dir, boolean open, int mode) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // The lone red pixel lies inside the middle 150 columns, 25 to 174, so a centred 1:1 crop
        // puts it at (0, 0).
        photo.setPixel(25, 0, Color.RED);
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoMVActivity.class)
                .putExtra("key_photo_path", open ? file.getPath() : null).putExtra(EditPhotoMVActivity.KEY_MODE, mode);
        controller = Robolectric.buildActivity(EditPhotoMVActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // A full second of looper time runs both posted and delayed tasks after each step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void waitFor(BooleanSupplier ready) throws InterruptedException {
        for (int i = 0; i < 500 && !ready.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The last check turns a timeout into a failed assert instead of a silent pass.
        assertTrue(ready.getAsBoolean());
    }

    private void tap(int list, int position) {
        tap((RecyclerView) activity.findViewById(list), position);
    }

    private void tap(RecyclerView recycler, int position) {
        // Scrolling first makes the holder exist, since RecyclerView only lays out rows near the
        // screen; otherwise findViewHolderForAdapterPosition could return null.
        recycler.scrollToPosition(position);
        idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private Fragment tool() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_edit_photo);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_container_collage)).getDrawable()).getBitmap();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void enterText(String text) {
        // Menu item 4 opens the text tool; done either adds the text or, for an empty one, shows a
        // toast.
        tap(R.id.recycle_menu_bottom, 4);
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText(text);
        click(R.id.btn_text_done);
    }

    /**
     * A down and an up at the same point reach the collage view as one tap in view coordinates.
     */
    private void touch(float x, float y) {
        View collage = activity.findViewById(R.id.collage_view_mv);
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void save() {
        click(R.id.btn_save_photo);
        // The save dialog is found by its SaveFragment tag and confirmed with its positive button.
        DialogFragment save = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SaveFragment");
        ((AlertDialog) save.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editsUndoAndSaveMakeThePng() throws Exception {
        start();
        tap(R.id.recycle_menu_bottom, 1);
        // Menu 1 holds the filters; filter 1 must change the corner, giving equal red and blue.
        tap(R.id.rv_filter, 1);
        waitFor(() -> shown().getPixel(0, 0) != PHOTO);
        int filtered = shown().getPixel(0, 0);
        assertEquals(Color.red(filtered), Color.blue(filtered));

        tap(R.id.recycle_menu_bottom, 2);
        AdjustFragment adjust = (AdjustFragment) tool();
        SeekBar brightness = activity.findViewById(R.id.seek_brightness);
        // Brightness 200 must add exactly 100 to red; onStopTrackingTouch is called by hand
        // because setProgress does not end a drag.
        brightness.setProgress(200);
        adjust.onStopTrackingTouch(brightness);
        assertEquals(Color.red(filtered) + 100, Color.red(shown().getPixel(0, 0)));

        enterText("Hello");
        tap(R.id.recycle_menu_bottom, 5);
        activity.findViewById(R.id.layout_row).findViewWithTag(0).performClick();
        idle();
        activity.findViewById(R.id.layout_row).findViewWithTag(0).performClick();
        idle();

        // One undo must leave the corner at the filtered colour, without the brightness gain.
        click(R.id.btn_undo);
        assertEquals(filtered, shown().getPixel(0, 0));
        save();
        File dir = new File(VideoLoader.getPhotoDir());
        // The save completes later, so the photo directory is polled until it holds one file.
        waitFor(() -> dir.list().length == 1);

        Bitmap png = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        assertEquals(200, png.getWidth());
        assertEquals(150, png.getHeight());
        // The PNG keeps the 200x150 size and the filtered corner; its centre must be rgb(240, 46,
        // 46).
        assertEquals(filtered, png.getPixel(0, 0));
        assertEquals(Color.rgb(240, 46, 46), png.getPixel(100, 75));
        int white = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 40; y < 110; y++) {
                white += png.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        // More than 20 pure white pixels in rows 40 to 109 are required, and the photo had none.
        assertTrue(white > 20);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void overlayAndTurnThenResetReturnToTheOriginalEmptyTextIsRefusedAndHomeCloses() throws Exception {
        start();
        Bitmap original = shown();
        tap(R.id.recycle_menu_bottom, 0);
        activity.findViewById(R.id.layout_row).findViewWithTag(0).performClick();
        // Menu 0 with its first row must bring the corner's red to 116, give or take 1.
        assertEquals(116, Color.red(shown().getPixel(0, 0)), 1);
        tap(R.id.recycle_menu_bottom, 3);
        click(R.id.btn_rotate_right);
        // Turning right swaps the sides, so the shown width becomes 150.
        assertEquals(150, shown().getWidth());
        click(R.id.btn_reset);
        confirm();
        // After reset and confirm, the shown bitmap must equal the one read before the edits.
        assertEquals(original, shown());

        enterText("");
        // Empty text is refused with the must_no_be_empty toast.
        assertEquals(activity.getString(R.string.must_no_be_empty), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_back);
        confirm();
        // Back asks first; confirming must finish the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropOneToOneAfterTheDeviceTurnsKeepsTheMiddleAndUndoBringsBackTheSizeThatTheEditToolThenTurns()
            throws Exception {
        start();
        tap(R.id.recycle_menu_bottom, 3);
        click(R.id.btn_crop);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The device turns while the crop tool is open, and the same activity field is used
        // afterwards.
        controller.configurationChange(turned);
        idle();
        click(R.id.button1_1);
        click(R.id.btn_crop_done);
        // After done the crop view is gone and a 150x150 square remains, its top-left the red
        // pixel from (25, 0), so the crop kept the middle.
        assertEquals(null, activity.findViewById(R.id.cropImageView));
        assertEquals(150, shown().getWidth());
        assertEquals(150, shown().getHeight());
        assertEquals(Color.RED, shown().getPixel(0, 0));
        // Undo brings back the 200 width, and a left turn then gives 150x200.
        click(R.id.btn_undo);
        assertEquals(200, shown().getWidth());
        click(R.id.btn_rotate_left);
        assertEquals(150, shown().getWidth());
        assertEquals(200, shown().getHeight());
    }

    @Test
    public void toolsLeftOpenOnceTheirItemIsLetGoChangeNothing() throws Exception {
        start();
        enterText("A");
        enterText("B");
        // The tap at (2, 2) lets go of any text item; the font pick, the text Z, the menu 5 tool
        // and the filter tool that follow such taps must leave both items as A and B, in order.
        touch(2, 2);
        ((ViewGroup) activity.findViewById(R.id.layout_fonts)).getChildAt(1).performClick();
        touch(72, 54);
        touch(72, 54);
        touch(2, 2);
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("Z");
        click(R.id.btn_text_done);
        tap(R.id.recycle_menu_bottom, 5);
        activity.findViewById(R.id.layout_row).findViewWithTag(0).performClick();
        idle();
        activity.findViewById(R.id.layout_row).findViewWithTag(0).performClick();
        idle();
        touch(72, 54);
        tap(R.id.recycle_menu_bottom, 1);
        touch(2, 2);
        activity.onBackPressed();
        idle();
        ((ViewGroup) activity.findViewById(R.id.layout_row)).getChildAt(0).performClick();
        List<CollageItem> items = ((CollageView) activity.findViewById(R.id.collage_view_mv)).getListItem();
        assertEquals("A", ((CollageText) items.get(0)).getText());
        assertEquals("B", ((CollageText) items.get(1)).getText());
    }

    @Test
    public void pickModeEditsAPickedPhotoAndReturnsTheSavedOne() throws Exception {
        // The media store is registered so the editor's picker can list the photo written to
        // external storage.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // No path is passed and mode 2 is set, so the editor opens with the picker as the first
        // child of container_editor.
        start(Environment.getExternalStorageDirectory(), false, 2);
        tap((RecyclerView) ((ViewGroup) activity.findViewById(R.id.container_editor)).getChildAt(0), 0);
        // Picking the first row must load the 200-wide test photo.
        assertEquals(200, shown().getWidth());
        save();
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(result.getStringExtra("key_photo_path"));
        // The saved file is in the photo directory, and its name is the returned title plus .png.
        assertEquals(new File(VideoLoader.getPhotoDir()), saved.getParentFile());
        assertEquals(saved.getName(), result.getStringExtra("key_photo_title") + ".png");
    }
}
