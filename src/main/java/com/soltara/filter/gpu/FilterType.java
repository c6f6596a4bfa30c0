package com.soltara.filter.gpu;

/**
 * The filters the photo filter tool offers, NOFILTER first.
 */
public enum FilterType {
    NOFILTER,
    GRAYSCALE,
    SEPIA,
    VIVID,
    WARM,
    COOL,
    FADE,
    CONTRAST,
    INVERT
}
