/*
 * Runs the home screen, where each tool button passes a storage-permission check before it opens a
 * fragment in the main container, often with an interstitial ad. Drafts are read from
 * DraftDatabase by a background AsyncTask, and the first draft's thumbnail is drawn into the
 * last-draft tile. A load starts at setup when the storage permissions are already held, on each
 * draft-list broadcast, on DraftListFragment's change callback, and before a tool opens if no load
 * has finished yet. One native ad request asks for up to three ads, stores each one in
 * NativeAdRepository and displays only the first. The receiver registered in initViews is
 * unregistered in onDestroy.
 */
package com.garlabex.musicvideomaker.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlabex.core.AppUtils;
import com.garlabex.core.InterstitialAds;
import com.garlabex.core.NativeAdRepository;
import com.garlabex.musicvideomaker.MyApplication;
import com.garlabex.musicvideomaker.activity.MainActivity;
import com.garlabex.musicvideomaker.edit.photo.make.EditPhotoMVActivity;
import com.garlabex.musicvideomaker.model.Draft;
import com.garlabex.musicvideomaker.model.ImageItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.garlabex.image.video.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import app.editphoto.DraftDatabase;
import app.editphoto.ImageRepository;
import app.editphoto.LogUtil;
import common.DraftListFragment;
import com.bumptech.glide.request.RequestOptions;
import common.PermissionHelper;
import app.editphoto.PrefsUtil;

public class HomeFragment extends BaseFragment implements View.OnClickListener, DraftListFragment.DraftListener {
    /**
     * The number of native ads asked for in one loadAds call. It is also written into adLoadCount
     * on failure, so the first-ad check (count == 1) can no longer match.
     */
    private final static int AD_LOAD_LIMIT = 3;

    /**
     * Set true only in LoadDraftsTask.onPostExecute. The tool paths check it and start a load
     * while none has finished, so taps made before the first load ends can start several loads.
     */
    private boolean draftsLoaded = false;
    /**
     * Replaced with an empty list when a load starts and with the loaded list when it ends.
     */
    private List<Draft> drafts;
    private ImageView lastDraftImage;
    /**
     * Request code sent with the draft-list permission request; the other tools use codes from
     * MainActivity.
     */
    private final static int REQUEST_CODE_DRAFT = 3401;

    private UnifiedNativeAdView adView;
    private RoundedCornerLayout adContainer;
    /**
     * Counts the ads this loader delivers; only the delivery that makes it 1 fills adView.
     */
    private int adLoadCount = 0;

