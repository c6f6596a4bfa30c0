/*
 * Runs the video export end to end under Robolectric: ImageCreatorService turns the selected
 * photos into frame images, then CreateVideoService encodes them with the chosen music through
 * real ffmpeg, and ffprobe (run through AppHost) checks the result. setUp fills the singleton
 * stores with three solid-colour JPEG photos and a two-second tone, and registers a media provider
 * so the services' MediaStore calls resolve. Each test starts the services the way the app does,
 * pumps the main looper until a broadcast, a flag, a file, a log line or the end of child
 * processes shows the awaited state, and then asserts on frames, the output file or the broadcasts
 * the shadow application recorded.
 */
package com.garlabex.musicvideomaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.android.providers.media.MediaProvider;
import com.garlabex.musicvideomaker.MyApplication;
import com.garlabex.musicvideomaker.model.ImageItem;
import com.garlabex.musicvideomaker.model.MusicTrack;

import com.garlabex.musicvideomaker.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.editphoto.CreatedImageStore;
import app.editphoto.FfmpegCallback;
import app.editphoto.FfmpegRunner;
import app.editphoto.MusicStore;
import app.editphoto.OverlayManager;
import app.editphoto.PrefsUtil;
import app.editphoto.SelectedImageStore;
import app.editphoto.ThemeManager;
import app.editphoto.VideoDatabase;
import app.editphoto.VideoLoader;
import app.editphoto.VideoTheme;

