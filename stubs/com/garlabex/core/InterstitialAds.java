/*
 * Stand-in for InterstitialAds of the maker's library com.garlabex.core, which no registry serves:
 * the app's full-screen ad. Its ad service serves no ad, so show() shows nothing.
 */
package com.garlabex.core;

import android.content.Context;
import android.util.Log;

public class InterstitialAds {

    private static String adUnitId;

    /** Sets the ad unit that show() draws from. */
    public static void init(Context context, String unitId) {
        adUnitId = unitId;
    }

    /** Shows a loaded interstitial; none is ever loaded, so this only logs. */
    public static void show() {
        Log.i("InterstitialAds", "no interstitial loaded for " + adUnitId);
    }

    public static void destroy() {
        adUnitId = null;
    }
}
