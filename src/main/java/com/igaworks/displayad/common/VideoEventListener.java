package com.igaworks.displayad.common;

/** What the portrait video dialog tells when its video completes. */
public interface VideoEventListener {

	void onVideoCompleted();
}
