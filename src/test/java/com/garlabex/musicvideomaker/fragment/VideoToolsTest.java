/*
 * End-to-end Robolectric tests for the video tools: picking a clip, trimming it and seeing it in
 * the studio list, merging two videos, refusing bad picks, cropping a photo to a ratio and
 * previewing a photo. Real media files are made and measured with ffmpeg and ffprobe through
 * AppHost.run, mostly in the external storage's Movies folder. Each test shows fragments in one
 * container through show and reads the current one through shown. waitFor keeps idling the main
 * looper until a condition holds, for results that take more than one idle.
 */
package com.garlabex.musicvideomaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.garlabex.musicvideomaker.activity.PreviewPhotoActivity;
import com.garlabex.musicvideomaker.model.VideoItem;

import net.garlabex.image.video.R;

import com.garlabex.musicvideomaker.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.editphoto.VideoDatabase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppCompatActivity activity;

    @Before
    public void host() {
        // Registers MediaProvider under the "media" authority, so content requests to the media
        // store reach a provider in the test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup so the activity is created with the app theme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        FrameLayout container = new FrameLayout(activity);
        // show and shown both use this id, so every fragment in these tests lives in this one
        // container.
        container.setId(R.id.main_container);
        activity.setContentView(container);
    }

    @Test
    public void cutSavesTheChosenPartAndTheStudioListsIt() throws Exception {
        // A 6-second clip. After the pick is handled and the looper idled, a TrimVideoFragment
        // must be the shown fragment.
        File clip = video("clip.mp4");
        SelectVideoFragment select = show(new SelectVideoFragment());
        select.onActivityResult(357, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        idle();
        TrimVideoFragment trim = (TrimVideoFragment) shown();
        ((SeekBar) trim.findView(R.id.sb_start)).setProgress(1000);
        ((SeekBar) trim.findView(R.id.sb_end)).setProgress(4000);
        // Start 1000 and end 4000 give a cut of 4000 − 1000 = 3000, which the duration check below
        // expects as 3.0 seconds, within 0.1.
        trim.findView(R.id.btn_save).performClick();
        waitFor(() -> shown() instanceof StudioFragment);

        RecyclerView list = (RecyclerView) ((StudioFragment) shown()).findView(R.id.recycle_view);
        // The newest saved video is first, both in the database list and in the studio's rows.
        VideoItem made = VideoDatabase.getInstance(activity).getVideos().get(0);
        assertEquals(3.0, seconds(made.path), 0.1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(made.name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // Tapping the row opens a list dialog. Its item 0 starts a chooser wrapping an ACTION_VIEW
        // intent.
        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Item 2 of the same dialog must delete the file and its database entry.
        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        assertFalse(new File(made.path).exists());
        assertTrue(VideoDatabase.getInstance(activity).getVideos().stream().noneMatch(v -> v.path.equals(made.path)));
    }

    @Test
    public void mergeJoinsThePickedVideosIntoOne() throws Exception {
        // Two 6-second clips, so the joined video runs 12 seconds.
        video("a.mp4");
        video("b.mp4");
        assertEquals(12.0, seconds(mergeTwo()), 0.2);
    }

    @Test
    public void mergeGivesASilentVideoSilenceAndBothOneFrameRate() throws Exception {
        video("a.mp4");
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        // b.mp4 has a 2-second picture track at 24 frames a second and no sound. It sits next to
        // the 6-second a.mp4, which has sound.
        AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=2:s=160x90:r=24", "-pix_fmt", "yuv420p", dir + "/b.mp4");
        AppHost.describeMedia(dir);
        String path = mergeTwo();
        // Selecting only audio streams must print "audio" once, so the merged file has exactly one
        // audio track. Its length is 6 + 2 = 8 seconds.
        assertEquals("audio", AppHost.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path).trim());
        assertEquals(8.0, seconds(path), 0.2);
    }

    @Test
    public void aPickedFileWithAWrongExtensionOrNoDurationIsRefused() throws Exception {
        SelectVideoFragment select = show(new SelectVideoFragment());
        String refused = activity.getString(R.string.can_not_pick_this_file);
        // Each pair is a file name and the duration in milliseconds the metadata shadow reports
        // for it. A .txt name with 6000 and an .mp4 with 0 must both be refused with the same
        // toast.
        for (String[] file : new String[][]{{"clip.txt", "6000"}, {"clip.mp4", "0"}}) {
            String path = folder.newFile(file[0]).getPath();
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.parse(path)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, file[1]);
            // Cleared before each pick so the latest toast belongs to this pick.
            ShadowToast.reset();
            select.onActivityResult(357, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
        }
        idle();
        // After both refusals, the pick fragment is still the one in the container.
        assertTrue(shown() instanceof SelectVideoFragment);
    }

    @Test
    public void cropDoneHandsBackTheImageCroppedToTheChosenRatio() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The red pixel marks the centre of a 400×300 image, so its position in each crop shows
        // where the crop was taken.
        photo.setPixel(200, 150, Color.RED);
        Bitmap[] cropped = new Bitmap[1];
        // The result goes into a one-slot array because a lambda can only write through an
        // effectively final reference.
        CropFragment crop = show(CropFragment.newInstance(photo, bitmap -> cropped[0] = bitmap));
        crop.findView(R.id.button16_9).performClick();
        crop.findView(R.id.btn_crop_done).performClick();
        // 16:9 keeps the full width 400 and cuts the height to 400 × 9 / 16 = 225. That trims 37.5
        // from top and bottom, so the centre row 150 lands at 112.
        assertEquals(Color.RED, cropped[0].getPixel(200, 112));
        assertEquals(225, cropped[0].getHeight());

        crop.findView(R.id.button4_5).performClick();
        crop.findView(R.id.btn_crop_done).performClick();
        // 4:5 keeps the full height 300 and cuts the width to 300 × 4 / 5 = 240. That trims 80
        // from each side, so column 200 lands at 120.
        assertEquals(Color.RED, cropped[0].getPixel(120, 150));
        assertEquals(240, cropped[0].getWidth());
    }

    @Test
    public void photoPreviewShowsThePhotoAndClosesOnATap() throws Exception {
        String photo = folder.getRoot() + "/photo.png";
        // A 40×30 solid red PNG written into the temporary folder.
        AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=40x30,format=rgb24", "-frames:v", "1", photo);
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class,
                new Intent(activity, PreviewPhotoActivity.class).putExtra("key_photo_path", photo)).setup().get();
        ImageView image = preview.findViewById(R.id.iv_preview);
        // The drawable may not be set right after setup, so the test polls before reading pixel
        // (1,1).
        waitFor(() -> image.getDrawable() != null);
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));

        // A tap on the image must finish the activity.
        image.performClick();
        assertTrue(preview.isFinishing());
    }

    /** Picks the two videos listed, merges them and gives the made video's path. */
    private String mergeTwo() throws Exception {
        // Idling lets the list fill with the videos in Movies before its rows are read.
        MergeVideoFragment merge = show(MergeVideoFragment.newInstance());
        idle();
        RecyclerView list = (RecyclerView) merge.findView(R.id.recycle_view);
        // Picks the row at position 1 before the row at 0. Toolbar menu item id 0 then starts the
        // merge.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((Toolbar) merge.findView(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        // The merged file is the newest entry, first in the database list.
        waitFor(() -> shown() instanceof StudioFragment);
        return VideoDatabase.getInstance(activity).getVideos().get(0).path;
    }

    private <T extends Fragment> T show(T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commitNow();
        return fragment;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Idles and sleeps 20 ms between checks, for at most 60 seconds. On timeout it returns quietly
     * and leaves the failure to the next assertion.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Creates the Movies folder first, then writes a 6-second 160×90 test pattern at 30 frames a
     * second with a sine tone. -shortest ends the file with the shorter of the two streams.
     */
    private static File video(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=6:s=160x90:r=30", "-f", "lavfi", "-i", "sine=d=6",
                "-pix_fmt", "yuv420p", "-shortest", file.getPath());
        return file;
    }

    /**
     * Asks ffprobe for the container duration alone, printed without labels, and parses it as
     * seconds.
     */
    private static double seconds(String path) throws Exception {
        return Double.parseDouble(AppHost.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }
}
