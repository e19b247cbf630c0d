package com.mintegral.msdk.out;

import java.util.List;

/**
 * Stand-in for the Mintegral SDK: what a native ad handler reports.
 */
public class NativeListener {

	public interface NativeAdListener {
		void onAdFramesLoaded(List<Frame> frames);

		void onAdLoaded(List<Campaign> campaigns, int template);

		void onAdLoadError(String message);

		void onAdClick(Campaign campaign);

		void onLoggingImpression(int adSourceType);
	}
}
