package com.ads.sdk.listener;

/**
 * The app's start listener for the video view, which only keeps it.
 */
public interface StartListener {
}
