/*
 * Builds an MP4 slideshow from images that ImageCreatorService has already rendered, optionally
 * adding the theme's background and overlay pictures and a looped music track, by running ffmpeg
 * jobs from the IntentService worker thread. onHandleIntent prepares the work directory, output
 * path and notification, then createVideo computes the length, starts the audio join in
 * prepareAudio, waits for the audio and the images, writes the video.txt concat list, picks one of
 * six encode commands and runs it. Both ffmpeg jobs share one callback in runFfmpeg, where the
 * audioConverting field decides whether a result belongs to the audio join or the final encode. A
 * cancel flag kept through PrefsUtil is shared by every phase and is checked at each wait, before
 * the encode and on every ffmpeg callback. On success the video is saved, recorded in
 * VideoDatabase and announced by broadcast.
 */
package com.garlabex.musicvideomaker.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.garlabex.musicvideomaker.MyApplication;
import com.garlabex.musicvideomaker.model.VideoItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garlabex.image.video.R;

import app.editphoto.FfmpegCallback;
import app.editphoto.FfmpegRunner;
import app.editphoto.VideoCreator;
import app.editphoto.PrefsUtil;
import app.editphoto.VideoDatabase;
import app.editphoto.BitmapUtil;
import app.editphoto.BinaryLoadCallback;
import app.editphoto.VideoLoader;
import app.editphoto.ProgressListener;
import app.editphoto.FfmpegBusyException;
import app.editphoto.FileUtil;
import app.editphoto.FfmpegUnsupportedException;
import app.editphoto.FfmpegOutputParser;
import app.editphoto.ThemeManager;
import app.editphoto.LogUtil;
import app.editphoto.CreatedImageStore;
import app.editphoto.MusicStore;
import app.editphoto.MediaScanner;
import app.editphoto.SelectedImageStore;
import app.editphoto.AppSettings;

public class CreateVideoService extends IntentService {

    /**
     * Shared by the progress notifications in runFfmpeg and by cancelNotification, so both act on
     * the same notification.
     */
    public static final int NOTIFICATION_ID = 1001;
    private static final int MAX_ATTEMPTS = 9;
    private static final Integer DEFAULT_VALUE = 1;
    private static final String CHANNEL_NAME = "create_notification";
    private static final String CHANNEL_DESCRIPTION = "create_description";
    private static final String FORMAT_TAG = "Format";
    /**
     * On Android O and later the builder must name a channel that exists; onHandleIntent creates
     * it under this id.
     */
    private String channelId = "chanel_id_create";
    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;
    /**
     * Set once per job in onHandleIntent; it is used as the saved video's name and as the base of
     * outputPath.
     */
    private String fileName = null;
    /**
     * The encode writes here, and stopCreating and onFailure delete this file so a partial video
     * is not left behind.
     */
    private String outputPath = null;
    private FfmpegRunner ffmpegHandler;
    private String workDir = null;
    /**
     * Slideshow length in seconds; it drives the audio loop count, the -t limit of the encode, the
     * saved duration and every progress percentage.
     */
    private float duration;
    /**
     * True only while the audio join runs; the shared ffmpeg callback uses it to route results and
     * to keep that job off the progress bar.
     */
    private boolean audioConverting = false;
    /**
     * Written from the ffmpeg callback and read by the spin loop in createVideo; volatile makes
     * that write visible to the loop.
     */
    private volatile boolean audioDone = false;
    private File audioListFile;
    private File audioFile;
    /**
     * Only raises the stored cancel flag; the actual stopping happens when a wait loop, the
     * pre-encode check or an ffmpeg callback next reads it.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "MVMakeraction_cancel_create_video":
                    PrefsUtil.setCancelled(getApplicationContext(), true);
                    break;
            }
        }
    };

    /**
     * Matches ffmpeg's progress field, e.g. "time=00:01:05.40", from which parseProgress reads
     * hours, minutes and seconds.
     */
    private String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Last percent parsed, returned for progress lines with no time field so the bar does not fall
     * back to zero.
     */
    private int lastProgress = 0;

