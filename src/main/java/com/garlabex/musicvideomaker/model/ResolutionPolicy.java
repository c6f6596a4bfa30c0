package com.garlabex.musicvideomaker.model;

/**
 * Whether the device can make a video of a given height: the 16:9 frames rendered for it must fit
 * eight times into the memory the app may use.
 */
public class ResolutionPolicy {

    public static boolean isSupported(int height) {
        long frameBytes = (long) height * 16 / 9 * height * 4;
        return frameBytes * 8 <= Runtime.getRuntime().maxMemory();
    }
}
