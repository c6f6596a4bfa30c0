/*
 * Stand-in for Google Mobile Ads' banner view AdView, which no registry serves. The service it
 * stands for serves no ad, so a load leaves the banner empty and takes away its room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for a banner; none is served, so the view gives up its room. */
    public void loadAd(AdRequest request) {
        setVisibility(GONE);
    }
}
