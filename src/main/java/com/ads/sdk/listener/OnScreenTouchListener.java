package com.ads.sdk.listener;

/**
 * Told of each touch on the video surface; its answer is returned as the touch's consumed flag.
 */
public interface OnScreenTouchListener {
	boolean onScreenTouch();
}
