package com.facebook.ads;

/** Stand-in for Facebook Audience Network (an ad service, not served here): the events of a native ad. */
public interface AdListener {

	void onAdClicked(Ad ad);

	void onAdLoaded(Ad ad);

	void onError(Ad ad, AdError error);

	void onLoggingImpression(Ad ad);
}