    /**
     * The system creates services through a public no-argument constructor; this one names the
     * IntentService worker thread after the class.
     */
    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }

    public CreateVideoService(String name) {
        super(name);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration at the start of onHandleIntent; the receiver stays
        // registered until here.
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, so the whole pipeline, including the busy waits in
     * createVideo, blocks only that thread; the intent's contents are not read.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        registerReceiver(cancelReceiver, new IntentFilter("MVMakeraction_cancel_create_video"));

        // The same runner instance executes both the audio join and the final encode.
        ffmpegHandler = FfmpegRunner.getInstance(getApplicationContext());

        //create out put file

        workDir = VideoLoader.getWorkDir();
        // The work directory must exist before audio.txt, video.txt and audio.mp3 are written into
        // it.
        File theDir1 = new File(workDir);
        if (!theDir1.exists()) theDir1.mkdirs();

        fileName = VideoLoader.newFileName();
        // For example a generated name "abc" gives <output dir>/abc.mp4.
        outputPath = VideoLoader.getOutputDir() + File.separator + fileName + ".mp4";

        //create notification
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; low importance and no vibration keep
        // the frequent progress updates quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, CHANNEL_NAME, importance);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // This builder is kept in a field and reused by onProgress for every progress update.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setContentTitle(getString(R.string.creatting_video)).setContentText(getString(R.string.making_process)).setSmallIcon(R.drawable.ic_export_progress);
        } else {
            notificationBuilder.setContentTitle(getString(R.string.creatting_video)).setContentText(getString(R.string.making_process)).setSmallIcon(R.mipmap.ic_launcher);
        }
        // The built notification is not posted here; the first one appears from onProgress during
        // the encode.
        notificationBuilder.build();

        createVideo();
    }

    /**
     * Cleanup for a cancelled job: kills any ffmpeg process, deletes the partial output, passes
     * its path to MediaScanner after deletion and ends the service.
     */
    private void stopCreating() {
        if (ffmpegHandler != null) {
            ffmpegHandler.killRunningProcesses();
        }
        if (outputPath != null) {
            File outputFile = new File(outputPath);
            if (outputFile.exists()) {
                outputFile.delete();

                MediaScanner.scanFile(getApplicationContext(), outputPath);
            }
        }

        stopSelf();
    }

    private void cancelFfmpegTask() {
        try {
            ffmpegHandler.loadBinary(new BinaryLoadCallback() {
                @Override
                public void onFailure() {
                }
            });

        } catch (FfmpegUnsupportedException e) {
        }
        try {
            ffmpegHandler.loadBinary(new BinaryLoadCallback() {
            });
        } catch (FfmpegUnsupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With at least one music track, writes audio.txt and starts an asynchronous ffmpeg join into
     * audio.mp3, returning at once; onSuccess later sets audioDone. With no music it marks the
     * audio done immediately so the wait in createVideo passes straight through.
     */
    private void prepareAudio() {

        if (MusicStore.getInstance().getCount() >= 1) {
            audioListFile = new File(workDir + "/audio.txt");
            audioFile = new File(workDir + "/audio.mp3");

            // Both files are removed first because appendAudioEntry appends, and lines from a
            // previous run would otherwise stay in the list.
            audioFile.delete();
            audioListFile.delete();

            int index = 0;
            while (true) {
                // Only the first selected track is repeated; further tracks in MusicList are not
                // written to the list. A quote in the path is written as '\'' so the list reads it.
                appendAudioEntry(String.format("file '%s'", MusicStore.getInstance().get(0).path.replace("'", "'\\''")));
                // Each pass appends the first track again, then stops once index copies cover the
                // slideshow. The track duration is in milliseconds and is compared against
                // duration times 1000. For a 10 s slideshow and a 4000 ms track, index reaches 3
                // (12000 ms) and four entries are written. The joined audio then runs past the
                // video and is cut by -t in the encode. A track of unknown length (0 in the media
                // store) is written once.
                float currentDuration = MusicStore.getInstance().get(0).duration * index;
                if (duration * 1000 <= currentDuration || MusicStore.getInstance().get(0).duration <= 0) {
                    break;
                }
                index++;
            }

            // Concat joins the repeated entries and encodes them to MP3, so a track of any format
            // fits audio.mp3; -safe 0 lets the list hold absolute paths.
            String[] command = {
                    "-f",
                    "concat",
                    "-safe",
                    "0",
                    "-i",
                    audioListFile.getAbsolutePath(),
                    "-c:a",
                    "libmp3lame",
                    "-preset",
                    "ultrafast",
                    "-ac","2",
                    audioFile.getAbsolutePath()
            };

            // Must be set before runFfmpeg so every callback of this job takes the audio branch.
            audioConverting = true;
            runFfmpeg(command);
        } else {
            // No music: nothing to join, so the wait for audio is released immediately.
            audioConverting = false;
            audioDone = true;
        }

    }
    /**
     * Runs the rest of the pipeline on the worker thread and ends either by starting the final
     * encode or by calling stopCreating when the cancel flag is set.
     */
    private void createVideo() {

        // The first image has no gap before it, so the length is frame duration times gaps: with 3
        // s per image and 5 images, 3 × 4 = 12 s.
        duration = AppSettings.getInstance().getFrameDuration() * (SelectedImageStore.getInstance().getCount() - 1.0F);

        prepareAudio();

        LogUtil.log("xxx wait create audio file");
        // Spins on this worker thread until the audio job's onSuccess sets audioDone or the cancel
        // flag is raised, which a failed or refused ffmpeg job does too. Only then is audio.mp3
        // complete for the encode.
        while (!(PrefsUtil.isCancelled(getApplicationContext()) || audioDone)){
        }
        // Second wait: the list below reads the paths in CreatedImageStore, so it waits until
        // ImageCreatorService.imagesCreated is true or the cancel flag is raised.
        LogUtil.log("xxx wait image created");
        while (!(PrefsUtil.isCancelled(getApplicationContext()) || ImageCreatorService.imagesCreated)){
        }
        LogUtil.log("xxx image created");

        // Deleted first because appendVideoEntry appends to this same file, so the list then holds
        // only this run's images.
        File listFile = new File(workDir + "/video.txt");

        if (listFile.exists()) {
            listFile.delete();
        }
        // One concat entry per created image, in store order, so the frames play in that order.
        for (int i = 0; i < CreatedImageStore.getInstance().getCount(); i++) {
            appendVideoEntry(String.format("file '%s'", CreatedImageStore.getInstance().getImagePaths().get(i)));
        }
        // Six command variants follow: background and overlay, only one of them, or neither, each
        // with or without audio. The encode is started only after the branch and the cancel check
        // below.
        String[] command = null;
        if (ThemeManager.getInstance().hasBackground() && (ThemeManager.getInstance().hasOverlay())) {
            // Each helper writes its PNG only when the file is missing, so an image already on
            // disk is reused.
            createBackgroundBitmap();
            createOverlayBitmap();
            boolean addAudio = MusicStore.getInstance().getCount() >= 1;
            if (addAudio) {

                // Input rate for the image list so each gap's frames last one frame duration: for
                // example 30 frames per gap at 3 s per image gives 10 frames per second; the later
                // -r 50 sets the output rate.
                float frameRate = ImageCreatorService.FRAMES_PER_GAP / AppSettings.getInstance().getFrameDuration();

                // The first unlabeled overlay puts frameFile over the slides and the second puts
                // effectFile over that result, both at 0:0; -t cuts the looped audio to the
                // slideshow length.
                command = new String[]{
                        "-r",
                        String.valueOf(frameRate),
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        listFile.getAbsolutePath(),
                        "-i",
                        VideoCreator.frameFile.getAbsolutePath(),
                        "-i",
                        VideoCreator.effectFile.getAbsolutePath(),
                        "-i",
                        audioFile.getAbsolutePath(),
                        "-filter_complex",
                        "overlay= 0:0,overlay= 0:0",
                        "-strict",
                        "experimental",
                        "-r",
                        "50",
                        "-t",
                        String.valueOf(duration),
                        "-c:v",
                        "libx264",
                        "-preset",
                        "ultrafast",
                        "-pix_fmt",
                        "yuv420p",
                        "-ac","2",
                        outputPath
                };
            } else {
                float frameRate = ImageCreatorService.FRAMES_PER_GAP / AppSettings.getInstance().getFrameDuration();

                command = new String[]{
                        "-r",
                        String.valueOf(frameRate),
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        listFile.getAbsolutePath(),
                        "-i",
                        VideoCreator.frameFile.getAbsolutePath(),
                        "-i",
                        VideoCreator.effectFile.getAbsolutePath(),
                        "-filter_complex",
                        "overlay= 0:0,overlay= 0:0",
                        "-strict",
                        "experimental",
                        "-r",
                        "50",
                        "-t",
                        String.valueOf(duration),
                        "-c:v",
                        "libx264",
                        "-preset",
                        "ultrafast",
                        "-pix_fmt",
                        "yuv420p",
                        "-ac","2",
                        outputPath
                };

            }

        } else if (ThemeManager.getInstance().hasBackground() || ThemeManager.getInstance().hasOverlay()) {
            // Only one theme picture exists here, so only the matching PNG is written.
            if (ThemeManager.getInstance().hasBackground()) {
                createBackgroundBitmap();
            } else {
                createOverlayBitmap();
            }
            // With a background the background PNG in effectFile is laid over the slides;
            // otherwise the overlay PNG in frameFile is.
            String bitmapPath = (ThemeManager.getInstance().hasBackground()) ? VideoCreator.effectFile.getAbsolutePath() : VideoCreator.frameFile.getAbsolutePath();

            boolean addAudio = MusicStore.getInstance().getCount() >= 1;
            if (addAudio) {

                float frameRate = ImageCreatorService.FRAMES_PER_GAP / AppSettings.getInstance().getFrameDuration();

                command = new String[]{
                        "-r",
                        String.valueOf(frameRate),
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        listFile.getAbsolutePath(),
                        "-i",
                        bitmapPath,
                        "-i",
                        audioFile.getAbsolutePath(),
                        "-filter_complex",
                        "overlay= 0:0",
                        "-strict",
                        "experimental",
                        "-r",
                        "50",
                        "-t",
                        String.valueOf(duration),
                        "-c:v",
                        "libx264",
                        "-preset",
                        "ultrafast",
                        "-pix_fmt",
                        "yuv420p",
                        "-ac","2",
                        outputPath
                };
            } else {
                float frameRate = ImageCreatorService.FRAMES_PER_GAP / AppSettings.getInstance().getFrameDuration();

                command = new String[]{
                        "-r",
                        String.valueOf(frameRate),
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        listFile.getAbsolutePath(),
                        "-i",
                        bitmapPath,
                        "-filter_complex",
                        "overlay= 0:0",
                        "-strict",
                        "experimental",
                        "-r",
                        "50",
                        "-t",
                        String.valueOf(duration),
                        "-c:v",
                        "libx264",
                        "-preset",
                        "ultrafast",
                        "-pix_fmt",
                        "yuv420p",
                        "-ac", "2",
                        outputPath
                };

            }

        } else {
            // No theme pictures: the slides come only from the concat list, with the audio file
            // added when music is selected.
            boolean addAudio = MusicStore.getInstance().getCount() >= 1;
            if (addAudio) {

                float frameRate = ImageCreatorService.FRAMES_PER_GAP / AppSettings.getInstance().getFrameDuration();

                command = new String[]{
                        "-r",
                        String.valueOf(frameRate),
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        listFile.getAbsolutePath(),
                        "-i",
                        audioFile.getAbsolutePath(),
                        "-strict",
                        "experimental",
                        "-r",
                        "50",
                        "-t",
                        String.valueOf(duration),
                        "-c:v",
                        "libx264",
                        "-preset",
                        "ultrafast",
                        "-pix_fmt",
                        "yuv420p",
                        "-ac","2",
                        outputPath
                };
            } else {

                float frameRate = ImageCreatorService.FRAMES_PER_GAP / AppSettings.getInstance().getFrameDuration();
                command = new String[]{
                        "-r",
                        String.valueOf(frameRate),
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        listFile.getAbsolutePath(),
                        "-strict",
                        "experimental",
                        "-r",
                        "50",
                        "-t",
                        String.valueOf(duration),
                        "-c:v",
                        "libx264",
                        "-preset",
                        "ultrafast",
                        "-pix_fmt",
                        "yuv420p",
                        "-ac","2",
                        outputPath
                };
            }
        }
        System.gc();
        // The cancel flag may have been raised during either wait, for example by a failed audio
        // job, so it is checked once more and no encode starts after a cancel.
        if (PrefsUtil.isCancelled(getApplicationContext())) {
            LogUtil.log("stop service 111");
            stopCreating();
        } else {
            LogUtil.log("xxx execute create video");
            runFfmpeg(command);
        }
    }

    /**
     * Appends one line to workDir/video.txt, creating the directory and file when missing; the
     * file is opened in append mode on each call, so callers must delete it first to start a new
     * list. An IOException is printed and that line is lost.
     */
    public void appendVideoEntry(String text) {

        String dir = workDir;
        File directory = new File(dir);
        if (!directory.exists())
            directory.mkdirs();

        // The name must match listFile in createVideo, which deletes and then passes this same
        // file to ffmpeg.
        File path = new File(dir + "/video.txt");

        Log.d("FFMPEG", "File append " + text);
        if (!path.exists()) {
            try {
                path.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter output = new BufferedWriter(new FileWriter(path, true));
            output.append(text);
            output.newLine();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // text file for audio ffmpeg execution
    public void appendAudioEntry(String text) {

        String dir = workDir;
        File directory = new File(dir);
        if (!directory.exists())
            directory.mkdirs();

        // Must match audioListFile in prepareAudio, which deletes this file before the loop and
        // hands it to the concat job.
        File path = new File(dir + "/audio.txt");

        if (!path.exists()) {
            try {
                path.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter output = new BufferedWriter(new FileWriter(path, true));
            output.append(text);
            output.newLine();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the theme's background resource, scales it to MyApplication.videoWidth × videoHeight
     * when the size differs, and writes it as PNG to VideoCreator.effectFile. Nothing happens if
     * the file already exists. If decoding returns null, the size check throws, and that exception
     * is caught here and printed, so the file is not written.
     */
    private void createBackgroundBitmap() {
        if (!VideoCreator.effectFile.exists()) {
            try {
                LogUtil.log("xxx 111111111 create bitmap");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance().getBackgroundResId());

                //resize
                if (bitmap.getWidth() != MyApplication.videoWidth || bitmap.getHeight() != MyApplication.videoHeight) {
                    bitmap = BitmapUtil.resize(bitmap, MyApplication.videoWidth, MyApplication.videoHeight);
                }
                FileOutputStream out = new FileOutputStream(VideoCreator.effectFile);

                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                bitmap.recycle();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static so any component with a Context can remove the progress notification without a
     * service instance.
     */
    public static void cancelNotification(Context ctx) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as the progress notification in runFfmpeg.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * One callback serves both the audio join and the final encode, and audioConverting tells them
     * apart. A failed job, or one a busy runner refuses, raises the cancel flag, which ends the
     * waits in createVideo, and is broadcast as a failure.
     */
    private void runFfmpeg(String[] command) {
        try {
            ffmpegHandler.execute(command, new FfmpegCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String message) {

                    // Checked on every progress message, so a cancel during the encode removes the
                    // notification, kills ffmpeg and deletes the partial output.
                    if (PrefsUtil.isCancelled(getApplicationContext())) {
                        notificationManager.cancel(NOTIFICATION_ID);

                        ffmpegHandler.killRunningProcesses();
                        stopCreating();
                    } else {
                        // Only the final encode moves the bar; messages from the audio join are
                        // ignored here.
                        if (!audioConverting) {
                            int progress = parseProgress(message);
                            // The bar starts at 25 and the encode fills the remaining 75: 40 %
                            // parsed gives 25 + 30 = 55.
                            int total = 25;
                            total = total + (int) (progress * 75.0F / 100.0F);
                            notificationBuilder.setProgress(100, total, false);
                            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                        }
                    }
                }

                @Override
                public void onSuccess(String message) {
                    LogUtil.log("ffmpeg onSuccess: " + message);

                    // A cancel that arrives just as a job succeeds still discards the output
                    // through stopCreating.
                    if (PrefsUtil.isCancelled(getApplicationContext())) {
                        stopCreating();
                    } else {
                        if (audioConverting) {
                            // Cleared before audioDone is set, so the final encode's callbacks
                            // take the video branch.
                            audioConverting = false;
                            // Releases the first wait in createVideo, which then goes on to the
                            // encode.
                            audioDone = true;

                            // Registers audio.mp3 in the media store with its path, MIME type and
                            // measured duration, then asks for a media scan of it.
                            ContentValues content = new ContentValues();
                            content.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
                            content.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
                            content.put(MediaStore.MediaColumns.DURATION, FileUtil.getDuration(audioFile.getAbsolutePath()));
                            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath()), content);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + audioFile.getAbsolutePath())));

                        } else {
                            LogUtil.log("xxx create successssssssss");
                            // The format is the second word when findFormat returns exactly two
                            // space-separated words, so "a b" gives "b"; any other result gives
                            // "unknown".
                            String format = "";
                            String mess = FfmpegOutputParser.findFormat(message);
                            if (!TextUtils.isEmpty(mess)) {
                                if (mess.split(" ").length == 2)
                                    format = mess.split(" ")[1];
                            }
                            if (TextUtils.isEmpty(format)) format = "unknown";
                            // Duration is passed in milliseconds: 12 s becomes 12000.
                            VideoLoader.saveVideo(getApplicationContext(), outputPath, fileName, format, (long) (duration * 1000f));

                            // Records path, name, thumbnail, file size in bytes and the current
                            // time as the creation time.
                            VideoItem videoInfo = new VideoItem(outputPath, fileName,
                                    VideoLoader.getThumbnail(outputPath), new File(outputPath).length(), System.currentTimeMillis());
                            videoInfo.format = format;
                            VideoDatabase.getInstance(getApplicationContext()).addVideo(videoInfo);

                            cancelNotification(getApplicationContext());

                            // Listeners receive the finished file's path under the extra
                            // "File_path".
                            sendBroadcast(new Intent("MVMakerFinish_create").putExtra("File_path", outputPath));
                            stopSelf();
                        }
                    }

                }

                @Override
                public void onFailure(String message) {
                    LogUtil.log("ffmpeg onFailure: " + message);
                    // Any partial output is deleted, and the raised cancel flag ends any wait
                    // still running in createVideo, for example when the audio join fails.
                    File outputFile = new File(outputPath);
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }

                    Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                    PrefsUtil.setCancelled(getApplicationContext(), true);
                    sendBroadcast(new Intent("MVMakeraction_faild_create_video"));
                    stopSelf();
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FfmpegBusyException e) {
            // A busy runner refuses the job; the flag and the failure broadcast match onFailure,
            // but no toast is shown and stopSelf is not called.
            e.printStackTrace();
            PrefsUtil.setCancelled(getApplicationContext(), true);
            sendBroadcast(new Intent("MVMakeraction_faild_create_video"));
        }
    }

    /**
     * Same as createBackgroundBitmap but for the overlay resource, written to
     * VideoCreator.frameFile; an existing file is reused and errors are only printed.
     */
    private void createOverlayBitmap() {
        if (!VideoCreator.frameFile.exists()) {
            try {
                LogUtil.log("xxx 111111111 create bitmap");

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ThemeManager.getInstance().getOverlayResId());
                //resize
                if (bitmap.getWidth() != MyApplication.videoWidth || bitmap.getHeight() != MyApplication.videoHeight) {

                    bitmap = BitmapUtil.resize(bitmap, MyApplication.videoWidth, MyApplication.videoHeight);
                }
                FileOutputStream out = new FileOutputStream(VideoCreator.frameFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                bitmap.recycle();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns seconds encoded into a percent of the slideshow length, e.g. 6 s of 12 s gives 50, and
     * posts it to the main thread for the app-wide ProgressListener, which may be null.
     */
    private void reportProgress(float progress) {
        double percent = progress * 100.0 / duration;
        new Handler(Looper.getMainLooper()).post(() -> {
            ProgressListener progressListener = MyApplication.getInstance().getProgressListener();
            if (progressListener != null) progressListener.onMergeProgress((float) percent);
        });

    }

    /**
     * Returns the percent for the last time match in the message and reports every match; empty
     * text or text without "time=" returns lastProgress. The pattern is compiled on each call.
     */
    private int parseProgress(String text) {

        Pattern pattern = Pattern.compile(timePattern);

        Matcher matcher = pattern.matcher(text);

        int percent = 0;
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("time=")) {
                while (matcher.find()) {
                    String group = matcher.group();
                    String trimStart = group.substring(group.lastIndexOf('=') + 1);
                    String[] timeSplit = trimStart.split(":");
                    // Hours, minutes and seconds become seconds: 00:01:05.40 gives 3600×0 + 60×1 +
                    // 5.4 = 65.4.
                    float progress = Float.valueOf(timeSplit[0]) * 3600 + Float.valueOf(timeSplit[1]) * 60 + Float.valueOf(timeSplit[2]);
                    // With a 12 s slideshow, 6.0 s gives (int)(600 / 12) = 50.
                    percent = (int) (progress * 100 / duration);
                    reportProgress(progress);
                }
                lastProgress = percent;
            } else
                percent = lastProgress;

        } else
            percent = lastProgress;
        return percent;
    }
}
