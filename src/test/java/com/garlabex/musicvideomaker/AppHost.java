package com.garlabex.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's part that Robolectric leaves out, for the launcher and the tests: storage permissions
 * granted, the media store, and the durations of the media files the media framework would know.
 */
public final class AppHost {

    public static void prepare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        describeMedia(Environment.getExternalStorageDirectory());
    }

    /**
     * Hands MediaPlayer and MediaMetadataRetriever the duration of each audio and video file below dir,
     * and MediaMetadataRetriever whether it holds sound.
     */
    public static void describeMedia(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                describeMedia(file);
            } else if (file.getName().matches("(?i).*\\.(mp3|m4a|wav|aac|mp4|mkv|mov|avi)")) {
                long ms = 0;
                boolean sound = false;
                try {
                    String[] probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                            "-of", "csv=p=0", file.getPath()).trim().split("\n");
                    sound = Arrays.asList(probe).contains("audio");
                    ms = Math.round(Double.parseDouble(probe[probe.length - 1]) * 1000);
                } catch (Throwable e) {
                    // ffprobe cannot read it, so neither could the phone.
                }
                DataSource source = DataSource.toDataSource(file.getPath());
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
                ShadowMediaMetadataRetriever.addMetadata(source,
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                if (sound) {
                    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                }
            }
        }
    }

    /** Runs a command of this machine's (ffmpeg, ffprobe) and returns its output; it must succeed. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the shown text views and buttons below view, in layout order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
