package com.soltara.filter.gpu;

/**
 * Where an image source loads from: the app's resources or its assets.
 */
public enum SourceType {
    RES,
    ASSERT
}
