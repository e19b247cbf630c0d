package com.facebook.ads;

import android.content.Context;

import standin.AdNetworkFill;

/**
 * Stand-in for Facebook Audience Network's interstitial (an ad service, not served here): a load
 * asks the ad-server stand-in whether the placement fills and reports loaded, or an error; show
 * has nothing to display.
 */
public class InterstitialAd implements Ad {

	private final String placementId;
	private AbstractAdListener adListener;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AbstractAdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		AdNetworkFill.request(AdView.FILL_URL + placementId, () -> adListener.onAdLoaded(this),
				() -> adListener.onError(this, AdError.NO_FILL));
	}

	public void show() {
	}
}
