/*
 * Stand-in for NativeAd of the maker's library com.garlabex.core, which no registry serves: loads a
 * native ad into a container, shown with a given layout (a UnifiedNativeAdView holding ad_headline
 * and ad_call_to_action). Its ad service serves no ad, so a load hides the container.
 */
package com.garlabex.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import net.garlabex.image.video.R;

public class NativeAd {

    private final Builder builder;
    private AdListener listener;

    private NativeAd(Builder builder) {
        this.builder = builder;
    }

    /** May be set after load(): the answer comes later on the main thread. */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new AdLoader.Builder(builder.context, builder.adUnitId)
                .forUnifiedNativeAd(this::show)
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        builder.container.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onAdFailed(errorCode);
                        }
                    }
                }).build().loadAds(new AdRequest.Builder().build(), 1);
    }

    private void show(UnifiedNativeAd ad) {
        UnifiedNativeAdView view = (UnifiedNativeAdView) LayoutInflater.from(builder.context)
                .inflate(builder.layoutId, builder.container, false);
        view.setHeadlineView(view.findViewById(R.id.ad_headline));
        view.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) view.getCallToActionView()).setText(ad.getCallToAction());
        view.setNativeAd(ad);
        builder.container.removeAllViews();
        builder.container.addView(view);
        builder.container.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public interface AdListener {

        void onAdFailed(int error);

        void onAdLoaded();
    }

    public static class Builder {

        private final Context context;
        private ViewGroup container;
        private int layoutId;
        private String adUnitId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public NativeAd build() {
            return new NativeAd(this);
        }
    }
}
