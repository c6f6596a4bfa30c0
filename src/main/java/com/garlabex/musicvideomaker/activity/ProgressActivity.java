/*
 * Runs the screen shown while a video is created. If no images are selected it sends the user home
 * and finishes; otherwise it loads two native ads, sets up views, registers a receiver for four
 * broadcast actions and prepares a notification, then, unless MyApplication.skipAutoStart is set,
 * starts ImageCreatorService and CreateVideoService. Progress arrives through the ProgressListener
 * registered in MyApplication on resume: image progress fills 0 to 25% and merge progress fills 25
 * to 100%. On finish it shows ResultFragment after 1.5 s. A failure, low storage or a user stop
 * cancels creation, broadcasts the cancel and closes the screen.
 */
package com.garlabex.musicvideomaker.activity;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.garlabex.core.NativeAd;
import com.garlabex.musicvideomaker.MyApplication;
import com.garlabex.musicvideomaker.fragment.ExitFragment;
import com.garlabex.musicvideomaker.fragment.FrameFragment;
import com.garlabex.musicvideomaker.fragment.ResultFragment;
import com.garlabex.musicvideomaker.service.CreateVideoService;
import com.garlabex.musicvideomaker.service.ImageCreatorService;

import net.garlabex.image.video.R;

import app.editphoto.FrameCallbackHolder;
import app.editphoto.PrefsUtil;
import app.editphoto.ProgressListener;
import app.editphoto.SelectedImageStore;
import app.editphoto.ThemeManager;

public class ProgressActivity extends BaseActivity implements ProgressListener {

    /**
     * Used both as the ExitFragment's tag and as its back stack name.
     */
    private static final String TAG_EXIT = "tag_exit";
    private static final String CHANNEL_DESCRIPTION = "create_description";
    private static final String CHANNEL_NAME = "create_notification";

    /**
     * Guards startCreating so the two services start at most once per activity instance, even if a
     * change-theme broadcast comes after the automatic start.
     */
    private boolean creationStarted = false;
    /**
     * Set only by the finish broadcast; decides whether back opens ExitFragment or the stop
     * dialog.
     */
    private boolean creationFinished = false;
    /**
     * Set in onDestroy; onProgress checks it before posting a notification, because its runnable
     * can run after the screen is gone.
     */
    private boolean isDestroyed = false;
    private boolean delayElapsed = false;

    /**
     * Read from "key_draft_id", default 0, and passed on to ResultFragment and ExitFragment.
     */
    private int draftId = 0;

    /**
     * Created anew by each showResultAfterDelay; stopCreating removes whatever is still pending on
     * it.
     */
    private Handler handler;
    private Toolbar toolbar;

    private TextView progressText;
    private ImageView thumbnailView;

    private AlertDialog stopDialog;

    /**
     * Both stay null until createNotificationChannel runs, and onProgress dereferences both.
     */
    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;
    /**
     * The same id names the channel and the builder, which must match from Android O on.
     */
    private String channelId = "chanel_id_create";
    /**
     * Comes from the finish broadcast's "File_path" extra or from onFileReady.
     */
    private String videoPath;

    private MyApplication app;

