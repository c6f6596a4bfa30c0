package app.editphoto;

/**
 * The slideshow's transition theme, and what the video lays over the frames: the overlay is the
 * frame and the background the effect chosen in the preview (OverlayManager).
 */
public class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();
    private volatile VideoTheme theme = VideoTheme.FADE;

    public static ThemeManager getInstance() {
        return instance;
    }

    public VideoTheme getTheme(int index) {
        return VideoTheme.values()[index];
    }

    public VideoTheme getSelectedTheme() {
        return theme;
    }

    public void setTheme(VideoTheme theme) {
        this.theme = theme;
    }

    public int getThemeIndex() {
        return theme.ordinal();
    }

    public void setThemeIndex(int index) {
        theme = getTheme(index);
    }

    public boolean hasOverlay() {
        return getOverlayResId() != -1;
    }

    public boolean hasBackground() {
        return getBackgroundResId() != -1;
    }

    public int getOverlayResId() {
        return OverlayManager.getInstance().getFrameResId();
    }

    public int getBackgroundResId() {
        return OverlayManager.getInstance().getEffectResId();
    }
}
