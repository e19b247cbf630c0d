package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworkFill;

/**
 * Stand-in for Google Mobile Ads' banner view (an ad service, not served here): a load asks the
 * ad-server stand-in whether the ad unit fills and reports loaded, or failed with no fill.
 */
public class AdView extends FrameLayout {

	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdNetworkFill.request(request.fillUrl(adUnitId), () -> {
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		}, () -> {
			if (adListener != null) {
				adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void destroy() {
		adListener = null;
		removeAllViews();
	}
}
