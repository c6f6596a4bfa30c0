package app.editphoto;

/**
 * Hears how a command run by FfmpegRunner.execute goes: each output line, then the whole output
 * when it ends.
 */
public abstract class FfmpegCallback extends BinaryLoadCallback {

    public void onProgress(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String output) {
    }
}
