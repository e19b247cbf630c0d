package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworkFill;

/**
 * Stand-in for Facebook Audience Network's banner view (an ad service, not served here): a load
 * asks the ad-server stand-in whether the placement fills and reports loaded, or an error.
 */
public class AdView extends FrameLayout implements Ad {

	/** Where the stand-in's loads ask whether a placement fills. */
	static final String FILL_URL = "http://ads.audiencenetwork.example/ad?placement=";

	private final String placementId;
	private AbstractAdListener adListener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
	}

	public void setAdListener(AbstractAdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		AdNetworkFill.request(FILL_URL + placementId, () -> {
			if (adListener != null) {
				adListener.onAdLoaded(this);
			}
		}, () -> {
			if (adListener != null) {
				adListener.onError(this, AdError.NO_FILL);
			}
		});
	}

	public void destroy() {
		adListener = null;
		removeAllViews();
	}
}
