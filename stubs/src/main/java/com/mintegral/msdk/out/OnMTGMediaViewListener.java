package com.mintegral.msdk.out;

/**
 * Stand-in for the Mintegral SDK: what a media view reports.
 */
public interface OnMTGMediaViewListener {
	void onEnterFullscreen();

	void onExitFullscreen();

	void onStartRedirection(Campaign campaign, String url);

	void onFinishRedirection(Campaign campaign, String url);

	void onRedirectionFailed(Campaign campaign, String url);

	void onVideoAdClicked(Campaign campaign);
}
