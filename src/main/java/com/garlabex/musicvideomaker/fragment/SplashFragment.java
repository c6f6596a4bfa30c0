/*
 * Posts one delayed transaction that puts the home screen in place of the splash. onDestroyView
 * removes the pending post, so leaving the splash early stops the switch.
 */
package com.garlabex.musicvideomaker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.garlabex.image.video.R;

/**
 * Shows the app's name for SPLASH_MS, then puts the home screen in main_container.
 */
public class SplashFragment extends BaseFragment {

    private static final long SPLASH_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void initViews() {
        // commitAllowingStateLoss lets the switch go through even if the activity has saved its
        // state by the time the post runs.
        handler.postDelayed(() -> requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, HomeFragment.newInstance(), HomeFragment.class.getName())
                .commitAllowingStateLoss(), SPLASH_MS);
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending post and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
