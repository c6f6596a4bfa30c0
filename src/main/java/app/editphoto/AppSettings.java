package app.editphoto;

/**
 * The seconds each photo lasts in the slideshow (3 to 8): chosen in the time tab, read by the
 * preview as transition time and time option and by the encoder as frame duration.
 */
public class AppSettings {
    private static final float DEFAULT_SECONDS = 3f;
    private static final AppSettings instance = new AppSettings();
    private volatile float seconds = DEFAULT_SECONDS;

    public static AppSettings getInstance() {
        return instance;
    }

    public float getTransitionTime() {
        return seconds;
    }

    public float getFrameDuration() {
        return seconds;
    }

    public int getTimeOption() {
        return Math.round(seconds);
    }

    public void setTransitionTime(float seconds) {
        this.seconds = seconds;
    }

    public void reset() {
        seconds = DEFAULT_SECONDS;
    }
}
