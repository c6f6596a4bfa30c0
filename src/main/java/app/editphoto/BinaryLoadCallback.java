package app.editphoto;

/**
 * Hears how an ffmpeg job goes, on the main thread: onStart, then onSuccess or onFailure (or
 * onCancel for a job stopped by FfmpegRunner.killRunningProcesses), then onFinish. Each method
 * does nothing unless overridden.
 */
public abstract class BinaryLoadCallback {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onCancel() {
    }

    public void onFinish() {
    }
}
