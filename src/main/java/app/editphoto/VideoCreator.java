package app.editphoto;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garlabex.musicvideomaker.MyApplication;
import com.garlabex.musicvideomaker.fragment.FrameFragment;
import com.garlabex.musicvideomaker.service.ImageCreatorService;

import java.io.File;

/**
 * The frame and effect images of an export: the preview writes them at the video's size and
 * CreateVideoService lays them over the slideshow. Also stops and restarts the creation of the
 * slideshow's frames (ImageCreatorService).
 */
public class VideoCreator {
    public static final File frameFile = new File(VideoLoader.getWorkDir(), "frame.png");
    public static final File effectFile = new File(VideoLoader.getWorkDir(), "effect.png");
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable waitForStop = new Runnable() {
        @Override
        public void run() {
            if (ImageCreatorService.isRunning) {
                handler.postDelayed(this, 100);
            } else {
                FrameCallbackHolder.onStopped();
            }
        }
    };

    /**
     * Cancels the frame creation; the listener runs on the main thread once it has stopped.
     */
    public static void stop(FrameFragment.Listener listener) {
        FrameCallbackHolder.setCallback(listener);
        cancel();
    }

    /**
     * Cancels the frame creation and, once it has stopped, creates the frames anew with the theme
     * (a VideoTheme's name) and tells the screens by the change-theme broadcast.
     */
    public static void restart(String theme) {
        FrameCallbackHolder.setCallback((FrameFragment.Callback) () -> {
            Context context = MyApplication.getInstance();
            CreatedImageStore.getInstance().reset();
            MyApplication.createCancelled = false;
            context.startService(new Intent(context, ImageCreatorService.class).putExtra("selected_theme", theme));
            context.sendBroadcast(new Intent("MVMakeraction_change_theme"));
        });
        cancel();
    }

    private static void cancel() {
        MyApplication.createCancelled = true;
        handler.removeCallbacks(waitForStop);
        handler.post(waitForStop);
    }
}
