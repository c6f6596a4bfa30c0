package com.soltara.filter.gpu;

import android.content.Context;

/**
 * An input of the filter tool: an image to load, or a filter to run, through a context.
 */
public abstract class ImageSource {
    protected Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
