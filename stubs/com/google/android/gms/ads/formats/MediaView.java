/*
 * Stand-in for Google Mobile Ads' MediaView, which no registry serves: the view that holds a native
 * ad's main picture or video.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
