package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for the MoPub SDK's custom-event banner base class: MoPub creates the adapter by name
 * and calls these methods. Only the members the adapters in this project use are here.
 */
public abstract class CustomEventBanner {

	protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras,
			Map<String, String> serverExtras);

	protected abstract void onInvalidate();

	public interface CustomEventBannerListener {
		void onBannerLoaded(View bannerView);

		void onBannerFailed(MoPubErrorCode errorCode);

		void onBannerClicked();
	}
}