    public static HomeFragment newInstance() {

        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 415 && resultCode == Activity.RESULT_OK) {
            String imgPath = data.getStringExtra("key_photo_path");
            String imgTitle = data.getStringExtra("key_photo_title");
            if (imgPath == null || imgTitle == null) {
                return;
            }
            ImageItem imageItem = new ImageItem();
            imageItem.path = imgPath;
            imageItem.title = imgTitle;
            imageItem.timestamp = System.currentTimeMillis();
            // File.length() gives 0 when the file does not exist, so size is 0 then instead of an
            // error.
            imageItem.size = new File(imgPath).length();
            // The insert result is only logged; the edit fragment opens whatever it returns.
            LogUtil.log("xxx result add image: " + ImageRepository.getInstance(requireContext()).insert(imageItem));
            ImageEditFragment fragment = ImageEditFragment.newInstance(imageItem.path, false);
            openFragment(fragment, R.id.main_container, 1);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_create_video:
                requestCreateVideo();
                break;
            case R.id.iv_merge_video:
                openMergeVideo();
                break;
            case R.id.iv_share:
                AppUtils.shareApp(getActivity(), getActivity().getPackageName());
                break;
            case R.id.iv_studio:
                openStudio();
                break;
            case R.id.iv_last_draft:
            case R.id.view_draft:
                // The same steps sit in the lambda given with REQUEST_CODE_DRAFT and in the branch
                // taken when the call returns true, so the draft list opens on whichever path the
                // helper takes.
                if (PermissionHelper.requestIfNeeded(requireActivity(), o -> {
                    if (!draftsLoaded) {
                        loadDrafts();
                    }
                    InterstitialAds.show();
                    openFragment(DraftListFragment.newInstance(this), R.id.main_container, 1);
                }, REQUEST_CODE_DRAFT, true)) {
                    if (!draftsLoaded) {
                        loadDrafts();
                    }
                    InterstitialAds.show();
                    openFragment(DraftListFragment.newInstance(this), R.id.main_container, 1);
                }
                break;
            case R.id.iv_cut_video:
                openCutVideo();
                break;
            case R.id.iv_edit_photo:
                // The lambda only opens the editor; the true branch also starts a draft load first
                // if none has finished.
                if (PermissionHelper.requestIfNeeded(requireActivity(), o -> openEditPhoto(), MainActivity.REQUEST_CODE_EDIT_PHOTO, true)) {
                    if (!draftsLoaded) {
                        loadDrafts();
                    }
                    openEditPhoto();
                }
                break;
            case R.id.iv_more:
                InterstitialAds.show();
                AppUtils.showMoreApps(getFragmentManager());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_new, container, false);
    }

    @Override
    public void initViews() {
        requireActivity().registerReceiver(draftChangeReceiver, new IntentFilter("MVMakerkey_draft_list_changed"));
        lastDraftImage = (ImageView) findView(R.id.iv_last_draft);
        lastDraftImage.setOnClickListener(this);
        adView = (UnifiedNativeAdView) findView(R.id.ad_view);
        findView(R.id.iv_create_video).setOnClickListener(this);
        findView(R.id.iv_cut_video).setOnClickListener(this);
        findView(R.id.iv_merge_video).setOnClickListener(this);
        findView(R.id.iv_share).setOnClickListener(this);
        findView(R.id.iv_studio).setOnClickListener(this);
        findView(R.id.iv_more).setOnClickListener(this);
        findView(R.id.iv_edit_photo).setOnClickListener(this);
        findView(R.id.view_draft).setOnClickListener(this);
        initAdViews();
        loadNativeAd();

        // Drafts load at setup only when both storage permissions are already held; otherwise the
        // first load comes from a tool tap.
        if (PermissionHelper.hasPermissions(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadDrafts();
        }
    }

    /**
     * Any broadcast with the draft-list action reloads drafts; no extras are read from the intent.
     */
    private BroadcastReceiver draftChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDrafts();
        }
    };

    private void initAdViews() {
        adContainer = (RoundedCornerLayout) findView(R.id.cv_ad);
        // INVISIBLE rather than GONE keeps the ad's space in the layout until the first ad
        // arrives.
        adContainer.setVisibility(View.INVISIBLE);
    }

    private void loadNativeAd() {
        final AdLoader.Builder builder = new AdLoader.Builder(requireContext(), getString(R.string.ad_native_advanced_id));
        // Every delivered ad goes to NativeAdRepository, but only the first is bound to adView.
        // Example: with no failure, ads arriving as counts 1, 2 and 3 show the first and only
        // store the other two.
        builder.forUnifiedNativeAd(ad -> {
            NativeAdRepository.getInstance().add(ad);
            adLoadCount++;
            if (adLoadCount == 1) {
                if (adView != null) {
                    populateAdView(ad, adView);
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Jumping to the limit means any ad delivered after a failure is stored but never
                // shown. Example: a failure comes before any ad, then one ad arrives, and the
                // count goes from 3 to 4, not to 1.
                adLoadCount = AD_LOAD_LIMIT;
            }
        }).build();
        // Asks for AD_LOAD_LIMIT ads in one request.
        adLoader.loadAds(new AdRequest.Builder().build(), AD_LOAD_LIMIT);
    }


    /**
     * Registers the asset views inside adView, fills in the headline and call-to-action, then
     * handles the optional assets. setNativeAd is called only after every asset view is assigned.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets may be missing, so check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon clears the image but leaves the icon view's visibility as the layout set
        // it.
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }

        // Without a star rating, the rating view is hidden and the advertiser line shows if
        // present; if it is absent, the line is made INVISIBLE and keeps its space. With a rating,
        // the advertiser view is left untouched.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(nativeAd);
    }

    /**
     * The lambda opens the studio without starting a draft load; the true branch starts one first
     * if none has finished. On both paths the interstitial is requested after the fragment opens.
     */
    private void openStudio() {
        if (PermissionHelper.requestIfNeeded(requireActivity(), o -> {
            openFragment(StudioFragment.newInstance(), R.id.main_container, 1);
            InterstitialAds.show();
        }, MainActivity.REQUEST_CODE_STUDIO, true)) {
            if (!draftsLoaded) {
                loadDrafts();
            }
            openFragment(StudioFragment.newInstance(), R.id.main_container, 1);
            InterstitialAds.show();
        }
    }

    private void openCutVideo() {
        // Both the permission lambda and the true branch load drafts if needed, open
        // SelectVideoFragment, then show an interstitial. Cut and merge share
        // REQUEST_CODE_VIDEO_TOOLS.
        if (PermissionHelper.requestIfNeeded(requireActivity(), o -> {
            if (!draftsLoaded) {
                loadDrafts();
            }
            openFragment(SelectVideoFragment.newInstance(), R.id.main_container, 0);
            InterstitialAds.show();
        }, MainActivity.REQUEST_CODE_VIDEO_TOOLS, true)) {
            if (!draftsLoaded) {
                loadDrafts();
            }
            openFragment(SelectVideoFragment.newInstance(), R.id.main_container, 0);
            InterstitialAds.show();
        }
    }

    /**
     * Same flow as openCutVideo, with MergeVideoFragment and the same request code.
     */
    private void openMergeVideo() {
        if (PermissionHelper.requestIfNeeded(requireActivity(), o -> {
            if (!draftsLoaded) {
                loadDrafts();
            }
            openFragment(MergeVideoFragment.newInstance(), R.id.main_container, 0);
            InterstitialAds.show();
        }, MainActivity.REQUEST_CODE_VIDEO_TOOLS, true)) {
            if (!draftsLoaded) {
                loadDrafts();
            }
            openFragment(MergeVideoFragment.newInstance(), R.id.main_container, 0);
            InterstitialAds.show();
        }
    }

    /**
     * Uses THREAD_POOL_EXECUTOR rather than the default serial executor, so overlapping loads can
     * run in parallel. Each task hands over its own list when it finishes, so the last one to
     * finish sets drafts and the thumbnail.
     */
    public void loadDrafts() {
        new LoadDraftsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDraftListChanged() {
        loadDrafts();
    }

    private class LoadDraftsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled off the UI thread and read only in onPostExecute.
         */
        private final List<Draft> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list is set on the UI thread. Each load fills a list of its own in the
            // background, and onPostExecute hands it over on the UI thread, so loads that overlap
            // share no list.
            drafts = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The context kept at attach: the fragment may have been detached by now.
            loaded.addAll(DraftDatabase.getInstance(activity).getDrafts());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // draftsLoaded and drafts are set before the context check, so a load that finishes
            // after detach still counts as done.
            draftsLoaded = true;
            drafts = loaded;
            if (getContext() == null) {
                return;
            }
            // Centre-crops the image, then rounds its corners with a radius of 10 px.
            RequestOptions option = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10));
            // Shows the thumbnail of the list's first entry, in whatever order DraftDatabase
            // returns the drafts; an empty list falls back to the bg_draft drawable.
            if (drafts.size() > 0) {
                Glide.with(requireContext()).load(drafts.get(0).thumbnail).apply(option).into(lastDraftImage);
            } else {
                lastDraftImage.setImageResource(R.drawable.bg_draft);
            }
        }
    }

    private void openEditPhoto() {
        // Request code 415 must match the check in onActivityResult.
        startActivityForResult(new Intent(requireContext(), EditPhotoMVActivity.class)
                .putExtra(EditPhotoMVActivity.KEY_MODE, 2), 415);
    }

    private void requestCreateVideo() {
        // openNewProject makes its own draft check, so the lambda path also loads drafts when none
        // have finished.
        if (PermissionHelper.requestIfNeeded(requireActivity(), ifGranted -> openNewProject(), MainActivity.REQUEST_CODE_NEW_PROJECT, true)) {
            if (!draftsLoaded) {
                loadDrafts();
            }
            openNewProject();
        }
    }

    private void openNewProject() {
        if (!draftsLoaded) {
            loadDrafts();
        }
        // The shared static flag is cleared each time a new project opens.
        MyApplication.createCancelled = false;
        openFragment(EditFragment.newInstance(-1, 0, 0), R.id.main_container, 1);
        // Open counts up to 5 mark a new user: a count of 5 gives true, and 6 gives false.
        if (PrefsUtil.getOpenCount(requireContext()) <= 5) {
            ((MainActivity) requireActivity()).setNewUser(true);
        } else {
            ((MainActivity) requireActivity()).setNewUser(false);
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, for example when initViews
        // never ran, and requireActivity throws when the fragment is detached. Catching either one
        // still lets super.onDestroy() run.
        try {
            requireActivity().unregisterReceiver(draftChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
