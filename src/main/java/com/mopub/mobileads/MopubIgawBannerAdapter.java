/*
 * Shows an IGAW display banner in a MoPub banner slot. loadBanner initializes IgawDisplayAd,
 * creates a full-width BannerContainerView, registers a callback under the view key taken from
 * "ii", and starts the banner in that view. The callback either reports that same view as loaded
 * or reports NETWORK_NO_FILL. onInvalidate detaches the view and stops the banner.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.igaworks.displayad.DAErrorCode;
import com.igaworks.displayad.IgawDisplayAd;
import com.igaworks.displayad.part.banner.listener.IBannerEventCallbackListener;
import com.igaworks.displayad.part.banner.view.BannerContainerView;
import com.mopub.common.util.Views;

import java.util.Map;

public class MopubIgawBannerAdapter extends CustomEventBanner {
	private final String TAG = "MopubIGAW";
	private CustomEventBannerListener mBannerListener;
	private Context mContext;
	private BannerContainerView bannerAdView = null;

	@Override
	protected void loadBanner(final Context context, CustomEventBannerListener customEventBannerListener,
			final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
		mBannerListener = customEventBannerListener;
		try {
			mContext = context;

			// Without the "ii" view key, the load fails as a configuration error.
			if (serverExtras.containsKey("ii")) {
				String viewKey = serverExtras.get("ii");
				IgawDisplayAd.init(mContext);
	            IgawDisplayAd.setRefreshTime(120);

				bannerAdView = new BannerContainerView(mContext);
				ViewGroup.LayoutParams layoutParams = bannerAdView.getLayoutParams();
				if (layoutParams == null)
				{
					// Full width, and the SDK's content decides the height.
					layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				} else {
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				bannerAdView.setLayoutParams(layoutParams);
				bannerAdView.setVisibility(View.VISIBLE);

				// The callback is registered for viewKey before startBannerAd is called with the
				// same key and view.
				IgawDisplayAd.setBannerEventCallbackListener(mContext, viewKey, new IBannerEventCallbackListener()
		        {
		            @Override
		            public void OnBannerAdReceiveSuccess()
		            {
						if (mBannerListener != null) {
							try {
								// The container itself is the banner handed to MoPub. An exception
								// from MoPub's listener is turned into INTERNAL_ERROR.
								mBannerListener.onBannerLoaded(bannerAdView);
							} catch (Exception e) {
								mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
							}
						}
		            }

		            @Override
		            public void OnBannerAdReceiveFailed(DAErrorCode errorCode)
		            {
		                String errorMSG = "Fail Loading Banner Ad, ResultCode : " + errorCode.getErrorCode() + ", ResultMsg : " + errorCode.getErrorMessage();
						// Every SDK error code is reported to MoPub as NETWORK_NO_FILL.
						if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		            }
		        });

		        IgawDisplayAd.startBannerAd(mContext, viewKey, bannerAdView);
			} else {
				if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			}
		} catch (Exception e) {
			if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	protected void onInvalidate() {
		// The view is removed from its parent before stopBannerAd is called. The field is cleared
		// even if either call throws.
		try {
			if (bannerAdView != null) {
				Views.removeFromParent(bannerAdView);
				IgawDisplayAd.stopBannerAd(mContext);
				bannerAdView = null;
			}
		} catch (Exception e) { bannerAdView = null; }
	}
}