    /**
     * Fills native_ad_holder; the listener is attached after load() and ignores both events.
     */
    private void loadNativeAd() {
        NativeAd nativeAd = new NativeAd.Builder(this)
                .setContainer(findViewById(R.id.native_ad_holder))
                .setLayout(R.layout.layout_ad_native)
                .setAdUnitId(getString(R.string.ad_native_advanced_id))
                .build();
        nativeAd.load();
        nativeAd.setListener(new NativeAd.AdListener() {
            @Override
            public void onAdFailed(int error) {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Fills layout_ad_native using the progress-specific ad layout.
     */
    private void loadProgressNativeAd() {
        NativeAd nativeAd = new NativeAd.Builder(this)
                .setContainer(findViewById(R.id.layout_ad_native))
                .setLayout(R.layout.layout_ads_progress)
                .setAdUnitId(getString(R.string.ad_native_advanced_id))
                .build();
        nativeAd.load();
        nativeAd.setListener(new NativeAd.AdListener() {
            @Override
            public void onAdFailed(int error) {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Resets the static cancel flag and the stored preference together, the reverse of
     * stopCreating.
     */
    private void startCreating() {
        if (!creationStarted) {
            creationStarted = true;
            MyApplication.createCancelled = false;
            PrefsUtil.setCreateCancelled(this, false);
            Intent serviceIntent = new Intent(this, ImageCreatorService.class);
            // The selected theme is passed as its toString form under "selected_theme".
            serviceIntent.putExtra("selected_theme", ThemeManager.getInstance().getSelectedTheme().toString());
            startService(serviceIntent);
            // Both services are started back to back, with no wait for the first.
            startService(new Intent(this, CreateVideoService.class));
        }
    }

    private void createNotificationChannel() {
        // Fetched on every API level, because onProgress and onDestroy use the manager.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from O on; this one has low importance and no
        // vibration.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, CHANNEL_NAME, importance);
                notificationChannel.setDescription(CHANNEL_DESCRIPTION);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), channelId);
        // Lollipop and later get the export drawable as small icon; older versions get the
        // launcher mipmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setContentTitle(getString(R.string.creatting_video))
                    .setContentText(getString(R.string.making_process))
                    .setSmallIcon(R.drawable.ic_export_progress);
        } else {
            notificationBuilder.setContentTitle(getString(R.string.creatting_video))
                    .setContentText(getString(R.string.making_process))
                    .setSmallIcon(R.mipmap.ic_launcher);
        }
        // The result is discarded; onProgress builds and posts the notification under the service's id.
        notificationBuilder.build();
    }

    private void registerCreateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MVMakerFinish_create");
        intentFilter.addAction("MVMakeraction_faild_create_video");
        intentFilter.addAction("MVMakeraction_not_enough_space_storage");
        intentFilter.addAction("MVMakeraction_change_theme");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, createReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Kept in stopDialog so the finish broadcast can dismiss it; Stop calls stopCreating(false),
     * and Cancel only closes the dialog.
     */
    private void showStopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressActivity.this);
        builder.setTitle(R.string.stop_export)
                .setMessage(R.string.msg_stop_export)
                .setCancelable(false)
                .setPositiveButton(R.string.stop, (dialog, which) -> {
                    stopCreating(false);
                }).setNegativeButton(android.R.string.cancel, null);

        stopDialog = builder.create();
        stopDialog.show();
    }

    private void showResultAfterDelay() {
        handler = new Handler();
        // After 1500 ms the ResultFragment for videoPath and draftId replaces the content of
        // main_container.
        handler.postDelayed(() -> {
            delayElapsed = true;
            replaceFragment(ResultFragment.newInstance(videoPath, 0, draftId),
                    R.id.main_container, 0);
        }, 1500);
    }

    /**
     * Pending result callbacks are removed first, so ResultFragment cannot appear on a screen that
     * is finishing.
     */
    private void stopCreating(boolean notEnoughStorage) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (notEnoughStorage) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.storage_space_not_enough), Toast.LENGTH_SHORT).show();
        }

        MyApplication.createCancelled = true;
        PrefsUtil.setCreateCancelled(getApplicationContext(), true);
        // Tells the creation services to stop, after both cancel flags are set.
        sendBroadcast(new Intent("MVMakeraction_cancel_create_video"));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(CreateVideoService.NOTIFICATION_ID);

        // Clears the frame callback kept in the static holder.
        FrameCallbackHolder.setCallback((FrameFragment.Callback) null);
        // RESULT_OK is returned on every stop path, including failure and low storage.
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        Intent intent = getIntent();
        draftId = intent.getIntExtra("key_draft_id", 0);
        app = MyApplication.getInstance();
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        thumbnailView = findViewById(R.id.iv_thumbnail);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // The toolbar arrow always asks to stop, even after creation has finished.
        toolbar.setNavigationOnClickListener(v -> {
            showStopDialog();
        });

