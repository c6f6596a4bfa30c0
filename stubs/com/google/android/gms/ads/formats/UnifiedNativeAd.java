/*
 * Stand-in for Google Mobile Ads' UnifiedNativeAd, which no registry serves: a served native ad's
 * assets. The service it stands for serves none.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    /** Null when the ad has no rating. */
    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
