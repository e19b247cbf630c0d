package com.google.android.gms.ads;

import android.content.Context;

import standin.AdNetworkFill;

/**
 * Stand-in for Google Mobile Ads' interstitial (an ad service, not served here): a load asks the
 * ad-server stand-in whether the ad unit fills; show opens it.
 */
public class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdNetworkFill.request(request.fillUrl(adUnitId), () -> adListener.onAdLoaded(),
				() -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
	}

	public void show() {
		adListener.onAdOpened();
	}
}
