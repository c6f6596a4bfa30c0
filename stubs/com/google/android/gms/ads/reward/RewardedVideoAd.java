/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd, which no registry serves. The service it stands
 * for serves no ad: each load fails, later on the main thread, and no ad is ever loaded to show.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private static final String TAG = "RewardedVideoAd";

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad; the listener hears that none was served. */
    public void loadAd(String adUnitId, AdRequest request) {
        Log.i(TAG, "no rewarded ad served for " + adUnitId);
        if (listener != null) {
            RewardedVideoAdListener l = listener;
            new Handler(Looper.getMainLooper()).post(
                    () -> l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    /** No ad is ever served, so none is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows a loaded ad; none is ever loaded, so this only logs. */
    public void show() {
        Log.w(TAG, "show called with no rewarded ad loaded");
    }
}
