package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service, not served here): the events of a banner
 * or an interstitial; each does nothing unless overridden.
 */
public abstract class AbstractAdListener {

	public void onAdLoaded(Ad ad) {
	}

	public void onError(Ad ad, AdError error) {
	}

	public void onInterstitialDismissed(Ad ad) {
	}
}
