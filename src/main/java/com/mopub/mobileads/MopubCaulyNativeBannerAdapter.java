/*
 * Fetches one ad through CaulyCustomAd, downloads its image with MoPub's Volley image loader, and
 * returns an ImageView banner that opens the ad's link when tapped. loadBanner throttles calls,
 * reads the app code and ad type from serverExtras, attaches a CaulyCustomAdListener, and then
 * calls requestAdData. The listener's onLoadedAd starts the image fetch, and that fetch's callback
 * builds and reports the view. Loads, clicks and failures go to mBannerListener, and onInvalidate
 * cancels the Cauly request.
 */
package com.mopub.mobileads;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyCustomAd;
import com.fsn.cauly.CaulyCustomAdListener;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MopubCaulyNativeBannerAdapter extends CustomEventBanner {
	private final String TAG = "MopubCauly";
	private CustomEventBannerListener		mBannerListener;
	/**
	 * Static, so all instances of this class share the throttle below; it holds the millisecond
	 * time of the last request that passed.
	 */
	private static long						last_banner_request				= 0;
	private CaulyCustomAd					mCaulyCustomAd					= null;

	@Override
	protected void loadBanner(final Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras,
			Map<String, String> serverExtras) {
		mBannerListener = customEventBannerListener;
		try {
			final long current_time = System.currentTimeMillis();
			// Calls less than 1000 ms after the last accepted one fail with NO_FILL and leave the
			// timestamp unchanged. After an accepted call at 5000, a call at 5600 fails (600) and
			// one at 6001 passes (1001).
			if ((current_time - last_banner_request) < 1000) {
				if (mBannerListener != null)
					mBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);

				return;
			}
			last_banner_request = current_time;

			String appCode = "";
			int adType = 0;
			if (serverExtras.containsKey("appcode")) {
				appCode = serverExtras.get("appcode");
			} else {
				mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
				return;
			}

			if (serverExtras.containsKey("adtype")) {
				String adTypeExtra = serverExtras.get("adtype");
				// Only all-digit values are parsed, so "-1" or "2a" keep adType at 0. A digit
				// string too big for an int makes parseInt throw, and the outer catch reports
				// NETWORK_NO_FILL.
				if (adTypeExtra != null && adTypeExtra.matches("^[0-9]+$")) {
					adType = Integer.parseInt(adTypeExtra);
				}
			}

			CaulyAdInfo adInfo = new CaulyNativeAdInfoBuilder(appCode).iconImageID(-1).mainImageID(-1).adRatio("720x720").build();
			mCaulyCustomAd = new CaulyCustomAd(context);
			mCaulyCustomAd.setAdInfo(adInfo);
			mCaulyCustomAd.setCustomAdListener(new CaulyCustomAdListener() {
				public void onShowedAd() {
				}

				public void onClikedAd() {
					if (mBannerListener != null) mBannerListener.onBannerClicked();
				}

				public void onLoadedAd(boolean isLoaded) {
					if (isLoaded && mCaulyCustomAd != null && mCaulyCustomAd.getAdsList() != null) {
						// Only the first ad is used; its map supplies the image, linkUrl and id
						// values read below.
						final HashMap adData = mCaulyCustomAd.getAdsList().get(0);
						ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
							}

							@Override
							public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
								// Volley's ImageLoader may first call onResponse with isImmediate
								// true and no bitmap while the image is still downloading, so a
								// missing bitmap counts as a failure only on a non-immediate call.
								if (response.getBitmap() != null) {
									ImageView imageView = new ImageView(context);
									ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
									// 250 dp converted to pixels and rounded: density 2.0 gives
									// 250 * 2 + 0.5 = 500.5, which the cast makes 500.
									int height = (int) (250 * context.getResources().getDisplayMetrics().density + 0.5);

									if (layoutParams == null) {
										layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
									} else {
										layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
										layoutParams.height = height;
									}
									imageView.setLayoutParams(layoutParams);
									imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									imageView.setImageBitmap(response.getBitmap());
									imageView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												// Opens linkUrl through a PendingIntent. If sending
												// is canceled, the exception is swallowed and no
												// click is reported.
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.get("linkUrl").toString()));
												PendingIntent pi = PendingIntent.getActivity(context, 503, intent, PendingIntent.FLAG_UPDATE_CURRENT);
												pi.send();

												if (mBannerListener != null) mBannerListener.onBannerClicked();
											} catch (PendingIntent.CanceledException e) {
											}
										}
									});

									if (mBannerListener != null) {
										try {
											mBannerListener.onBannerLoaded(imageView);

											// The impression goes to Cauly only after MoPub has
											// accepted the view, and only when the ad has an id.
											// Any exception here becomes INTERNAL_ERROR.
											if (adData.get("id") != null) mCaulyCustomAd.sendImpressInform(adData.get("id").toString());
										} catch (Exception e) {
											mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
										}
									}
								} else if (!isImmediate) {
									if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
								}
							}
						};
						Networking.getImageLoader(context).get(adData.get("image").toString(), listener);
					} else {
						if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
					}
				}

				public void onFailedAd(int errorcode, String errormessage) {
					if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
				}
			});
			mCaulyCustomAd.requestAdData(adType, 1);
		} catch (Exception e) {
			if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	protected void onInvalidate() {
		// The field is cleared even if cancel throws. A later onLoadedAd then finds it null and
		// reports NETWORK_NO_FILL.
		try {
			if (mCaulyCustomAd != null) {
				mCaulyCustomAd.cancel();
				mCaulyCustomAd = null;
			}
		} catch (Exception e) {
			mCaulyCustomAd = null;
		}
	}
}
