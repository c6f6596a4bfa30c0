/*
 * Runs the slideshow editor. It plays back frames that a background service builds, lets the user
 * change transition, frame, effect, timing, music and photos through six tabs, saves a draft
 * whenever the screen stops, and hands export to ProgressActivity. setupContent loads a draft or
 * default settings into the shared singleton stores (SelectedImageStore, MusicStore, ThemeManager,
 * OverlayManager, AppSettings) and starts ImageCreatorService. PlaybackController then ticks on
 * the main-thread handler, and updatePlayback shows each frame that CreatedImageStore already
 * holds, with the seek bar's secondary progress tracking how many exist. The framesOutdated,
 * needsRestart and pendingStart flags decide when a tap on the video rebuilds frames instead of
 * toggling playback, and skipSave stops onStop from saving again after an exit or export.
 */
package com.garlabex.musicvideomaker.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.garlabex.core.NativeAdRepository;
import com.garlabex.core.InterstitialAds;
import com.garlabex.core.AdHelper;
import com.garlabex.musicvideomaker.MyApplication;
import com.garlabex.musicvideomaker.custom.CustomViewPager;
import com.garlabex.musicvideomaker.fragment.TransitionFragment;
import com.garlabex.musicvideomaker.fragment.ImageListFragment;
import com.garlabex.musicvideomaker.fragment.MusicFragment;
import com.garlabex.musicvideomaker.fragment.EffectFragment;
import com.garlabex.musicvideomaker.fragment.EditFragment;
import com.garlabex.musicvideomaker.model.ResolutionPolicy;
import com.garlabex.musicvideomaker.model.MusicTrack;
import com.garlabex.musicvideomaker.service.CreateVideoService;
import com.garlabex.musicvideomaker.service.ImageCreatorService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.garlabex.image.video.R;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.reward.RewardItem;