/**
 * NATIVE graphics make Bitmap compress, decode and getPixel work on real pixels, which the colour
 * checks on frames depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateVideoServiceTest {
    /**
     * Each photo is one solid colour in this order, so a frame's colour tells which photo it
     * shows.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();


    @Before
    public void setUp() throws Exception {
        // The services reach the provider through the "media" authority, so it must be registered
        // before they start.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A small 160x90 output keeps encoding quick, and row 45, which pixel() reads, is its
        // middle row.
        MyApplication.videoWidth = 160;
        MyApplication.videoHeight = 90;
        // The stores are singletons, so they are emptied here to keep one test's photos and frames
        // out of the next.
        SelectedImageStore.getInstance().clear();
        CreatedImageStore.getInstance().reset();
        for (int color : COLORS) {
            Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            ImageItem image = new ImageItem();
            // Each photo gets its own file in the TemporaryFolder, which the rule deletes after
            // the test.
            image.path = folder.newFile().getPath();
            try (FileOutputStream out = new FileOutputStream(image.path)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            SelectedImageStore.getInstance().add(image);
        }
        File tone = new File(folder.getRoot(), "tone.mp3");
        // ffmpeg's lavfi sine source makes a two-second tone, encoded to suit the .mp3 name.
        AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=2", tone.getPath());
        MusicStore.getInstance().clear();
        MusicStore.getInstance().add(new MusicTrack("tone", tone.getPath(), 0L, 2000L));
        ThemeManager.getInstance().setTheme(VideoTheme.WIPE_RIGHT);
    }

    /**
     * Starts the services as ProgressActivity.startCreating does.
     */
    private void startExport(boolean video) {
        // Both cancel flags are cleared, because cancelDuringEncodeLeavesNoVideo sets both and
        // either could otherwise stop the next export.
        MyApplication.createCancelled = false;
        PrefsUtil.setCreateCancelled(app, false);
        Intent images = new Intent(app, ImageCreatorService.class)
                .putExtra("selected_theme", ThemeManager.getInstance().getSelectedTheme().toString());
        Robolectric.buildService(ImageCreatorService.class, images).create().startCommand(0, 1);
        // With video false only the frame service runs, which is all the unreadable-photo test
        // needs.
        if (video) {
            Robolectric.buildService(CreateVideoService.class).create().startCommand(0, 2);
        }
    }

    /**
     * Runs the main looper one task at a time, so nothing runs after done turns true.
     */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Running one task at a time and sleeping while the looper is idle lets the worker threads
        // post their work. The loop stops as soon as the condition holds, and the assertTrue fails
        // the test after 60 seconds.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
    }

    /**
     * Gives the first recorded broadcast with this action, or null while there is none.
     */
    private Intent broadcast(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
                .findFirst().orElse(null);
    }

    /**
     * The service's worker has left its waits and taken the cancelled branch of createVideo.
     */
    private static boolean workerStopped() {
        // The worker is recognised only by this exact message under the MVMaker log tag.
        return ShadowLog.getLogsForTag("MVMaker").stream().anyMatch(log -> log.msg.equals("stop service 111"));
    }

    private static int pixel(int frame, int x) {
        String path = CreatedImageStore.getInstance().getImagePaths().get(frame);
        // The mask keeps alpha and the top bit of each channel, so JPEG noise cannot change the
        // result. For example, red 0xffff0000 gives 0xff800000, and a decoded 0xfffd0302 gives the
        // same value.
        return BitmapFactory.decodeFile(path).getPixel(x, 45) & 0xff808080;
    }

    @Test
    public void exportMakesTheSlideshowWithMusicFrameAndEffect() throws Exception {
        OverlayManager.getInstance().setFrameIndex(1);
        OverlayManager.getInstance().setEffectIndex(2);
        startExport(true);
        runUntil(() -> broadcast("MVMakerFinish_create") != null);

        // The three photos are expected to give 100 frames in all.
        assertEquals(100, CreatedImageStore.getInstance().getCount());
        // Frame 0 shows the red photo at the centre column, x = 80.
        assertEquals(Color.RED & 0xff808080, pixel(0, 80));
        assertEquals(Color.GREEN & 0xff808080, pixel(49, 80));
        // Frame 87 is in the middle of the right wipe: at x = 60 the incoming blue photo already
        // covers the frame, while at x = 100 the outgoing green one still shows.
        assertEquals(Color.BLUE & 0xff808080, pixel(87, 60));
        assertEquals(Color.GREEN & 0xff808080, pixel(87, 100));
        String path = broadcast("MVMakerFinish_create").getStringExtra("File_path");
        // The csv output lists one codec_type line per stream and then the format's duration line.
        String probe = AppHost.run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type",
                "-of", "csv=p=0", path);
        assertTrue(probe, probe.contains("audio"));
        // After trim, the regex removes everything up to the last newline, which leaves only the
        // duration line. That value must be 6 s within 0.05.
        assertEquals(6.0, Double.parseDouble(probe.trim().replaceAll("(?s).*\n", "")), 0.05);
        // The finished file must also be the first entry in the app's video database.
        assertEquals(path, VideoDatabase.getInstance(app).getVideos().get(0).path);
    }

    @Test
    public void cancelDuringEncodeLeavesNoVideo() throws Exception {
        OverlayManager.getInstance().setFrameIndex(0);
        OverlayManager.getInstance().setEffectIndex(0);
        startExport(true);
        File videos = new File(VideoLoader.getOutputDir());
        // Waiting for the first file in the output folder puts the cancel in the middle of
        // encoding rather than during frame making.
        runUntil(() -> videos.list().length > 0);
        // As ProgressActivity.stopCreating does.
        MyApplication.createCancelled = true;
        PrefsUtil.setCreateCancelled(app, true);
        app.sendBroadcast(new Intent("MVMakeraction_cancel_create_video"));
        // Waits until every ffmpeg child process of the test JVM has exited, so the output folder
        // is checked only after the encoder has stopped.
        runUntil(() -> ProcessHandle.current().children().count() == 0);
        // Drains the main-looper tasks that are left, so a finish broadcast posted late would
        // still be recorded before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, videos.list().length);
        assertNull(broadcast("MVMakerFinish_create"));
    }

    @Test
    public void unreadablePhotoEndsTheFramesWithTheFailureBroadcast() throws Exception {
        // The second photo now points at a file that does not exist.
        SelectedImageStore.getInstance().getImages().get(1).path = "/nowhere/photo.jpg";
        startExport(false);
        runUntil(() -> !ImageCreatorService.isRunning);

        assertFalse(ImageCreatorService.imagesCreated);
        assertEquals(0, CreatedImageStore.getInstance().getCount());
        assertNotNull(broadcast("MVMakeraction_faild_create_video"));
    }

    @Test
    public void anM4aTrackWhoseNameHoldsAnApostropheIsJoinedIntoTheVideo() throws Exception {
        File track = new File(folder.getRoot(), "Don't stop.m4a");
        AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=2", track.getPath());
        MusicStore.getInstance().clear();
        MusicStore.getInstance().add(new MusicTrack("Don't stop", track.getPath(), 0L, 2000L));
        startExport(true);
        // Waiting for either broadcast makes a failed join end the wait at once instead of running
        // until the 60-second limit.
        runUntil(() -> broadcast("MVMakerFinish_create") != null || broadcast("MVMakeraction_faild_create_video") != null);
        String path = broadcast("MVMakerFinish_create").getStringExtra("File_path");
        String probe = AppHost.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path);
        assertTrue(probe, probe.contains("audio"));
    }

    @Test
    public void aFailedAudioJoinFailsTheExportAndFreesTheWorker() throws Exception {
        MusicStore.getInstance().clear();
        // The track's file is never created, so the audio step has nothing to read.
        MusicStore.getInstance().add(new MusicTrack("gone", folder.getRoot() + "/gone.mp3", 0L, 2000L));
        startExport(true);
        runUntil(() -> broadcast("MVMakeraction_faild_create_video") != null);
        // The failure broadcast alone is not enough: the worker must also reach its stop log line,
        // which shows it was not left waiting.
        runUntil(CreateVideoServiceTest::workerStopped);
    }

    @Test
    public void aBusyRunnerFailsTheExportAndFreesTheWorker() throws Exception {
        FfmpegRunner runner = FfmpegRunner.getInstance(app);
        // -re reads the silent source in real time, so this null encode keeps the shared runner
        // busy for about 60 seconds while the export tries to use it.
        runner.execute(new String[]{"-re", "-f", "lavfi", "-i", "anullsrc", "-t", "60", "-f", "null", "-"},
                new FfmpegCallback() {
                });
        try {
            startExport(true);
            runUntil(() -> broadcast("MVMakeraction_faild_create_video") != null);
            runUntil(CreateVideoServiceTest::workerStopped);
        } finally {
            // Done in finally so the 60-second ffmpeg process does not outlive the test, even when
            // an assertion fails.
            runner.killRunningProcesses();
        }
    }
}
