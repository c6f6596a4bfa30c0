/*
 * Builds the home activity once after AppHost.prepare, then advances the main looper two seconds
 * and idles it twenty more times with real 50 ms sleeps in between. The decor view is drawn into
 * the PNG and the visible texts are printed below its path.
 */
package com.garlabex.musicvideomaker;

import android.os.Looper;

import com.garlabex.musicvideomaker.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone would (see README): lets the splash pass, saves
 * target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The real sleeps give work on other threads time to post back to the looper before the
        // screen is captured.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppHost.screenshot(activity, new File("target/screen.png"));
        List<String> texts = new ArrayList<>();
        AppHost.texts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: target/screen.png\n" + String.join("\n", texts));
    }
}
