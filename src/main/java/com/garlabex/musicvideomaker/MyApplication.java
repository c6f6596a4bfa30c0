/*
 * Sets up the process-wide application object: it installs multidex before anything else runs,
 * stores itself as a static singleton in onCreate, initializes AppConfig and asks FfmpegRunner to
 * load its binary, logging any failure. It also holds mutable state shared across screens: the
 * output video size, cancel and auto-start flags, selection indices, and the ProgressListener that
 * the progress screen registers while it is shown.
 */
package com.garlabex.musicvideomaker;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.editphoto.AppConfig;
import app.editphoto.FfmpegException;
import app.editphoto.BinaryLoadCallback;
import app.editphoto.FfmpegRunner;
import app.editphoto.ProgressListener;

public class MyApplication extends Application {

    public static final boolean DEBUG = false;

    /**
     * Default output size is 1280x720; these are static, so one value is shared by the whole
     * process.
     */
    public static int videoHeight = 720;
    public static int videoWidth = 1280;

    public boolean isReady = false;

    /**
     * ProgressActivity sets this to false when creation starts and true when it stops, writing the
     * same value to PrefsUtil each time.
     */
    public static boolean createCancelled;
    /**
     * When true, ProgressActivity.setupContent does not start creation, which then begins only on
     * the change-theme broadcast.
     */
    public static boolean skipAutoStart;

    /**
     * Starts at Integer.MAX_VALUE so any real index compares smaller, and -1 lies outside every
     * valid list index.
     */
    public int minIndex = Integer.MAX_VALUE;
    public int selectedIndex = -1;

    private String currentPath = "";

    private ProgressListener progressListener;

    private static MyApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * loadBinary may throw FfmpegException, which is passed up to initFfmpegQuietly; the callback
     * only logs failures and messages under the "ffmpeg" tag.
     */
    private void initFfmpeg() throws FfmpegException {
        FfmpegRunner.getInstance(this).loadBinary(new BinaryLoadCallback() {
            @Override
            public void onStart() {

            }

            public void onFailure(String message) {
                Log.e("ffmpeg", message);
            }

            @Override
            public void onSuccess() {

            }

            public void onMessage(String message) {
                Log.e("ffmpeg", message);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Swallows the exception so a failed binary load does not abort application startup.
     */
    private void initFfmpegQuietly() {
        try {
            initFfmpeg();
        } catch (FfmpegException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time onCreate runs.
        MultiDex.install(base);
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so any code reached from the following calls sees a non-null instance.
        instance = this;
        AppConfig.init(this);
        initFfmpegQuietly();
    }

    /**
     * ProgressActivity passes itself here on each resume and null in onDestroy.
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
