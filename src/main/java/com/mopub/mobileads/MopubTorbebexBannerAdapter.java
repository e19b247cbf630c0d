/*
 * Shows a TorbebexBannerAdView as a MoPub banner, with the adapter itself acting as the view's
 * load, failure and click listener. loadBanner checks the "pi" and "ii" keys, applies the optional
 * height and Wi-Fi rule, configures the view without auto refresh, and calls loadAd. The callbacks
 * forward results to mBannerListener.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.mopub.common.util.Views;
import com.torbebex.ad.TorbebexAdError;
import com.torbebex.ad.TorbebexAdView;
import com.torbebex.ad.TorbebexBannerAdView;

import java.util.Map;

public class MopubTorbebexBannerAdapter extends CustomEventBanner implements TorbebexAdView.OnAdClickedListener, 
		TorbebexAdView.OnAdFailedListener, TorbebexAdView.OnAdLoadedListener {
	private CustomEventBannerListener 	mBannerListener;
	private TorbebexBannerAdView			bannerAdView		= null;

	private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
		// Both the publisher id and the inventory id must be present and non-null.
		return serverExtras.get("pi") != null && serverExtras.get("ii") != null;
	}

	@Override
	public void OnAdClicked() {
		if (mBannerListener != null) mBannerListener.onBannerClicked();
	}

	@Override
	public void OnAdFailed(TorbebexAdError errorCode, String msg) {
		// Every SDK error is reported as NETWORK_NO_FILL.
		if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
	}

	@Override
	public void OnAdLoaded() {
		if (mBannerListener != null) {
			try {
				mBannerListener.onBannerLoaded(bannerAdView);
			} catch (Exception e) {
				mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
			}
		}
	}

	@Override
	protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		mBannerListener = customEventBannerListener;
		try {
			if (serverExtrasAreValid(serverExtras)) {
				final String publisherId = serverExtras.get("pi");
				final String inventoryId = serverExtras.get("ii");
				
				// Defaults to 50. An "h" value that is not an integer makes valueOf throw, and the
				// outer catch reports NETWORK_NO_FILL.
				int height = 50;
				if (serverExtras.get("h") != null)
					height = Integer.valueOf(serverExtras.get("h")).intValue();

				try {
					// When wifi is "1", the load fails unless Wi-Fi is enabled. Errors in this
					// check are ignored.
					if (serverExtras.containsKey("wifi") && serverExtras.get("wifi").equals("1")) {
						final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						if (wifiManager != null && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
							if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
							return;
						}
					}
				} catch (Exception e) { }

				bannerAdView = new TorbebexBannerAdView(context);
				// The listeners are attached before loadAd so that its callbacks reach this
				// adapter.
				bannerAdView.setOnAdLoadedListener(this);
				bannerAdView.setOnAdFailedListener(this);
				bannerAdView.setOnAdClickedListener(this);
				bannerAdView.setPublisherId(publisherId);
				bannerAdView.setInventoryId(inventoryId);
				bannerAdView.setAdHeight(height);
				bannerAdView.setAutoRefresh(false);
				bannerAdView.loadAd();
			} else {
				if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			}
		} catch (Exception e) {
			if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	protected void onInvalidate() {
		// Detaches and destroys the view. The field is cleared even if either call throws.
		try {
			if (bannerAdView != null) {
				Views.removeFromParent(bannerAdView);
				bannerAdView.destroy();
				bannerAdView = null;
			}
		} catch (Exception e) { bannerAdView = null; }
	}
}