import app.editphoto.AppSettings;
import app.editphoto.CreatedImageStore;
import app.editphoto.DraftDatabase;
import app.editphoto.FileUtil;
import app.editphoto.LogUtil;
import app.editphoto.MusicStore;
import app.editphoto.OverlayManager;
import app.editphoto.PreviewPagerAdapter;
import app.editphoto.PrefsUtil;
import app.editphoto.ResolutionDialog;
import app.editphoto.SelectedImageStore;
import app.editphoto.SlideshowPlayer;
import app.editphoto.ThemeManager;
import app.editphoto.VideoCreator;
import app.editphoto.VideoLoader;
import app.editphoto.VideoTheme;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MusicFragment.Listener,
        TransitionFragment.Listener, ImageListFragment.Listener, EditFragment.Listener, RewardedVideoAdListener, EffectFragment.Listener {

    /**
     * With fewer images than this on entry, setupContent shows a non-cancelable error dialog whose
     * only button closes the screen.
     */
    private static final int MIN_IMAGE_COUNT = 3;
    private static final int DEFAULT_STEP = 1;
    public EditText titleInput;
    /**
     * Seconds per gap between two consecutive images, so the total length is (image count - 1) *
     * transitionSeconds; for example, 5 images at 3 s give 12 s, shown as "00:12". Set from
     * AppSettings or the draft, and set back to 3 by both exit buttons.
     */
    public float transitionSeconds = 3.0F;
    /**
     * Track handed to slideshowPlayer; set to null once the last track is removed from MusicStore.
     */
    private MusicTrack selectedMusic;
    private View playPauseButton;
    private SeekBar playbackSeekBar;
    private TextView currentTimeText;
    private TextView endTimeText;
    private ImageView previewImageView;
    private ImageView frameImageView;
    private ImageView effectImageView;
    private SlideshowPlayer slideshowPlayer;
    private final int requestCodeMusic = 101;
    private final int requestCodeImage = 103;
    /**
     * A single Runnable instance reposts itself, so handler.removeCallbacks(playbackController)
     * cancels whichever tick is pending.
     */
    private PlaybackController playbackController = new PlaybackController();
    private CustomViewPager viewPager;
    private MyApplication app;
    /**
     * Created on the main thread with the activity, so every playback tick and the view updates in
     * updatePlayback run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Scratch list that onImagesReordered uses to trim the incoming list before copying it into
     * SelectedImageStore.
     */
    private List<com.garlabex.musicvideomaker.model.ImageItem> selectedImages = new ArrayList<>();
    /**
     * True only while the user drags the seek bar; onProgressChanged clamps and seeks only then,
     * and updatePlayback does not move the thumb meanwhile.
     */
    private boolean seeking = false;
    /**
     * True when the frames in CreatedImageStore no longer match the images or the export, so the
     * next tap on the video rebuilds them.
     */
    private boolean framesOutdated = false;
    private boolean needsRestart = false;
    /**
     * Current tick of playback; one gap spans FRAMES_PER_GAP ticks, so the seek bar maximum is
     * (image count - 1) * FRAMES_PER_GAP.
     */
    private int progress = 0;
    private int stepIndex = DEFAULT_STEP;
    private AlertDialog dialog;
    private int selectionCount = 0;
    /**
     * 0 means the project has no stored draft yet; saveDraft inserts one and keeps the returned
     * id, so later saves update that row.
     */
    private int draftId = 0;
    private int frameIndex = 0;
    private int transitionIndex = 0;
    private int effectIndex = 0;
    private int musicIndex = 0;
    /**
     * Set by either exit button, so failure broadcasts that arrive while the screen closes do not
     * toast or call finish again.
     */
    private boolean discarding = false;
    /**
     * Hysteresis flag for updatePlayback: playback resumes only after enough frames are ready
     * ahead, so it does not stall again one frame later.
     */
    private boolean buffered = false;
    /**
     * When true, onStop does not save a draft; it is set on a restored instance, on exit and on
     * export, and cleared when an export returns.
     */
    private boolean skipSave = false;
    /**
     * Set when fewer than three usable images exist; onStop and saveDraft then write nothing.
     */
    private boolean missingOriginalVideo = false;
    private int bufferAhead = 0;
    private RewardedVideoAd rewardAd;
    private List<UnifiedNativeAd> nativeAds;
    /**
     * One receiver handles all four actions that registerActions subscribes to; it runs on the
     * main thread, so it can touch views and finish directly.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "MVMakeraction_change_theme":
                    // startFrameCreation() does nothing unless a tap on the video has set
                    // pendingStart. Otherwise needsRestart stays set, and the next tap takes the
                    // startFrameCreation path instead of restartCreation.
                    needsRestart = true;
                    startFrameCreation();
                    break;
                // The creation service reports failure; the screen closes with a toast unless an
                // exit button has already started closing it.
                case "MVMakerfail_stop_service":
                    LogUtil.log("xxx stop service 1");
                    if (!discarding) {
                        Toast.makeText(PreviewActivity.this, R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case "MVMakeraction_create_image_failed_v2":
                    LogUtil.log("xxx stop service 2");
                    if (!discarding) {
                        Toast.makeText(PreviewActivity.this, getString(R.string.create_video_faild), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case "MVMakeraction_not_enough_space_storage":
                    playbackController.stopAndReset();
                    Toast.makeText(PreviewActivity.this, getString(R.string.storage_space_not_enough), Toast.LENGTH_SHORT).show();
                    // The storage case stops creation, cancels the progress notification (the same id the
                    // save-and-exit button cancels) and returns RESULT_OK before closing.
                    MyApplication.createCancelled = true;
                    VideoCreator.stop(null);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(CreateVideoService.NOTIFICATION_ID);
                    PreviewActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };
    private AlertDialog.Builder dialogBuilder;
    /**
     * -1 means no overlay; exportVideo renders the non-negative ids into VideoCreator's overlay
     * files.
     */
    private int effectResId = -1;
    private int frameResId = -1;
    /**
     * Visible while frames are being created or playback is waiting for them; taps, saving and
     * resuming music all check its visibility.
     */
    private View loader;
    /**
     * Created lazily by showLoaderBriefly and shared by its calls, so one
     * removeCallbacksAndMessages call cancels any earlier pending reset.
     */
    private Handler hideHandler;
    /**
     * Hidden controls are shown again by startPlayback, which also resends the theme to a running
     * ImageCreatorService.
     */
    private ConstraintLayout controlsLayout;

    /**
     * Wires back navigation to the exit dialog and the save button to the resolution dialog.
     * Saving is refused with a toast while the loader shows, because frames are still being built.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        TextView saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(view -> {
            if (loader.getVisibility() == View.GONE) {
                // Playback is paused before the dialog opens so music does not keep running behind
                // it.
                if (!playbackController.isPaused()) {
                    playbackController.showPlayButton();
                }
                showResolutionDialog();
            } else {
                Toast.makeText(PreviewActivity.this, getString(R.string.apply_theme), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resets created frames, keeps the screen on, sizes the seek bar and end label from the image
     * count, shows the first image as a placeholder and starts the tick loop. For 4 images the bar
     * gets 3 * FRAMES_PER_GAP ticks, and at 3 s the label shows 9 s as "00:09".
     */
    private void refreshTimeline() {
        app = MyApplication.getInstance();
        CreatedImageStore.getInstance().reset();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playbackSeekBar.setMax((SelectedImageStore.getInstance().getImages().size() - 1) * ImageCreatorService.FRAMES_PER_GAP);
        // The cast truncates: 4 gaps at 2.5 s give 10, but 3 gaps at 2.5 s give 7.5, shown as 7.
        int totalDuration = (int) ((SelectedImageStore.getInstance().getImages().size() - 1) * transitionSeconds);
        endTimeText.setText(FileUtil.formatTime(totalDuration));
        // Guards the get(0) call so an empty selection leaves the preview image blank.
        if (SelectedImageStore.getInstance().getCount() != 0) {
            com.bumptech.glide.Glide.with(this).load(SelectedImageStore.getInstance().getImages().get(0).path).into(previewImageView);
        }
        refreshPlayback();
    }

    /**
     * Shows the play button only if the loader is hidden and playback is running, then pauses the
     * music in every case.
     */
    @Override
    public void onPlaybackReady() {
        if (loader.getVisibility() == View.GONE && !playbackController.isPaused()) {
            playbackController.showPlayButton();
        }
        slideshowPlayer.pause();
    }

    /**
     * Clears created frames and the shared cancel flag before starting ImageCreatorService with
     * the selected theme's string form, so the new run starts from an empty frame list.
     */
    private void startCreatorService() {
        app = MyApplication.getInstance();
        CreatedImageStore.getInstance().reset();
        MyApplication.createCancelled = false;
        Intent serviceIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
        serviceIntent.putExtra("selected_theme", ThemeManager.getInstance().getSelectedTheme().toString());
        startService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("xxx onActivityResult: " + resultCode + "___" + requestCode);
        // 410 is the request code exportVideo() uses for ProgressActivity, which answers RESULT_OK
        // when the export is stopped or fails. The screen is an editor again: the next tap on the
        // video restarts frame creation, and leaving it saves the draft again.
        if (resultCode == RESULT_OK && requestCode == 410) {
            MyApplication.createCancelled = true;
            framesOutdated = true;
            skipSave = false;
        }
    }

    /**
     * Back always goes through showExitDialog, which first pops an open fragment such as the photo
     * editor.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Connects the pager to the tab strip and gives each tab a custom icon-and-label view. The
     * listener only recolors labels, except that unselecting a tab also resets its icon from the
     * same six-entry array. Tab positions must stay below 6 or that array lookup throws.
     */
    private void setupTabs() {
        PreviewPagerAdapter tabAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), this);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(tabAdapter);
        // Keeps up to four pages on each side of the current one alive, so the tab fragments keep
        // their state and notifyEditFragment can reach the image list.
        viewPager.setOffscreenPageLimit(4);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, because the tabs whose custom views it sets exist only
        // after that call.
        setTabIcons(0, tabLayout);
        int[] tabIcons = new int[]{R.drawable.ic_transi, R.drawable.ic_frame, R.drawable.ic_effect, R.drawable.ic_time, R.drawable.ic_music, R.drawable.ic_edit_pt_selected};
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView text = view.findViewById(R.id.tv_tab);
                    text.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    ImageView icon = view.findViewById(R.id.iv_icon);
                    TextView text = view.findViewById(R.id.tv_tab);
                    icon.setImageResource(tabIcons[tab.getPosition()]);
                    text.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Restores a draft when the intent carries a positive "key_draft_id", otherwise applies
     * defaults. Both branches return early, before the service, tabs and receivers are set up,
     * when fewer than three images are usable. After that the order is: select the first track,
     * start frame creation, build the UI, start playback, then subscribe to service broadcasts and
     * load ads.
     */
    @Override
    public void setupContent() {
        slideshowPlayer = new SlideshowPlayer(this);
        nativeAds = NativeAdRepository.getInstance().getAds();
        frameImageView = findViewById(R.id.ivFrame);
        effectImageView = findViewById(R.id.ivEffect);
        effectImageView.setImageAlpha(OverlayManager.getInstance().getEffectAlpha());
        currentTimeText = findViewById(R.id.tvTime);
        loader = findViewById(R.id.flLoader);
        playbackSeekBar = findViewById(R.id.sbPlayTime);
        endTimeText = findViewById(R.id.tvEndTime);
        playPauseButton = findViewById(R.id.ivPlayPause);
        previewImageView = findViewById(R.id.previewImageView1);
        controlsLayout = findViewById(R.id.view);
        transitionSeconds = AppSettings.getInstance().getTransitionTime();
        app = MyApplication.getInstance();
        playbackSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        draftId = getIntent().getIntExtra("key_draft_id", 0);
        if (draftId > 0) {
            // getDraft's result is dereferenced straight away, so a positive id must name an
            // existing row.
            com.garlabex.musicvideomaker.model.Draft draft = DraftDatabase.getInstance(this).getDraft(draftId);
            String musicPath = draft.musicPath;
            String musicTitle = draft.musicTitle;
            transitionIndex = draft.themeIndex;
            frameIndex = draft.frameIndex;
            effectIndex = draft.effectIndex;
            transitionSeconds = draft.transitionTime;
            LogUtil.log("xxx transition time: " + transitionSeconds + " index effect: " + effectIndex + " index frame: " + frameIndex);
            // The draft's theme, frame, effect, alpha and transition time are pushed into the
            // shared singletons, which the service, saveDraft and exportVideo read later.
            VideoTheme theme = ThemeManager.getInstance().getTheme(draft.themeIndex);
            ThemeManager.getInstance().setTheme(theme);
            ThemeManager.getInstance().setThemeIndex(draft.themeIndex);
            OverlayManager.getInstance().setFrameIndex(draft.frameIndex);
            OverlayManager.getInstance().setEffectIndex(draft.effectIndex);
            OverlayManager.getInstance().setEffectAlpha(draft.effectAlpha);
            // Caching both ids lets an export render the draft's overlays even when the user never
            // opens the frame or effect tabs.
            effectResId = OverlayManager.getInstance().getEffectResId();
            frameResId = OverlayManager.getInstance().getFrameResId();
            AppSettings.getInstance().setTransitionTime(draft.transitionTime);
            if (OverlayManager.getInstance().getEffectResId() != -1) {
                effectImageView.setImageResource(OverlayManager.getInstance().getEffectResId());
            }
            if (OverlayManager.getInstance().getFrameResId() != -1) {
                frameImageView.setImageResource(OverlayManager.getInstance().getFrameResId());
            }
            effectImageView.setImageAlpha(draft.effectAlpha);
            // A draft's music is restored only if its file still exists. MusicStore is emptied
            // first, so no track left from an earlier project (an export) plays before it.
            MusicStore.getInstance().clear();
            if (!TextUtils.isEmpty(musicPath) && new File(musicPath).exists()) {
                MusicStore.getInstance().add(new MusicTrack(musicTitle, musicPath, 0L, draft.musicDuration));
            }
            Gson parser = new Gson();
            Type imagePathType = new TypeToken<ArrayList<String>>() {
            }.getType();
            // The draft stores image paths as a JSON array of strings; paths whose files no longer
            // exist are skipped, so the count checked below can fall under three.
            List<String> imagePaths = parser.fromJson(draft.imagesJson, imagePathType);
            SelectedImageStore.getInstance().clear();
            Iterator<String> iterator = imagePaths.iterator();
            while (iterator.hasNext()) {
                String imagePath = iterator.next();
                if (new File(imagePath).exists()) {
                    com.garlabex.musicvideomaker.model.ImageItem imageItem = new com.garlabex.musicvideomaker.model.ImageItem();
                    imageItem.path = imagePath;
                    SelectedImageStore.getInstance().add(imageItem);
                }
            }
            if (SelectedImageStore.getInstance().getCount() < MIN_IMAGE_COUNT) {
                missingOriginalVideo = true;
                // Not cancelable, so the only way out is the button that finishes the activity.
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(R.string.error).setMessage(R.string.msg_missing_original_video).setCancelable(false).setPositiveButton(R.string.go_back, (di, w) -> finish()).show();
                return;
            }
        } else {
            if (SelectedImageStore.getInstance().getCount() < MIN_IMAGE_COUNT) {
                missingOriginalVideo = true;
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(R.string.error).setMessage(R.string.msg_missing_original_video).setCancelable(false).setPositiveButton(R.string.go_back, (di, w) -> finish()).show();
                return;
            }
            // A new project starts with theme 0, frame and effect index 0, full opacity (255) and
            // default AppSettings.
            VideoTheme theme = ThemeManager.getInstance().getTheme(0);
            ThemeManager.getInstance().setThemeIndex(0);
            ThemeManager.getInstance().setTheme(theme);
            OverlayManager.getInstance().setFrameIndex(0);
            OverlayManager.getInstance().setEffectIndex(0);
            setEffectAlpha(255);
            AppSettings.getInstance().reset();
            // The default track is added with a fixed 28000 ms duration; this branch does not
            // check that the file exists.
            File musicFile = new File(VideoLoader.getMusicFolder(), "Default music1.mp3");
            MusicStore.getInstance().clear();
            MusicStore.getInstance().add(new MusicTrack("Default music", musicFile.getAbsolutePath(), 0L, 28000L));
        }
        // Music is selected before the service starts, and playback starts inside refreshTimeline
        // before the broadcast receivers are registered.
        selectFirstMusic();
        startCreatorService();
        setupToolbar();
        setupTabs();
        refreshTimeline();
        registerActions();
        loadBannerAd();
        initRewardAd();
    }

    /**
     * Requests a rewarded ad; showRewardedAd calls this again when the user asks for an ad that is
     * not loaded yet.
     */
    private void loadRewardAd() {
        rewardAd.loadAd(getString(R.string.msg_load_reward_ad_fail), new AdRequest.Builder().build());
    }

    /**
     * The tick loop. Each run draws one step through updatePlayback and reposts itself after
     * transitionSeconds * 20 ms while paused is false, and the play button's visibility follows
     * paused.
     */
    class PlaybackController implements Runnable {
        ArrayList<com.garlabex.musicvideomaker.model.ImageItem> images = new ArrayList<>();
        boolean paused = false;

        /**
         * The pending tick is not removed here: it runs once more, calls updatePlayback, sees
         * paused and stops reposting.
         */
        public void showPlayButton() {
            // paused is true while the play button is shown and the player is paused. It is false
            // while frames are advancing.
            paused = true;
            pauseSafely();
            // A 500 ms fade-in with fillAfter keeps the button fully opaque after the animation
            // ends.
            Animation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            playPauseButton.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        /**
         * Pauses, stops the player, reloads the first track so the player has a source again, and
         * zeroes progress and the time labels. For example, 45 images at 3 s give 132 s, shown as
         * "02:12".
         */
        public void stopAndReset() {
            showPlayButton();
            slideshowPlayer.stop();
            reloadMusic();
            progress = 0;
            playbackSeekBar.setProgress(progress);
            currentTimeText.setText("00:00");
            int totalDurationSeconds = (int) ((SelectedImageStore.getInstance().getImages().size() - 1) * transitionSeconds);
            endTimeText.setText(String.format("%02d:%02d", totalDurationSeconds / 60, totalDurationSeconds % 60));
        }

        /**
         * Copies the given images into this controller's own list rather than keeping a reference
         * to the caller's list.
         */
        void setImages(ArrayList<com.garlabex.musicvideomaker.model.ImageItem> images) {
            this.images.clear();
            this.images.addAll(images);
        }

        @Override
        public void run() {
            updatePlayback();
            if (!paused) {
                // A tick lasts transitionSeconds * 20 ms, so 50 ticks make up one transition. At 3
                // s that is 60 ms per tick, and 50 * 60 = 3000 ms. The loop reposts itself only
                // while paused is false.
                handler.postDelayed(playbackController, Math.round(transitionSeconds * 20f));
            }
        }

        public boolean isPaused() {
            return paused;
        }

        /**
         * Each call posts one new tick chain, so callers call it only while paused or after
         * removing pending ticks; onClick and resetPlayback do so.
         */
        public void startPlayback() {
            paused = false;
            // Music starts only when the loader is hidden; otherwise updatePlayback starts it once
            // frames are ready.
            resumePlayer();
            handler.postDelayed(playbackController, Math.round(transitionSeconds * 20f));
            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playPauseButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            playPauseButton.startAnimation(fadeOut);
            // Hidden controls mean playback was hidden. Showing them clears app.isReady and
            // resends the selected theme to ImageCreatorService if it is running.
            if (controlsLayout.getVisibility() != View.VISIBLE) {
                controlsLayout.setVisibility(View.VISIBLE);
                app.isReady = false;
                if (ImageCreatorService.isRunning) {
                    Intent serviceIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
                    serviceIntent.putExtra("selected_theme", ThemeManager.getInstance().getSelectedTheme().toString());
                    startService(serviceIntent);
                }
            }
        }
    }

    private void initRewardAd() {
        rewardAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(this);
        loadRewardAd();
    }

    private void loadBannerAd() {
        AdHelper.with(this, findViewById(R.id.fl_ad_banner)).setAdUnitId(getString(R.string.admob_banner_id)).load();
    }

    /**
     * A non-null bundle means the activity is being recreated. It closes at once and sets skipSave
     * so the onStop that follows does not overwrite the draft.
     */
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            skipSave = true;
            finish();
        }
    }

    /**
     * Handles the dialog cancel and next buttons and taps on the video surface.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (id == R.id.tv_next) {
            exportVideo();
        } else if (id == R.id.video_clicker) {
            // After an export returns, or after images are added or reordered, a tap rebuilds the
            // frames instead of toggling playback. pendingStart lets startFrameCreation() go ahead.
            if (framesOutdated) {
                pendingStart = true;
                if (needsRestart) {
                    LogUtil.log("xxx path: 1111111111111111111111");
                    needsRestart = false;
                    startFrameCreation();
                } else {
                    LogUtil.log("xxx path: 22222222222");
                    restartCreation();
                }
            } else if (loader.getVisibility() != View.VISIBLE) {
                if (playbackController.isPaused()) {
                    playbackController.startPlayback();
                } else {
                    playbackController.showPlayButton();
                }
            }
        }
    }

    /**
     * Reassigns the first stored track after a stop, and does nothing if MusicStore is empty.
     */
    private void reloadMusic() {
        if (MusicStore.getInstance().getCount() > 0) {
            selectFirstMusic();
        }
    }

    /**
     * Shared pause used by onPause, edits, reordering and hiding: shows the play button and hides
     * the loader so it is not left spinning.
     */
    private void onPlaybackPause() {
        playbackController.showPlayButton();
        if (loader.getVisibility() == View.VISIBLE) {
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * The given track and times are not read here; the music is reloaded from MusicStore entry 0
     * and moved to the current playback position, and other listeners are told through a
     * broadcast.
     */
    @Override
    public void onMusicSelected(MusicTrack musicItem, long startTimeMs, long endTimeMs) {
        LogUtil.log("xxx onMusic Selected " + MusicStore.getInstance().getCount());
        // syncMusicToProgress computes its position from the progress field.
        syncMusicToProgress(playbackSeekBar.getProgress());
        sendBroadcast(new Intent("MVMakeraction_music_added"));
    }

    /**
     * Playback stops only when the store becomes empty; removing one of several tracks leaves the
     * current player alone.
     */
    @Override
    public void onMusicRemoved() {
        LogUtil.log("xxx onMusicDeleted");
        if (MusicStore.getInstance().getCount() == 0) {
            selectedMusic = null;
            slideshowPlayer.stop();
        }
    }

    public void setTransitionIndex(int index) {
        transitionIndex = index;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    /**
     * Stores the new duration in AppSettings, seeks music to 0 and resets the thumb and labels.
     * The end label uses the transitionSeconds field, so the exit buttons set it to 3 before
     * calling with 3.
     */
    public void resetToTimeline(int transitionDuration) {
        AppSettings.getInstance().setTransitionTime(transitionDuration);
        if (playbackController != null) {
            // seekToTime failures are printed and ignored, so the timeline reset still happens.
            try {
                slideshowPlayer.seekToTime(0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.progress = 0;
            playbackSeekBar.setProgress(progress);
            currentTimeText.setText("00:00");
            int totalDuration = (int) ((SelectedImageStore.getInstance().getImages().size() - 1) * transitionSeconds);
            endTimeText.setText(String.format("%02d:%02d", totalDuration / 60, totalDuration % 60));
        }
    }

    /**
     * Pauses and stops the player, loads MusicStore entry 0 into it and seeks to the music
     * position for the current tick, wrapped by the track length. At 3 s per gap, progress = 10 *
     * FRAMES_PER_GAP gives 30000 ms, which is 2000 ms into a 28000 ms track. With no track the
     * player just stops.
     */
    private void syncMusicToProgress(long timeMs) {
        slideshowPlayer.pause();
        MusicTrack music = MusicStore.getInstance().get(0);
        if (music != null) {
            this.selectedMusic = music;
            slideshowPlayer.stop();
            slideshowPlayer.setMusic(selectedMusic);
            slideshowPlayer.seekTo((int) ((progress / (float) ImageCreatorService.FRAMES_PER_GAP) * transitionSeconds * 1000) % slideshowPlayer.getDuration());
        } else {
            slideshowPlayer.stop();
        }
    }

    /**
     * While the user drags, the thumb is clamped to the secondary progress, so it cannot pass the
     * last created frame; dragging to 200 with 120 frames made leaves it at 120. When paused, the
     * frame redraws at once, then the music follows the thumb.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        if (seeking) {
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            if (playbackController != null && playbackController.isPaused()) {
                updatePlayback();
            }
            seekPlayerToProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for each position. The first
     * added ImageListFragment receives the current image list, and the loop stops there.
     */
    private void notifyEditFragment() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (fragment.isAdded() && fragment instanceof ImageListFragment) {
                ImageListFragment editFragment = (ImageListFragment) fragment;
                editFragment.updateImages(SelectedImageStore.getInstance().getImages());
                break;
            }
        }
    }

    private void seekPlayerToProgress() {
        // Tick 0, or no music loaded (a draft left without music), leaves the player position as
        // it is.
        if (progress > 0 && slideshowPlayer.getDuration() > 0) {
            // Tick to milliseconds: at 3 s per gap, progress = 2 * FRAMES_PER_GAP gives 6000 ms,
            // and the modulo makes a shorter track loop.
            int positionMs = (int) ((progress / (float) ImageCreatorService.FRAMES_PER_GAP) * transitionSeconds * 1000);
            slideshowPlayer.seekTo(positionMs % slideshowPlayer.getDuration());
        }
    }

    /**
     * Shows the loader, cancels creation and clears created frames, then 500 ms later stops ticks,
     * resets playback and hides the loader. Clearing hideHandler first means rapid repeated calls
     * produce only one reset, 500 ms after the last call.
     */
    public void showLoaderBriefly() {
        loader.setVisibility(View.VISIBLE);
        MyApplication.createCancelled = true;
        CreatedImageStore.getInstance().reset();
        if (hideHandler == null) {
            hideHandler = new Handler();
        }
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(() -> {
            handler.removeCallbacks(playbackController);
            playbackController.stopAndReset();
            loader.setVisibility(View.GONE);
        }, 500);
    }

    /**
     * Builds a Draft from the shared stores and writes it, updating the row when draftId is
     * positive and inserting otherwise. An empty selection saves nothing and shows a toast unless
     * the project was already reported as missing images. Only the first track is stored, or an
     * empty path, name and 0 duration when there is none.
     */
    private void saveDraft() {
        if (SelectedImageStore.getInstance().getImages().isEmpty()) {
            if (missingOriginalVideo) {
                return;
            }
            Toast.makeText(this, R.string.msg_save_draft_error, Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> imagePaths = new ArrayList<>();
        for (com.garlabex.musicvideomaker.model.ImageItem imageItem : SelectedImageStore.getInstance().getImages()) {
            imagePaths.add(imageItem.path);
        }
        // The first image's path doubles as the draft thumbnail.
        String thumbnail = SelectedImageStore.getInstance().getImages().get(0).path;
        Gson gson = new Gson();
        boolean hasMusic = MusicStore.getInstance().getMusicList().size() > 0;
        LogUtil.log("update draft music: " + hasMusic);
        String imagesJson = gson.toJson(imagePaths);
        // The transition time is cast to int, so 2.5 s is stored as 2.
        com.garlabex.musicvideomaker.model.Draft draft = new com.garlabex.musicvideomaker.model.Draft(ThemeManager.getInstance().getThemeIndex(), (int) AppSettings.getInstance().getTransitionTime(), hasMusic ? MusicStore.getInstance().getMusicList().get(0).path : "", OverlayManager.getInstance().getFrameIndex(), System.currentTimeMillis(), OverlayManager.getInstance().getEffectIndex(), thumbnail, imagesJson, hasMusic ? MusicStore.getInstance().getMusicList().get(0).name : "", OverlayManager.getInstance().getEffectAlpha(), hasMusic ? MusicStore.getInstance().getMusicList().get(0).duration : 0L);
        draft.id = draftId;
        if (draft.id > 0) {
            LogUtil.log("update draft 000");
            DraftDatabase.getInstance(this).updateDraft(draft);
        } else {
            // Keeping the inserted id makes every later save from this screen update the same row
            // instead of adding a new one.
            draftId = (int) DraftDatabase.getInstance(this).insertDraft(draft);
            LogUtil.log("update draft 111");
        }
        // setPackage limits delivery of the list-changed broadcast to this app's own receivers.
        sendBroadcast(new Intent("MVMakerkey_draft_list_changed").setPackage(getPackageName()));
    }

    /**
     * Every stop, including going to the background, saves the draft unless skipSave is set or the
     * project was reported as missing images.
     */
    @Override
    protected void onStop() {
        if (missingOriginalVideo) {
            super.onStop();
            return;
        }
        super.onStop();
        if (!skipSave) {
            saveDraft();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Replaces the stored images with the reordered list minus two entries at each end, so the
     * list must hold at least four entries or a remove call throws. Creation is cancelled and
     * playback paused, and the next tap on the video rebuilds the frames.
     */
    @Override
    public void onImagesReordered(List<com.garlabex.musicvideomaker.model.ImageItem> images) {
        selectionCount = MIN_IMAGE_COUNT;
        framesOutdated = true;
        MyApplication.createCancelled = true;
        onPlaybackPause();
        selectedImages.clear();
        selectedImages.addAll(images);
        // drop the first two and the last two entries
        selectedImages.remove(0);
        selectedImages.remove(0);
        selectedImages.remove(selectedImages.size() - 1);
        selectedImages.remove(selectedImages.size() - 1);
        SelectedImageStore.getInstance().clear();
        SelectedImageStore.getInstance().addAll(selectedImages);
    }

    /**
     * Does nothing for an empty list. Otherwise frame creation is restarted, the images are
     * inserted, and the image list tab is refreshed.
     */
    @Override
    public void onImagesAdded(List<com.garlabex.musicvideomaker.model.ImageItem> images, int position) {
        if (images.size() > 0) {
            // framesOutdated must be set before restartCreation(), which does nothing while it is
            // false.
            framesOutdated = true;
            MyApplication.createCancelled = true;
            restartCreation();
            // The insert goes at position - 1, so position must be between 1 and the current count
            // + 1. The first photo put in is the only one marked.
            SelectedImageStore.getInstance().getImages().addAll(position - 1, images);
            for (com.garlabex.musicvideomaker.model.ImageItem image : SelectedImageStore.getInstance().getImages()) {
                image.selected = image == images.get(0);
            }
            notifyEditFragment();
        }
    }

    /**
     * Stops playback and clears created frames, resets app.minIndex to Integer.MAX_VALUE so any
     * later value is smaller, and restarts VideoCreator with the selected theme. framesOutdated
     * and pendingStart stay set, so a later change-theme broadcast can run startFrameCreation.
     */
    private void restartCreation() {
        if (framesOutdated) {
            playbackController.stopAndReset();
            progress = 0;
            CreatedImageStore.getInstance().reset();
            app.minIndex = Integer.MAX_VALUE;
            MyApplication.createCancelled = true;
            VideoCreator.restart(ThemeManager.getInstance().getSelectedTheme().toString());
        }
    }

    /**
     * Pauses playback and opens EditFragment for the tapped image; back then pops it through
     * showExitDialog.
     */
    @Override
    public void onEditRequested(int imageIndex) {
        onPlaybackPause();
        EditFragment editFragment = EditFragment.newInstance(imageIndex, 0, SelectedImageStore.getInstance().getCount());
        addFragment(editFragment, R.id.view_add_fragment_edit, 0);
    }

    /**
     * After both guards pass, it clears the preview state in preferences, restarts
     * ImageCreatorService with the selected theme, resizes the seek bar and end label for the
     * current image count, and resets playback so the loader waits for the new frames.
     */
    private void startFrameCreation() {
        // Proceeds only when a tap set pendingStart and framesOutdated is still true. Both flags are
        // cleared, so one tap causes at most one restart.
        if (pendingStart) {
            pendingStart = false;
            if (framesOutdated) {
                framesOutdated = false;
                PrefsUtil.setPreviewState(getApplicationContext(), false);
                Intent serviceIntent = new Intent(this, ImageCreatorService.class);
                serviceIntent.putExtra("selected_theme", ThemeManager.getInstance().getSelectedTheme().toString());
                startService(serviceIntent);
                playbackSeekBar.setProgress(progress);
                int totalDuration = (int) ((SelectedImageStore.getInstance().getImages().size() - 1) * transitionSeconds);
                playbackSeekBar.setMax((SelectedImageStore.getInstance().getImages().size() - 1) * ImageCreatorService.FRAMES_PER_GAP);
                endTimeText.setText(String.format("%02d:%02d", totalDuration / 60, totalDuration % 60));
                resetPlayback();
            }
        }
    }

    /**
     * Height chosen in the resolution dialog, 720 by default; showUnlockResolutionDialog displays
     * it with a "p" suffix.
     */
    int exportHeight = 720;
    private boolean pendingStart = false;

    /**
     * Builds three options from resource arrays (each array needs at least three entries), all
     * passed as unlocked, with the fourth argument true only for the 720 entry. Picking a
     * supported height stores the width and height in MyApplication and exports; otherwise a toast
     * names the option.
     */
    private void showResolutionDialog() {
        exportHeight = 720;
        int[] resolutions = getResources().getIntArray(R.array.video_resolution_values);
        int[] widths = getResources().getIntArray(R.array.video_height_resolution_values);
        List<com.garlabex.musicvideomaker.model.ResolutionOption> list = new ArrayList<>();
        String[] resolutionLabels = getResources().getStringArray(R.array.video_resolutions);
        for (int i = 0; i < 3; i++) {
            list.add(new com.garlabex.musicvideomaker.model.ResolutionOption(
                    resolutionLabels[i],
                    resolutions[i],
                    false,
                    resolutions[i] == 720
            ));
        }
        new ResolutionDialog.Builder(this)
                .setTitle(R.string.video_resolution)
                .setItems(list, index -> {
                    exportHeight = list.get(index).value;
                    if (list.get(index).locked) {
                        if (!ResolutionPolicy.isSupported(exportHeight)) {
                            Toast.makeText(this, getString(R.string.msg_cannot_export_video) + " " + list.get(index).label, Toast.LENGTH_SHORT).show();
                        } else {
                            showUnlockResolutionDialog();
                        }
                    } else if (ResolutionPolicy.isSupported(exportHeight)) {
                        // videoWidth and videoHeight must be set before exportVideo, because the
                        // overlays are scaled to them.
                        MyApplication.videoWidth = widths[index];
                        MyApplication.videoHeight = exportHeight;
                        exportVideo();
                    } else {
                        Toast.makeText(this, getString(R.string.msg_cannot_export_video) + " " + list.get(index).label, Toast.LENGTH_SHORT).show();
                    }
                }).build().show();
    }

    /**
     * With an open fragment, back only pops it. Otherwise playback pauses and a dialog offers
     * save-and-exit, cancel or discard, showing the last cached native ad or hiding the ad view
     * when none is cached.
     */
    private void showExitDialog() {
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        playbackController.showPlayButton();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_preview, null);
        UnifiedNativeAdView nativeAdView = dialogView.findViewById(R.id.ad_view);
        builder.setView(dialogView);
        if (nativeAds.size() > 0) {
            bindNativeAd(nativeAds.get(nativeAds.size() - 1), nativeAdView);
        } else {
            nativeAdView.setVisibility(View.GONE);
        }
        // saveDraft runs before skipSave is set and before the stores are cleared, because it
        // reads those stores.
        dialogView.findViewById(R.id.btn_save_and_exit).setOnClickListener(v -> {
            dialog.dismiss();
            showInterstitialAd();
            saveDraft();
            skipSave = true;
            discarding = true;
            // transitionSeconds is reset before resetToTimeline, which reads it for the end label.
            transitionSeconds = 3f;
            resetToTimeline(3);
            MyApplication.createCancelled = true;
            SelectedImageStore.getInstance().clear();
            MusicStore.getInstance().clear();
            playbackController.stopAndReset();
            CreatedImageStore.getInstance().reset();
            AppSettings.getInstance().reset();
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(CreateVideoService.NOTIFICATION_ID);
            Intent intent = new Intent();
            intent.putExtra("is_delete_draft", true);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            transitionSeconds = 3f;
            resetToTimeline(3);
            dialog.dismiss();
            showInterstitialAd();
            skipSave = true;
            discarding = true;
            // Discarding deletes the draft row by draftId, which is 0 when nothing was saved, and
            // clears temporary files before the stores are emptied.
            DraftDatabase.getInstance(PreviewActivity.this).deleteDraft(draftId);
            VideoLoader.clearTempFiles();
            SelectedImageStore.getInstance().clear();
            MusicStore.getInstance().clear();
            Intent intent = new Intent();
            intent.putExtra("is_delete_draft", true);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Non-cancelable dialog for a locked resolution. Its button tries to show a rewarded ad and
     * then closes the dialog.
     */
    private void showUnlockResolutionDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_unlock_video_resolution, null);
        TextView resolutionText = dialogView.findViewById(R.id.tv_resolution);
        resolutionText.setText(exportHeight + "p");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        dialog = builder.create();
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.btn_watch_ads).setOnClickListener(v -> {
            showRewardedAd(1);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Shows the ad if it is loaded. Otherwise, with a network connection, it reports the failure
     * and starts a new load, and without one it tells the user there is no connection.
     */
    public void showRewardedAd(int adType) {
        if (rewardAd != null && rewardAd.isLoaded()) {
            rewardAd.show();
        } else if (VideoLoader.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.msg_load_reward_ad_fail, Toast.LENGTH_SHORT).show();
            loadRewardAd();
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels creation, resets playback and clears created paths, then asks VideoCreator to stop.
     * One second after its callback, the frame and effect overlays are rendered at export size
     * into VideoCreator's files, the draft is saved, and ProgressActivity starts with request code
     * 410, which onActivityResult handles.
     */
    private void exportVideo() {
        MyApplication.createCancelled = true;
        progress = 0;
        playbackSeekBar.setProgress(0);
        playbackController.stopAndReset();
        CreatedImageStore.getInstance().getImagePaths().clear();
        VideoCreator.stop(() -> {
            new Handler().postDelayed(() -> {
                if (frameResId != -1) {
                    // Deleting first means a failed render leaves no file instead of one from an
                    // earlier export.
                    VideoCreator.frameFile.delete();
                    try {
                        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), frameResId);
                        int width = frameBitmap.getWidth();
                        int height = frameBitmap.getHeight();
                        // Width and height scale independently, so the overlay is stretched to the
                        // exact export size; a 500x1000 bitmap exported at 720x1280 scales by 1.44
                        // and 1.28.
                        float scaleX = (float) MyApplication.videoWidth / width;
                        float scaleY = (float) MyApplication.videoHeight / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleX, scaleY);
                        Bitmap scaledFrame = Bitmap.createBitmap(frameBitmap, 0, 0, width, height, matrix, false);
                        FileOutputStream out = new FileOutputStream(VideoCreator.frameFile);
                        scaledFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        scaledFrame.recycle();
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (effectResId != -1) {
                    VideoCreator.effectFile.delete();
                    try {
                        Bitmap effectBitmap = BitmapFactory.decodeResource(getResources(), effectResId);
                        // applyAlpha may return a mutable copy; width and height are read from the
                        // original, which has the same size.
                        Bitmap tintedEffect = applyAlpha(effectBitmap, OverlayManager.getInstance().getEffectAlpha());
                        int width = effectBitmap.getWidth();
                        int height = effectBitmap.getHeight();
                        float scaleX = (float) MyApplication.videoWidth / width;
                        float scaleY = (float) MyApplication.videoHeight / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleX, scaleY);
                        Bitmap scaledEffect = Bitmap.createBitmap(tintedEffect, 0, 0, width, height, matrix, false);
                        FileOutputStream out = new FileOutputStream(VideoCreator.effectFile);
                        scaledEffect.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        tintedEffect.recycle();
                        scaledEffect.recycle();
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Pending ticks are removed so no frame loads while the export runs.
                handler.removeCallbacks(playbackController);
                saveDraft();
                // skipSave is set only after saveDraft, so the draft is written exactly once here
                // and the onStop that follows skips it.
                skipSave = true;
                Intent intent = new Intent(PreviewActivity.this, ProgressActivity.class);
                intent.putExtra("key_draft_id", draftId);
                startActivityForResult(intent, 410);
            }, 1000);
        });
    }

    private void showInterstitialAd() {
        InterstitialAds.show();
    }

    /**
     * The player's IllegalStateException is printed and ignored so pausing never crashes the UI.
     */
    private void pauseSafely() {
        try {
            slideshowPlayer.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * One receiver is registered once per action, and the single unregisterReceiver call in
     * onDestroy removes all four registrations.
     */
    private void registerActions() {
        registerReceiver(actionReceiver, new IntentFilter("MVMakerfail_stop_service"));
        registerReceiver(actionReceiver, new IntentFilter("MVMakeraction_not_enough_space_storage"));
        registerReceiver(actionReceiver, new IntentFilter("MVMakeraction_create_image_failed_v2"));
        registerReceiver(actionReceiver, new IntentFilter("MVMakeraction_change_theme"));
    }

    private void resumePlayer() {
        if (loader.getVisibility() != View.VISIBLE) {
            slideshowPlayer.play();
        }
    }

    /**
     * Unregistering is wrapped because, when setupContent returned early, registerActions never
     * ran and unregisterReceiver throws.
     */
    @Override
    protected void onDestroy() {
        slideshowPlayer.stop();
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameIndex = 0;
        transitionIndex = 0;
        super.onDestroy();
    }

    /**
     * Every time the activity pauses, playback pauses and the loader hides.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.log("xxx pause ");
        onPlaybackPause();
    }

    /**
     * musicIndex is always reset to 0 here, so the player uses the first stored track.
     */
    private void selectFirstMusic() {
        if (MusicStore.getInstance().getCount() > 0) {
            musicIndex = 0;
            selectedMusic = MusicStore.getInstance().get(musicIndex);
            slideshowPlayer.setMusic(selectedMusic);
        }
    }

    /**
     * Gives each of the first six tabs a custom view with icon and title, colouring the chosen
     * index's title with the accent colour and the rest white.
     */
    private void setTabIcons(int selectedTabIndex, TabLayout tabLayout) {
        int[] tabIcons = new int[]{R.drawable.ic_transi, R.drawable.ic_frame, R.drawable.ic_effect, R.drawable.ic_time, R.drawable.ic_music, R.drawable.ic_edit_pt_selected};
        String[] tabTitles = new String[]{getString(R.string.trainsition), getString(R.string.frame), getString(R.string.effect), getString(R.string.time), getString(R.string.music), getString(R.string.edit_photo)};
        for (int i = 0; i < 6; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.item_tab_layout, null);
                ImageView icon = customView.findViewById(R.id.iv_icon);
                TextView text = customView.findViewById(R.id.tv_tab);
                icon.setImageResource(tabIcons[i]);
                text.setText(tabTitles[i]);
                text.setTextColor(getResources().getColor(selectedTabIndex == i ? R.color.colorAccent : R.color.white));
                tab.setCustomView(customView);
            }
        }
    }

    public void refreshPlayback() {
        playbackController.startPlayback();
    }

    /**
     * Clears the restart flags, cancel flag and created frames, stops ticks and resets the thumb.
     * It clears Glide's memory cache on the main thread and its disk cache on a new thread,
     * because Glide requires disk clearing off the main thread. Then it shows the loader and
     * restarts the tick loop, which waits until frames arrive.
     */
    public void resetPlayback() {
        needsRestart = false;
        pendingStart = false;
        PrefsUtil.setPreviewState(this, false);
        MyApplication.createCancelled = false;
        CreatedImageStore.getInstance().reset();
        handler.removeCallbacks(playbackController);
        playbackController.stopAndReset();
        com.bumptech.glide.Glide.get(this).clearMemory();
        new Thread() {
            @Override
            public void run() {
                com.bumptech.glide.Glide.get(PreviewActivity.this).clearDiskCache();
            }
        }.start();
        playbackSeekBar.setMax((SelectedImageStore.getInstance().getImages().size() - 1) * ImageCreatorService.FRAMES_PER_GAP);
        loader.setVisibility(View.VISIBLE);
        refreshPlayback();
    }

    /**
     * -1 clears the effect view; the id is kept so exportVideo can render the same effect.
     */
    public void setEffectImage(int resId) {
        if (resId == -1) {
            effectImageView.setImageDrawable(null);
        } else {
            effectImageView.setImageResource(resId);
        }
        this.effectResId = resId;
    }

    /**
     * Applies opacity to the preview and to OverlayManager, which saveDraft and exportVideo read.
     */
    @Override
    public void setEffectAlpha(int alpha) {
        effectImageView.setImageAlpha(alpha);
        OverlayManager.getInstance().setEffectAlpha(alpha);
    }

    /**
     * -1 clears the frame view; the id is kept so exportVideo can render the same frame.
     */
    public void setFrameImage(int resId) {
        if (resId == -1) {
            frameImageView.setImageDrawable(null);
        } else {
            frameImageView.setImageResource(resId);
        }
        this.frameResId = resId;
    }

    /**
     * Without force, the ad shows when the current millisecond count is even, about half the time.
     */
    public void maybeShowInterstitial(boolean force) {
        if (force) {
            InterstitialAds.show();
        } else if (System.currentTimeMillis() % 2 == 0) {
            InterstitialAds.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_preview;
    }

    /**
     * Hiding playback goes through the same pause as leaving the screen.
     */
    @Override
    public void onPlaybackHidden() {
        onPlaybackPause();
    }

    // keeps only the given alpha level on the bitmap
    private Bitmap applyAlpha(Bitmap bitmap, int alpha) {
        // Decoded resource bitmaps may be immutable, so a mutable ARGB_8888 copy is drawn on
        // instead, and the copy is returned.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(bitmap);
        // DST_IN with a colour whose only non-zero byte is alpha multiplies each pixel's alpha by
        // alpha / 255: 128 makes an opaque pixel about half transparent. The mask keeps 0 to 255,
        // so 300 becomes 44.
        int alphaMask = (alpha & 0xff) << 24;
        canvas.drawColor(alphaMask, PorterDuff.Mode.DST_IN);
        return bitmap;
    }

    /**
     * One playback step, run by each tick and by seeking while paused. At the end it loops back
     * and stops. Otherwise it shows the frame at progress and advances it when enough frames are
     * ready, or shows the loader and pauses music. Any exception is printed, and the tick loop
     * carries on.
     */
    private synchronized void updatePlayback() {
        try {
            LogUtil.log("xxx progress display: " + progress + "  second progress: " + playbackSeekBar.getSecondaryProgress() + "   progress max: " + playbackSeekBar.getMax());
            if (progress >= playbackSeekBar.getMax()) {
                progress = 0;
                playbackController.stopAndReset();
            } else {
                // Secondary progress equals the number of frames created so far, which the seek
                // clamp and the buffering checks compare against.
                playbackSeekBar.setSecondaryProgress(CreatedImageStore.getInstance().getCount());
                if (!buffered) {
                    bufferAhead = playbackSeekBar.getSecondaryProgress() - playbackSeekBar.getProgress();
                    // buffered turns true once at least 60 ticks (1.2 transitions) are ready
                    // ahead of the thumb, or once every frame exists.
                    if (bufferAhead >= 60 || playbackSeekBar.getSecondaryProgress() == playbackSeekBar.getMax()) {
                        buffered = true;
                    }
                } else if (playbackSeekBar.getProgress() >= playbackSeekBar.getSecondaryProgress() || playbackSeekBar.getSecondaryProgress() == playbackSeekBar.getMax()) {
                    buffered = false;
                    bufferAhead = 0;
                }
                // A frame is shown only while buffered is true and frames remain ahead, or when
                // all frames are created. Otherwise the loader appears and the music pauses.
                if (playbackSeekBar.getProgress() < playbackSeekBar.getSecondaryProgress() && buffered || playbackSeekBar.getSecondaryProgress() == playbackSeekBar.getMax()) {
                    if (loader != null && loader.getVisibility() == View.VISIBLE) {
                        loader.setVisibility(View.GONE);
                    }
                    try {
                        if (playbackController != null && !playbackController.isPaused()) {
                            slideshowPlayer.play();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Wraps progress to the created count so the list index is valid; with 80
                    // frames, progress 80 shows frame 0.
                    progress %= CreatedImageStore.getInstance().getCount();
                    RequestOptions requestOptions = new RequestOptions();
                    // A signature built from the current time gives every request a new key, and
                    // no disk cache is used, so Glide never serves a stale image for a path.
                    requestOptions.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0));
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    com.bumptech.glide.Glide.with(this)
                            .applyDefaultRequestOptions(requestOptions)
                            .load(CreatedImageStore.getInstance().getImagePaths().get(progress))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    previewImageView.setImageDrawable(resource);
                                }
                            });
                    progress++;
                    // While the user drags, the thumb follows the finger, not playback.
                    if (!seeking) {
                        playbackSeekBar.setProgress(progress);
                    }
                    // Ticks to seconds: at 3 s per gap, progress = 2 * FRAMES_PER_GAP shows
                    // "00:06".
                    int currentTime = (int) ((progress / (float) ImageCreatorService.FRAMES_PER_GAP) * transitionSeconds);
                    currentTimeText.setText(String.format("%02d:%02d", currentTime / 60, currentTime % 60));
                    int totalDuration = (int) ((SelectedImageStore.getInstance().getImages().size() - 1) * transitionSeconds);
                    endTimeText.setText(String.format("%02d:%02d", totalDuration / 60, totalDuration % 60));
                } else {
                    if (loader != null && loader.getVisibility() == View.GONE && !playbackController.isPaused()) {
                        loader.setVisibility(View.VISIBLE);
                    }
                    try {
                        slideshowPlayer.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the ad view at its child views, fills headline, button, icon, rating and advertiser,
     * and hides the rating when absent. The advertiser is shown only when there is no rating.
     * setNativeAd is called last, after every asset view is filled.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
}
