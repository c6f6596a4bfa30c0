package app.editphoto;

/**
 * A command was handed to FfmpegRunner while another one still runs.
 */
public class FfmpegBusyException extends Exception {

    public FfmpegBusyException() {
        super("ffmpeg is already running a command");
    }
}