        progressText = findViewById(R.id.tv_progress);
        // Shows the first selected image; setupContent has already checked that the list is not
        // empty.
        Glide.with(this)
                .load(SelectedImageStore.getInstance().getImages().get(0).path)
                .into(thumbnailView);


    }

    /*      ------------------BroadcastReceiver----------------*/
    private final BroadcastReceiver createReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Intents with no action are ignored.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                // Closes any open stop dialog so a finished video cannot be stopped, then shows
                // 100% and waits for the delayed result.
                case "MVMakerFinish_create": {
                    if (stopDialog != null && stopDialog.isShowing()) {
                        stopDialog.dismiss();
                    }
                    creationFinished = true;
                    progressText.setText("100%");
                    videoPath = intent.getStringExtra("File_path");
                    showResultAfterDelay();
                    break;
                }
                case "MVMakeraction_faild_create_video":
                    stopCreating(false);
                    break;
                case "MVMakeraction_not_enough_space_storage":
                    stopCreating(true);
                    break;
                // Takes effect only if creation has not started yet, as when skipAutoStart held.
                case "MVMakeraction_change_theme":
                    startCreating();
                    break;
                default:
                    break;
            }
        }
    };

    /*                  Override Methods                    */

    @Override
    public void setupContent() {
        // With nothing selected, the task is cleared and the home fragment opened directly,
        // skipping the splash.
        if (SelectedImageStore.getInstance().getImages().size() == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("key_open_home_fragment", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // initViews runs before the receiver is registered because the finish case writes to
        // progressText, and the notification is set up before startCreating.
        loadProgressNativeAd();
        initViews();
        registerCreateReceiver();
        loadNativeAd();
        createNotificationChannel();
        if (!MyApplication.skipAutoStart) {
            startCreating();
        }
    }

    @Override
    public void onBackPressed() {
        if (creationFinished) {
            // After finishing, back adds ExitFragment over the result with fades, once; further
            // presses while it is showing do nothing here.
            if (!(getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ExitFragment)) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                                android.R.anim.fade_in, android.R.anim.fade_out)
                        .add(R.id.main_container, ExitFragment.newInstance(0, draftId), TAG_EXIT)
                        .addToBackStack(TAG_EXIT)
                        .commit();
            }
        } else {
            showStopDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // These calls can throw after the empty-selection early return in setupContent: the
        // application and the manager are still null and the receiver was never registered. The
        // catch lets super.onDestroy still run.
        try {
            isDestroyed = true;
            app.setProgressListener(null);
            notificationManager.cancel(CreateVideoService.NOTIFICATION_ID);
            unregisterReceiver(createReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_progress;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume; it is cleared in onDestroy, not onPause, so updates
        // keep coming while the screen is in the background.
        app.setProgressListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onFileReady(String path) {
        // Reaches the same delayed result as the finish broadcast, but does not set
        // creationFinished.
        videoPath = path;
        showResultAfterDelay();
    }

    @Override // Progress from 0 to 25
    public void onProgress(final float percent) {

        runOnUiThread(() -> {
            // The percent is scaled into 0 to 25: 60 gives 60 * 25 / 100 = 15, shown as "15%" and
            // as 15 of 100 in the notification.
            int progress = (int) (percent * 25.0f / 100.0f);
            progressText.setText(progress + "%");
            if (!isDestroyed) {
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(CreateVideoService.NOTIFICATION_ID, notificationBuilder.build());
            }
        });
    }

    @Override // Progress from 25 to 100
    public void onMergeProgress(final float percent) {
        // Maps to 25 to 100 with integer truncation: 40 gives 25 + 30 = 55, and 33 gives 49.75,
        // shown as 49; the notification is not updated here.
        runOnUiThread(() -> progressText.setText(((int) (25 + percent * 75 / 100)) + "%"));

    }
}
