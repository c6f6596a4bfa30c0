package app.editphoto;

/**
 * The ffmpeg binary cannot be loaded.
 */
public class FfmpegException extends Exception {

    public FfmpegException(String message) {
        super(message);
    }
}
