/*
 * Packs the video's path, name and duration in ms into arguments under the keys TrimVideoFragment
 * reads back, so they survive the fragment's recreation.
 */
package com.garlabex.musicvideomaker.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Makes the trim screen for a video.
 */
public class TrimFragmentFactory {

    public static Fragment create(String path, String name, long durationMs) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("name", name);
        args.putLong("duration", durationMs);
        TrimVideoFragment fragment = new TrimVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
