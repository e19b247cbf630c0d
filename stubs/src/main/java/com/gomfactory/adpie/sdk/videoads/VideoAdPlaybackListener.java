package com.gomfactory.adpie.sdk.videoads;

/**
 * Stand-in for the AdPie SDK: what a video ad reports about its playback.
 */
public interface VideoAdPlaybackListener {
	void onVideoAdStarted();

	void onVideoAdCompleted();

	void onVideoAdPaused();

	void onVideoAdStopped();

	void onVideoAdError();

	void onVideoAdSkipped();
}
