package app.editphoto;

import com.garlabex.musicvideomaker.fragment.FrameFragment;

/**
 * What waits for the slideshow's frame creation to stop: the Listener of VideoCreator.stop and the
 * Callback of VideoCreator.restart. Each runs once; setting null drops the one waiting.
 */
public class FrameCallbackHolder {
    private static FrameFragment.Listener listener;
    private static FrameFragment.Callback callback;

    public static void setCallback(FrameFragment.Listener stopListener) {
        listener = stopListener;
    }

    public static void setCallback(FrameFragment.Callback restart) {
        callback = restart;
    }

    /**
     * The creation has stopped: runs and drops what waited for it, the stop's listener first.
     */
    static void onStopped() {
        FrameFragment.Listener stopListener = listener;
        FrameFragment.Callback restart = callback;
        listener = null;
        callback = null;
        if (stopListener != null) {
            stopListener.onStopped();
        }
        if (restart != null) {
            restart.onStopped();
        }
    }
}
