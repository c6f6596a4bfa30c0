/*
 * onStartCommand stores the theme and either starts the one worker thread or, when a worker is
 * already running, only flags it to begin again. The static flags are read and written across the
 * main thread and the worker, which is why they are volatile. The worker keeps two fitted photos,
 * from and to, and loads the next one at each gap boundary. It draws every frame into one reused
 * bitmap and then compresses it to a numbered JPEG. An IOException is turned into broadcasts, and
 * the finally block clears isRunning and stops the service however the worker ends.
 */
package com.garlabex.musicvideomaker.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.garlabex.musicvideomaker.MyApplication;
import com.garlabex.musicvideomaker.model.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.editphoto.CreatedImageStore;
import app.editphoto.LogUtil;
import app.editphoto.ProgressListener;
import app.editphoto.SelectedImageStore;
import app.editphoto.VideoLoader;
import app.editphoto.VideoTheme;

/**
 * Renders the slideshow's frames on a worker thread: 50 for each two neighbouring photos of
 * SelectedImageStore, at MyApplication.videoWidth x videoHeight, the first half holding the photo
 * and the second half the theme's transition to the next one. Each frame's path goes into
 * CreatedImageStore as soon as it is written, and the share done goes to MyApplication's progress
 * listener; imagesCreated tells CreateVideoService they are all there. A start while it runs
 * begins again from the first frame over the current photos, with its theme. It stops once
 * MyApplication.createCancelled is set.
 */
public class ImageCreatorService extends Service {

    /**
     * drawTransition gets t = max(0, step - 24) / 25, so t stays 0 for steps 0 to 24 and rises
     * from 1/25 to 1 over steps 25 to 49.
     */
    public static final int FRAMES_PER_GAP = 50;
    public static volatile boolean isRunning;
    public static volatile boolean imagesCreated;
    /**
     * The loop checks this before each frame, and its condition also keeps the loop going past the
     * last frame, so a restart raised just as the run ends is not lost.
     */
    private static volatile boolean restarted;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * This is written on the main thread and read by the worker in drawTransition, so a new
     * start's theme applies from the next frame drawn.
     */
    private volatile VideoTheme theme;

