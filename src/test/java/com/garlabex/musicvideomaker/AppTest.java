/*
 * End-to-end Robolectric tests that click through the app's screens. They cover making a project
 * from three photos, exporting it, reopening and deleting drafts, picking themes, seeking, adding
 * photos, editing a photo and leaving screens. start writes three solid-colour JPEGs with ffmpeg,
 * and AppHost.prepare grants storage and registers the media store before MainActivity is built,
 * so the gallery has photos to list. Activities and services the app starts are not run by
 * themselves. Tests build each activity from the intent they capture, and waitFor runs pending
 * services while advancing the main looper until a condition holds or two minutes pass.
 */
package com.garlabex.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garlabex.musicvideomaker.activity.MainActivity;
import com.garlabex.musicvideomaker.activity.PreviewActivity;
import com.garlabex.musicvideomaker.activity.PreviewPhotoActivity;
import com.garlabex.musicvideomaker.activity.ProgressActivity;
import com.garlabex.musicvideomaker.edit.photo.make.EditPhotoMVActivity;
import com.garlabex.musicvideomaker.fragment.ExitFragment;
import com.garlabex.musicvideomaker.fragment.HomeFragment;
import com.garlabex.musicvideomaker.fragment.ImageEditFragment;
import com.garlabex.musicvideomaker.fragment.ImageListFragment;
import com.garlabex.musicvideomaker.fragment.MusicFragment;
import com.garlabex.musicvideomaker.fragment.ResultFragment;
import com.garlabex.musicvideomaker.fragment.TransitionFragment;
import com.garlabex.musicvideomaker.service.CreateVideoService;
import com.garlabex.musicvideomaker.service.ImageCreatorService;
import com.google.android.material.tabs.TabLayout;

import net.garlabex.image.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.editphoto.CreatedImageStore;
import app.editphoto.DraftDatabase;
import app.editphoto.MusicStore;
import app.editphoto.SelectedImageStore;
import app.editphoto.ThemeManager;
import app.editphoto.VideoDatabase;
import app.editphoto.VideoTheme;

