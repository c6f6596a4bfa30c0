/*
 * Stand-in for NativeAdRepository of the maker's library com.garlabex.core, which no registry
 * serves: the native ads loaded so far, shared by the screens.
 */
package com.garlabex.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdRepository {

    private static final NativeAdRepository INSTANCE = new NativeAdRepository();

    private final List<UnifiedNativeAd> ads = new ArrayList<>();

    public static NativeAdRepository getInstance() {
        return INSTANCE;
    }

    public void add(UnifiedNativeAd ad) {
        ads.add(ad);
    }

    /** The stored ads, oldest first; the list itself, so it follows later adds and clears. */
    public List<UnifiedNativeAd> getAds() {
        return ads;
    }

    public void clear() {
        ads.clear();
    }
}
