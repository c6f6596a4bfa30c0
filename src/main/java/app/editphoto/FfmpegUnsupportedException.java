package app.editphoto;

/**
 * The ffmpeg binary cannot start on this device.
 */
public class FfmpegUnsupportedException extends FfmpegException {

    public FfmpegUnsupportedException(String message) {
        super(message);
    }
}
