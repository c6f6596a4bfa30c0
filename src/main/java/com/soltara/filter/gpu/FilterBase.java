package com.soltara.filter.gpu;

import android.graphics.Bitmap;

import core.OutputCallback;

/**
 * A filter source: a filter type applied to a source bitmap.
 */
public abstract class FilterBase extends ImageSource {
    private FilterType filterType = FilterType.NOFILTER;
    private Bitmap source;

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setSourceBitmap(Bitmap image) {
        this.source = image;
    }

    /**
     * Drops the reference to the source bitmap; the caller still owns it.
     */
    public void release() {
        source = null;
    }

    public abstract void applyFilter(OutputCallback callback);
}
