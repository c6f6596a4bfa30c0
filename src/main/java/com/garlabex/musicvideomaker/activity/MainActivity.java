/*
 * Hosts the main screen: setupContent gets the FfmpegRunner and loads its binary, builds a
 * non-cancelable exit dialog that shows a native ad, and initializes interstitial ads. It then
 * shows HomeFragment when the intent carries key_open_home_fragment, which ProgressActivity sets
 * when no images are selected, and SplashFragment otherwise. Back presses are routed by the
 * fragment currently in main_container, and onDestroy releases the ad resources.
 */
package com.garlabex.musicvideomaker.activity;

import androidx.fragment.app.Fragment;

import com.garlabex.core.ExitDialog;
import com.garlabex.core.InterstitialAds;
import com.garlabex.core.NativeAdRepository;
import com.garlabex.musicvideomaker.fragment.BaseFragment;
import com.garlabex.musicvideomaker.fragment.GalleryFragment;
import com.garlabex.musicvideomaker.fragment.HomeFragment;
import com.garlabex.musicvideomaker.fragment.SplashFragment;

import net.garlabex.image.video.R;

import app.editphoto.LogUtil;
import app.editphoto.FfmpegCallback;
import app.editphoto.FfmpegException;
import app.editphoto.FfmpegRunner;
import app.editphoto.VideoLoader;

public class MainActivity extends BaseActivity {

    /**
     * Request codes with distinct values, so results can be told apart by code.
     */
    public static final int REQUEST_CODE_NEW_PROJECT = 325;
    public static final int REQUEST_CODE_VIDEO_TOOLS = 346;
    public static final int REQUEST_CODE_STUDIO = 347;
    public static final int REQUEST_CODE_EDIT_PHOTO = 348;
    public static final int REQUEST_CODE_349 = 349;

    private ExitDialog exitDialog;

    private FfmpegRunner ffmpegRunner;

    private boolean newUser;

    /**
     * Both loadBinary calls catch their own FfmpegException, so setupContent continues past
     * loadFfmpegBinary whatever happens. Only the first call gets a callback with overridden methods.
     */
    private void loadFfmpegBinary() {
        try {
            ffmpegRunner.loadBinary(new FfmpegCallback() {

                @Override
                public void onSuccess() {
                    super.onSuccess();
                }

                @Override
                public void onFailure() {
                }

            });
        } catch (FfmpegException e) {
            LogUtil.log("xxx onFailed 11111111");
        }
        try {
            ffmpegRunner.loadBinary(new FfmpegCallback() {
            });
        } catch (FfmpegException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupContent() {
        // Logs the formatted value of a fixed duration; nothing else uses the result.
        LogUtil.log("test time: " + VideoLoader.formatDuration(120400L));
        // Must be assigned before loadFfmpegBinary, which dereferences it.
        ffmpegRunner = FfmpegRunner.getInstance(getApplicationContext());
        loadFfmpegBinary();
        // Built once per activity; its close action is this::finish, and disabling both cancel
        // paths means only the dialog's own controls can dismiss it.
        exitDialog = new ExitDialog.Builder(this,
                getString(R.string.ad_native_advanced_id), this::finish)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLayout(R.layout.dialog_exit_app)
                .build();
        // Initialized here so the InterstitialAds.show calls in onBackPressed have a unit id;
        // released in onDestroy.
        InterstitialAds.init(this, getString(R.string.admob_full_id));

        boolean openHomeFragment = getIntent().getBooleanExtra("key_open_home_fragment", false);
        if (openHomeFragment) {
            // Home is tagged with its class name and pushed on the back stack.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, HomeFragment.newInstance(), HomeFragment.class.getName())
                    .addToBackStack(null)
                    .commit();
        } else {
            // Splash is not added to the back stack.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, SplashFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment instanceof HomeFragment) {
            // The interstitial is shown only when exitDialog.show() returns true.
            if (exitDialog.show()) {
                InterstitialAds.show();
            }
        } else if (fragment instanceof GalleryFragment) {
            ((GalleryFragment) fragment).onBackPressed();
            // The gallery handles back itself, then an interstitial is requested on every such
            // press.
            InterstitialAds.show();
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else {
            // For any other fragment, back pops one entry only if one exists; with an empty stack
            // nothing happens, because super.onBackPressed is never called.
            if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Ad resources are released before super.onDestroy.
        NativeAdRepository.getInstance().clear();
        InterstitialAds.destroy();
        super.onDestroy();
    }

    /**
     * Set by home when a new project starts: true while the app has been opened five times or fewer.
     */
    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
