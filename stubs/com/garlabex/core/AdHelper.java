/*
 * Stand-in for AdHelper of the maker's library com.garlabex.core, which no registry serves: puts a
 * banner in a container. Its ad service serves no ad, so the container gives up its room.
 */
package com.garlabex.core;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdHelper {

    private final ViewGroup container;
    private String adUnitId;

    private AdHelper(ViewGroup container) {
        this.container = container;
    }

    public static AdHelper with(Activity activity, ViewGroup container) {
        return new AdHelper(container);
    }

    public AdHelper setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /** Asks for a banner; none is served, so the container is hidden. */
    public void load() {
        Log.i("AdHelper", "no banner served for " + adUnitId);
        container.setVisibility(View.GONE);
    }
}