    /**
     * Runs on the main thread, so imagesCreated is false before a CreateVideoService started
     * after this one looks at it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // VideoTheme.valueOf throws if the extra is missing or names no theme.
        theme = VideoTheme.valueOf(intent.getStringExtra("selected_theme"));
        // A start while running spawns no second thread; it only raises restarted, so the running
        // worker reloads the photos and starts over.
        restarted = isRunning;
        if (!isRunning) {
            isRunning = true;
            imagesCreated = false;
            new Thread(this::createImages).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createImages() {
        int width = MyApplication.videoWidth;
        int height = MyApplication.videoHeight;
        // Takes a copy, so changes to the store during rendering do not alter the count the loop
        // bound uses; a restart takes a fresh copy.
        List<ImageItem> images = new ArrayList<>(SelectedImageStore.getInstance().getImages());
        File dir = new File(VideoLoader.getWorkDir());
        try {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            Bitmap from = null;
            // This is loaded first so that step 0 shifts it into from. With fewer than two photos
            // the bound (size - 1) * 50 is 0 or negative, so no frame is written, yet
            // imagesCreated is still set.
            Bitmap to = images.isEmpty() ? null : load(images.get(0).path, width, height);
            // For example, 3 photos give (3 - 1) * 50 = 100 frames, i = 0 to 99.
            for (int i = 0; (i < (images.size() - 1) * FRAMES_PER_GAP || restarted) && !MyApplication.createCancelled; i++) {
                if (restarted) {
                    restarted = false;
                    images = new ArrayList<>(SelectedImageStore.getInstance().getImages());
                    // i is set to 0 inside the body, so this same pass renders frame 0; the store
                    // reset drops the paths of the abandoned run, and the files are rewritten
                    // under the same names.
                    to = load(images.get(0).path, width, height);
                    CreatedImageStore.getInstance().reset();
                    i = 0;
                }
                // For example, i = 137 is step 37 of gap 2: from is photo 2, to is photo 3, and t
                // = (37 - 24) / 25 = 0.52.
                int step = i % FRAMES_PER_GAP;
                if (step == 0) {
                    from = to;
                    to = load(images.get(i / FRAMES_PER_GAP + 1).path, width, height);
                }
                drawTransition(canvas, from, to, Math.max(0, step - 24) / 25f, width, height);
                // Frames are named by index in the work dir, image_0.jpg up to image_(n-1).jpg.
                File file = new File(dir, "image_" + i + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    // A false return from compress is raised as an IOException, so it goes to the
                    // same catch as a file that cannot be opened.
                    if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        throw new IOException("cannot write " + file);
                    }
                }
                // The stream is already closed here, so each path added points to a complete file.
                CreatedImageStore.getInstance().getImagePaths().add(file.getPath());
                // With 3 photos, frame i = 49 gives 50 * 100 / 100 = 50 percent. The value is
                // computed before the post, so the lambda captures this frame's number.
                int percent = (i + 1) * 100 / ((images.size() - 1) * FRAMES_PER_GAP);
                // The listener is looked up when the post runs on the main thread, so a listener
                // set or cleared in the meantime is respected.
                new Handler(Looper.getMainLooper()).post(() -> {
                    ProgressListener progressListener = MyApplication.getInstance().getProgressListener();
                    if (progressListener != null) progressListener.onProgress(percent);
                });
            }
            // Only a loop that ended without cancellation reports the frames as ready; a cancelled
            // run leaves the flag false from onStartCommand.
            imagesCreated = !MyApplication.createCancelled;
        } catch (IOException e) {
            LogUtil.log("frames not created: " + e);
            // The low-space test uses one frame's raw size: at 1280 x 720 that is 4 * 1280 * 720 =
            // 3,686,400 bytes.
            if (dir.getUsableSpace() < 4L * width * height) {
                sendBroadcast(new Intent("MVMakeraction_not_enough_space_storage"));
            } else {
                sendBroadcast(new Intent("MVMakeraction_create_image_failed_v2"));
                sendBroadcast(new Intent("MVMakeraction_faild_create_video"));
            }
        } finally {
            // This is cleared before stopSelf, so the next start spawns a fresh worker.
            isRunning = false;
            stopSelf();
        }
    }

    /**
     * Draws from, then over it to as far as the transition has come (0 to 1).
     */
    private void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float t, int width, int height) {
        // The canvas is reused for every frame, so the translate, scale and clip below must be
        // undone by restore before the next frame.
        canvas.save();
        if (theme == VideoTheme.SLIDE_LEFT) {
            // Slide themes move from out and bring to in from the opposite edge: at t = 0.5 and
            // width 1280, from is drawn at x = -640 and to at x = 640.
            canvas.drawBitmap(from, -t * width, 0, paint);
            canvas.translate(width - t * width, 0);
        } else if (theme == VideoTheme.SLIDE_UP) {
            canvas.drawBitmap(from, 0, -t * height, paint);
            canvas.translate(0, height - t * height);
        } else {
            canvas.drawBitmap(from, 0, 0, paint);
        }
        // This works on a copy, so the fade's alpha never reaches the shared paint that load and
        // the next frames use.
        Paint toPaint = new Paint(paint);
        if (theme == VideoTheme.FADE) {
            toPaint.setAlpha(Math.round(255 * t));
        } else if (theme == VideoTheme.ZOOM_IN) {
            // The photo grows from nothing at t = 0 to full size at t = 1, about the centre.
            canvas.scale(t, t, width / 2f, height / 2f);
        } else if (theme == VideoTheme.CIRCLE_OPEN) {
            Path circle = new Path();
            // The radius goes up to half the diagonal, so at t = 1 the circle reaches the corners
            // and to covers the frame.
            circle.addCircle(width / 2f, height / 2f, t * (float) Math.hypot(width, height) / 2, Path.Direction.CW);
            canvas.clipPath(circle);
        } else if (theme == VideoTheme.WIPE_RIGHT) {
            canvas.clipRect(0, 0, t * width, height);
        }
        canvas.drawBitmap(to, 0, 0, toPaint);
        canvas.restore();
    }

    /**
     * The photo fitted whole into width x height, centred on black.
     */
    private Bitmap load(String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the smaller of the two integer ratios, so the decoded photo stays at
        // least frame-sized in both directions. For example, a 4000 x 3000 photo for a 1280 x 720
        // frame gives min(3, 4) = 3, and decodes to 1333 x 1000. Smaller photos or failed bounds
        // give 0 or less, which becomes 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        if (photo == null) {
            throw new IOException("cannot read " + path);
        }
        Bitmap fitted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fitted);
        canvas.drawColor(Color.BLACK);
        // The smaller ratio fits the whole photo inside the frame. For example, 1333 x 1000 into
        // 1280 x 720 gives min(0.96, 0.72) = 0.72, so the photo is drawn at 960 x 720 and offset
        // 160 px from the left.
        float scale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
        canvas.translate((width - photo.getWidth() * scale) / 2, (height - photo.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(photo, 0, 0, paint);
        // Only the fitted copy is kept, so the decoded photo's pixels are freed at once.
        photo.recycle();
        return fitted;
    }
}
