package app.editphoto;

/**
 * Hears how making a video goes; MyApplication holds the one the progress screen registers.
 */
public interface ProgressListener {

    void onFileReady(String path);

    void onProgress(float percent);

    void onMergeProgress(float percent);
}
