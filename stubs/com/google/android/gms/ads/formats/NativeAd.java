/*
 * Stand-in for Google Mobile Ads' formats.NativeAd, which no registry serves: only its Image.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** A picture asset of a native ad. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
