package com.igaworks.displayad.common.util;

/** Called when a countdown, or the SDK's initialization, ends. */
public interface TimerCallback {

	void onTimeout();
}