/**
 * The app, from its start, driven through the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Home screen built in start; newProject and several tests click through it.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        String[] colors = {"red", "green", "blue"};
        for (int i = 0; i < 3; i++) {
            File photo = new File(dir, colors[i] + ".jpg");
            AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=" + colors[i] + ":s=320x240", "-frames:v", "1",
                    photo.getPath());
            // Gives the three photos distinct, decreasing modification times, red newest and blue
            // oldest, 1,000,000 ms apart, so their order does not hang on when the files were
            // written.
            photo.setLastModified(1_000_000_000_000L - i * 1_000_000L);
        }
        // Permissions and the media store must be in place before the home activity is built.
        AppHost.prepare();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let delayed posts at start-up, such as a splash, run before
        // any test clicks.
        idleFor(2000);
    }

    @After
    public void noFramesLeftInTheMaking() throws InterruptedException {
        // Sleeps until ImageCreatorService reports it has stopped, so frame work from this test is
        // not still running when the next one starts.
        while (ImageCreatorService.isRunning) {
            Thread.sleep(10);
        }
    }

    @Test
    public void aNewProjectOfThreePhotosIsExportedAt720pWhileTheAppIsLeftThenADraftReopenedPlaysItsOwnTrack()
            throws Exception {
        // A 2 s sine tone in DCIM is given a duration by describeMedia so the music tab can list
        // it as a track.
        File tune = new File(Environment.getExternalStorageDirectory(), "DCIM/tune.mp3");
        AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=d=2", tune.getPath());
        AppHost.describeMedia(tune.getParentFile());
        PreviewActivity draft = newProject();
        ((TabLayout) draft.findViewById(R.id.tabLayout)).getTabAt(4).view.performClick();
        idle();
        // The music fragment is the one shown by tab 4; tapping its second row is expected to pick
        // tune.mp3, which the last assert reads back.
        View tracks = draft.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicFragment).findFirst().get().requireView();
        ((RecyclerView) tracks.findViewById(R.id.rv_items)).getChildAt(1).performClick();
        // Back, then save and exit, stores this first project as a draft and closes its preview.
        draft.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_and_exit).performClick();

        PreviewActivity preview = newProject();
        waitFor(() -> preview.findViewById(R.id.flLoader).getVisibility() == View.GONE);
        preview.findViewById(R.id.tv_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        // The progress screen is started after asynchronous work, so the test polls for the intent
        // and then builds the activity itself.
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        ActivityController<ProgressActivity> export = Robolectric.buildActivity(ProgressActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup();
        ProgressActivity progress = export.get();
        // Pausing and stopping the progress activity stands for leaving the app while the export
        // runs; progress must still reach the notification.
        export.pause().stop();
        TextView percent = progress.findViewById(R.id.tv_progress);
        List<Integer> shown = new ArrayList<>();
        List<Integer> posted = new ArrayList<>();
        // Each poll records the percent on screen and the notification's progress extra, until the
        // result fragment replaces the progress view.
        waitFor(() -> {
            if (percent.length() > 0) shown.add(Integer.valueOf(percent.getText().toString().replace("%", "")));
            Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(CreateVideoService.NOTIFICATION_ID);
            if (note != null) posted.add(note.extras.getInt(Notification.EXTRA_PROGRESS));
            return shown(progress) instanceof ResultFragment;
        });
        // Both series must never go backwards, must end at 100 on screen, and must include a value
        // strictly between 25 and 100, so progress arrives in steps and does not jump straight to
        // done.
        assertEquals(shown.stream().sorted().collect(Collectors.toList()), shown);
        assertEquals(posted.stream().sorted().collect(Collectors.toList()), posted);
        assertEquals(100, (int) shown.get(shown.size() - 1));
        assertTrue(shown.stream().anyMatch(p -> p > 25 && p < 100));
        // Starting and resuming bring the activity back to the foreground before its screens are
        // used again.
        export.start().resume();

        String path = VideoDatabase.getInstance(app).getVideos().get(0).path;
        // ffprobe prints the video stream with its size, the audio stream, and then the duration,
        // one per line; 6 s matches the 00:06 timeline another test reads before the time tab is
        // changed.
        assertEquals("video,1280,720\naudio\n6.000000", AppHost.run("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=codec_type,width,height", "-of", "csv=p=0", path).trim());
        // Back on the result screen is expected to show ExitFragment, whose home button starts
        // MainActivity again.
        progress.onBackPressed();
        idle();
        assertTrue(shown(progress) instanceof ExitFragment);
        progress.findViewById(R.id.btn_home).performClick();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(progress).getNextStartedActivity())
                .setup().get();
        idle();
        // The last-draft thumbnail opens the drafts list.
        home.findViewById(R.id.iv_last_draft).performClick();
        idle();
        ((RecyclerView) home.findViewById(R.id.recycle_view)).getChildAt(1).performClick();
        Robolectric.buildActivity(PreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals(tune.getPath(), MusicStore.getInstance().get(0).path);
    }

    @Test
    public void anExportStoppedLeavesAnEditorWhoseChangesAreSavedWhenItIsLeft() throws Exception {
        PreviewActivity preview = newProject();
        waitFor(() -> preview.findViewById(R.id.flLoader).getVisibility() == View.GONE);
        preview.findViewById(R.id.tv_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent export = shadowOf(preview).getNextStartedActivity();
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, export).setup().get();
        // Back during the export asks to stop; confirming must finish the progress activity.
        progress.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(progress.isFinishing());
        // The result is handed back to the preview by hand, because Robolectric does not deliver
        // it on its own.
        shadowOf(preview).receiveResult(export, shadowOf(progress).getResultCode(), null);
        ((TabLayout) preview.findViewById(R.id.tabLayout)).getTabAt(3).view.performClick();
        idle();
        preview.findViewById(R.id.rd5).performClick();
        // Stopping the preview must save the draft, so the newest draft then holds transition time
        // 5.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(preview);
        assertEquals(5, DraftDatabase.getInstance(app).getDrafts().get(0).transitionTime);
    }

    @Test
    public void aPickedThemeRerendersTheFramesAndThePreviewGoesOn() throws Exception {
        PreviewActivity preview = newProject();
        View loader = preview.findViewById(R.id.flLoader);
        waitFor(() -> loader.getVisibility() == View.GONE);
        // Taps the third theme of the transition tab, which the last assert expects to be
        // SLIDE_UP.
        Fragment tab = preview.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TransitionFragment).findFirst().get();
        ((RecyclerView) tab.requireView().findViewById(R.id.rv_items)).getChildAt(2).performClick();
        idle();
        // The loader shows at once while the frames are made again, and must be gone after 600 ms
        // of looper time.
        assertEquals(View.VISIBLE, loader.getVisibility());
        idleFor(600);
        assertEquals(View.GONE, loader.getVisibility());
        // Tapping the video starts playback; the bar passing 60 shows playback goes on after the
        // new frames.
        preview.findViewById(R.id.video_clicker).performClick();
        waitFor(() -> ((SeekBar) preview.findViewById(R.id.sbPlayTime)).getProgress() > 60);
        assertEquals(VideoTheme.SLIDE_UP, ThemeManager.getInstance().getSelectedTheme());
    }

    @Test
    public void aDragWhilePausedShowsTheFrameAndTheTimeAtTheThumb() throws Exception {
        PreviewActivity preview = newProject();
        waitFor(() -> preview.findViewById(R.id.flLoader).getVisibility() == View.GONE);
        preview.findViewById(R.id.video_clicker).performClick();
        idleFor(1000);
        SeekBar bar = preview.findViewById(R.id.sbPlayTime);
        // The drag is played by calling the tracking callbacks around setProgress, as a touch on
        // the bar would.
        preview.onStartTrackingTouch(bar);
        bar.setProgress(55);
        preview.onStopTrackingTouch(bar);
        ImageView picture = preview.findViewById(R.id.previewImageView1);
        // The centre pixel being more green than red shows the preview moved from the red photo to
        // the green one.
        waitFor(() -> {
            Bitmap frame = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
            return Color.green(pixel) > Color.red(pixel);
        });
        // Position 55 must be shown as 00:03 on the time label.
        assertEquals("00:03", ((TextView) preview.findViewById(R.id.tvTime)).getText().toString());
        // After another second the bar still reads 55, so playback stays paused after the drag.
        idleFor(1000);
        assertEquals(55, bar.getProgress());
    }

    @Test
    public void aPhotoAddedThenATapPlaysAllFramesOfTheNewCount() throws Exception {
        PreviewActivity preview = newProject();
        waitFor(() -> preview.findViewById(R.id.flLoader).getVisibility() == View.GONE && !ImageCreatorService.isRunning);
        ((TabLayout) preview.findViewById(R.id.tabLayout)).getTabAt(5).view.performClick();
        idle();
        Fragment tab = preview.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImageListFragment).findFirst().get();
        ((RecyclerView) tab.requireView().findViewById(R.id.rv_items)).getChildAt(3).performClick();
        preview.findViewById(R.id.btn_add).performClick();
        idle();
        View photos = preview.getSupportFragmentManager().findFragmentById(R.id.view_add_fragment_edit).requireView();
        ((RecyclerView) photos.findViewById(R.id.rv_items)).getChildAt(2).performClick();
        photos.findViewById(R.id.btn_next).performClick();
        // After next, exactly one image is marked selected, the one at index 1.
        assertTrue(SelectedImageStore.getInstance().getImages().get(1).selected);
        assertEquals(1, SelectedImageStore.getInstance().getImages().stream().filter(image -> image.selected).count());
        // Waiting for more than 20 frames lets the play tap land while frames are still being
        // made.
        waitFor(() -> CreatedImageStore.getInstance().getCount() > 20);
        preview.findViewById(R.id.video_clicker).performClick();
        waitFor(() -> !ImageCreatorService.isRunning);
        // Once making stops, the new count gives 150 frames, numbered from image_0.jpg.
        assertEquals(150, CreatedImageStore.getInstance().getCount());
        assertTrue(CreatedImageStore.getInstance().getImagePaths().get(0).endsWith("/image_0.jpg"));
        // The bar passing 140 shows playback reaches frames near the end of the 150.
        waitFor(() -> ((SeekBar) preview.findViewById(R.id.sbPlayTime)).getProgress() > 140);
    }

    @Test
    public void theTimeTabAt5SecondsLengthensTheTimeline() throws Exception {
        PreviewActivity preview = newProject();
        TextView end = preview.findViewById(R.id.tvEndTime);
        // Three photos give a 00:06 timeline; choosing 5 on the time tab must lengthen it to
        // 00:10.
        assertEquals("00:06", end.getText().toString());
        ((TabLayout) preview.findViewById(R.id.tabLayout)).getTabAt(3).view.performClick();
        idle();
        preview.findViewById(R.id.rd5).performClick();
        assertEquals("00:10", end.getText().toString());
    }

    @Test
    public void aDraftLeftWithoutMusicIsReopenedFromHomeSoughtAndDeleted() throws Exception {
        PreviewActivity preview = newProject();
        ((TabLayout) preview.findViewById(R.id.tabLayout)).getTabAt(4).view.performClick();
        idle();
        // btn_remove on the music tab clears the track, so the draft is saved without music.
        preview.findViewById(R.id.btn_remove).performClick();
        preview.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_and_exit).performClick();
        assertTrue(preview.isFinishing());
        ImageView thumbnail = main.findViewById(R.id.iv_last_draft);
        // The mask drops the low four bits of each channel; matching 0xfff00000 needs alpha and
        // red at 0xF0 or more and green and blue below 0x10, so the thumbnail must show the red
        // photo.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && (((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(40, 40) & 0xfff0f0f0) == 0xfff00000);
        thumbnail.performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.recycle_view);
        // Row 0 is expected to be the draft just saved, the newest one.
        list.getChildAt(0).performClick();
        PreviewActivity reopened = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Reopening restores all three photos into SelectedImageStore.
        assertEquals(3, SelectedImageStore.getInstance().getCount());
        waitFor(() -> reopened.findViewById(R.id.flLoader).getVisibility() == View.GONE);
        SeekBar bar = reopened.findViewById(R.id.sbPlayTime);
        reopened.onStartTrackingTouch(bar);
        bar.setProgress(20);
        reopened.onStopTrackingTouch(bar);
        // The seek on the reopened draft must keep position 20.
        assertEquals(20, bar.getProgress());

        int drafts = DraftDatabase.getInstance(app).getDrafts().size();
        // The row's delete button must remove exactly one draft.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals(drafts - 1, DraftDatabase.getInstance(app).getDrafts().size());
    }

    @Test
    public void editPhotoAsksForStorageThenAPhotoEditedFromHomeIsShownAndItsTapPreviewsIt() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.iv_edit_photo).performClick();
        // With storage denied, the only activity started is the permission request; the null that
        // follows shows the editor was not opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // prepare grants the permissions again, so the granted result matches the real state.
        AppHost.prepare();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent request = shadowOf(main).getNextStartedActivity();
        // Mode 2 is the mode the pick-mode test in EditPhotoMVActivityTest also uses.
        assertEquals(2, request.getIntExtra(EditPhotoMVActivity.KEY_MODE, 0));
        EditPhotoMVActivity editor = Robolectric.buildActivity(EditPhotoMVActivity.class, request).setup().get();
        idle();
        ((RecyclerView) ((ViewGroup) editor.findViewById(R.id.container_editor)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        editor.findViewById(R.id.btn_save_photo).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(editor::isFinishing);
        // The editor's result is handed back to home by hand, which then shows ImageEditFragment.
        shadowOf(main).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        ((ImageEditFragment) shown(main)).findView(R.id.iv_photo).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(shadowOf(editor).getResultIntent().getStringExtra("key_photo_path"), preview.getStringExtra("key_photo_path"));
    }

    @Test
    public void backOnHomeAsksAndExitFinishes() {
        // Back on home opens a dialog whose exit button must finish the activity.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void progressWithNoPhotosSelectedReturnsHome() {
        // With no images selected, ProgressActivity must finish during create and start home,
        // which shows HomeFragment.
        SelectedImageStore.getInstance().clear();
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).create().get();
        assertTrue(progress.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(progress).getNextStartedActivity())
                .setup().get();
        idle();
        assertTrue(shown(home) instanceof HomeFragment);
    }

    /**
     * Create video, the three photos, next: the preview.
     */
    private PreviewActivity newProject() {
        // Home's create-video button opens the photo grid in the same activity.
        main.findViewById(R.id.iv_create_video).performClick();
        idle();
        RecyclerView grid = main.findViewById(R.id.rv_items);
        // Only the first three cells are tapped, so the project holds the photos written in start.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
        }
        main.findViewById(R.id.btn_next).performClick();
        // The captured intent is built and run through setup, create to resume, because
        // Robolectric does not start it.
        return Robolectric.buildActivity(PreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs the services the app started, as the phone would.
     */
    private void runServices() throws Exception {
        // Drains every queued service start; each service is built and given startCommand with
        // flags 0 and start id 1, and starts made during that work are picked up by the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // The class comes from the intent's component, so only explicit intents can be run
            // here.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // Polls every 10 ms for up to 120 s, failing the assert on timeout; each round runs
        // pending services and advances the looper 50 ms so posted and delayed work moves on.
        for (long end = System.currentTimeMillis() + 120000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            runServices();
            idleFor(50);
        }
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment in main_container is the screen the activity shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void idle() {
        // idle runs only tasks already due, with no change to the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // idleFor advances the looper clock, so delayed posts within ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

}
