package app.editphoto;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What the app sets up at start: its folders, and the bundled default music in the music folder.
 */
public class AppConfig {
    private static final String DEFAULT_MUSIC = "Default music1.mp3";

    public static void init(Context context) {
        VideoLoader.getWorkDir();
        VideoLoader.getOutputDir();
        File music = new File(VideoLoader.getMusicFolder(), DEFAULT_MUSIC);
        if (music.exists()) {
            return;
        }
        try (InputStream in = context.getAssets().open(DEFAULT_MUSIC); OutputStream out = new FileOutputStream(music)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtil.log("default music not copied: " + e);
        }
    }
}
