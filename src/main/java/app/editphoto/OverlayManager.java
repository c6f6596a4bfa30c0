/*
 * Holds in one shared instance the picked frame and effect as indexes into FRAMES and EFFECTS,
 * plus the effect's alpha. getFrameResId and getEffectResId turn an index into the drawable id to
 * show.
 */
package app.editphoto;

import net.garlabex.image.video.R;

/**
 * The frame and the effect shown over the slideshow, and the effect's alpha (0-255). The first
 * entry of each list is none (-1).
 */
public class OverlayManager {
    public static final int[] FRAMES = {-1, R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
    public static final int[] EFFECTS = {-1, R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3};
    private static final OverlayManager instance = new OverlayManager();
    /**
     * Volatile, so a value set on one thread is read fresh on any other.
     */
    private volatile int frameIndex;
    private volatile int effectIndex;
    /**
     * Starts fully opaque, while frame and effect start at index 0, which is none.
     */
    private volatile int effectAlpha = 255;

    public static OverlayManager getInstance() {
        return instance;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    public int getEffectAlpha() {
        return effectAlpha;
    }

    public void setEffectAlpha(int effectAlpha) {
        this.effectAlpha = effectAlpha;
    }

    /**
     * Gives -1 at index 0, so a caller must check for -1 before loading a drawable. The index must
     * lie in 0..3, and setFrameIndex does not check it.
     */
    public int getFrameResId() {
        return FRAMES[frameIndex];
    }

    public int getEffectResId() {
        return EFFECTS[effectIndex];
    }
}
