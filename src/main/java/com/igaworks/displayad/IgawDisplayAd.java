package com.igaworks.displayad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.common.request.AdLoadListener;
import com.igaworks.displayad.common.request.AdRequester;
import com.igaworks.displayad.common.request.AdResponseParser;
import com.igaworks.displayad.common.util.DisplayScaler;
import com.igaworks.displayad.common.util.MediationUtil;
import com.igaworks.displayad.part.banner.BannerSpot;
import com.igaworks.displayad.part.banner.listener.IBannerEventCallbackListener;
import com.igaworks.displayad.part.banner.view.BannerContainerView;
import com.igaworks.displayad.part.ending.listener.IEndingAdEventCallbackListener;
import com.igaworks.displayad.part.ending.listener.IEndingAdResultCallbackListener;
import com.igaworks.displayad.part.ending.popup.EndingPopupDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The display-ad SDK's API for the app, MoPub and Unity. Each banner spot key has one BannerSpot,
 * made on first use and kept for the process; each ending spot key has its listeners.
 */
public class IgawDisplayAd {

	private static final ArrayList<BannerSpot> bannerSpots = new ArrayList<BannerSpot>();
	private static final HashMap<String, IEndingAdEventCallbackListener> endingEventListeners = new HashMap<String, IEndingAdEventCallbackListener>();
	private static final HashMap<String, IEndingAdResultCallbackListener> endingResultListeners = new HashMap<String, IEndingAdResultCallbackListener>();

	/** Starts the SDK's initialization in the background; banners started before it ends wait. */
	public static void init(Context context) {
		if (!AdSdk.getInstance().isInitialized()) {
			AdSdk.getInstance().new InitTask(context).start();
		}
	}

	/** Seconds a banner stays before the next network or a new request replaces it. */
	public static void setRefreshTime(int sec) {
		AdSdk.getInstance().setMediationTimeout(sec * 1000);
	}

	public static void setLocation(double latitude, double longitude) {
		AdSdk.getInstance().setLocation(latitude, longitude);
	}

	public static void setSensorLandscapeEnable(boolean enable) {
		AdSdk.getInstance().setLandscape(enable);
	}

	public static void setBannerEventCallbackListener(Context context, String spotKey, IBannerEventCallbackListener listener) {
		bannerSpot(spotKey).setEventCallbackListener(listener);
	}

	public static void startBannerAd(Context context, String spotKey, BannerContainerView container) {
		bannerSpot(spotKey).startBannerAd(context, spotKey, container);
	}

	public static void pauseBannerAd(Context context, String spotKey) {
		bannerSpot(spotKey).pauseBannerAd();
	}

	/** Stops every banner spot. */
	public static void stopBannerAd(Context context) {
		for (BannerSpot spot : bannerSpots) {
			spot.stopBannerAd();
		}
	}

	public static void setEndingAdEventCallbackListener(Activity activity, String spotKey, IEndingAdEventCallbackListener listener) {
		endingEventListeners.put(spotKey, listener);
	}

	public static void setEndingAdResultCallbackListener(Activity activity, String spotKey, IEndingAdResultCallbackListener listener) {
		endingResultListeners.put(spotKey, listener);
	}

	/**
	 * Asks for the spot's ending ad in the activity's orientation, then opens the ending popup: the
	 * ad, or without one the built-in image. The popup's buttons close it and tell the event
	 * listener finish (true) or cancel (false).
	 */
	public static void showEndingAd(final Activity activity, final String spotKey) {
		AdRequester.AdType type = DisplayScaler.isLandscape(activity) ? AdRequester.AdType.GET_LANDSCAPE_ENDING_AD
				: AdRequester.AdType.GET_PORTRAIT_ENDING_AD;
		AdSdk.getInstance().getAdRequester().requestAd(activity, type, "", spotKey, new AdLoadListener() {
			@Override
			public void onAdLoaded(AdRequester.AdType adType, String body, String key, boolean timedOut) {
				openEndingPopup(activity, spotKey, AdResponseParser.parse(body));
			}
		});
	}

	private static void openEndingPopup(Activity activity, final String spotKey, AdResponse response) {
		IEndingAdResultCallbackListener resultListener = endingResultListeners.get(spotKey);
		if (activity.isFinishing()) {
			if (resultListener != null) {
				resultListener.OnEndingAdFailedToShow();
			}
			return;
		}
		final EndingPopupDialog dialog = new EndingPopupDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEndingPopup(dialog, spotKey, false);
			}
		});
		dialog.setFinishListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEndingPopup(dialog, spotKey, true);
			}
		});
		dialog.show();
		boolean hasAd = MediationUtil.hasDirectItems(response);
		if (hasAd) {
			dialog.showAd(response);
		} else {
			dialog.showFallbackImage();
		}
		if (resultListener != null) {
			if (hasAd) {
				resultListener.OnEndingAdShowed();
			} else {
				resultListener.OnEndingAdFailedToShow();
			}
		}
	}

	private static void closeEndingPopup(EndingPopupDialog dialog, String spotKey, boolean isFinish) {
		dialog.dismiss();
		IEndingAdEventCallbackListener listener = endingEventListeners.get(spotKey);
		if (listener != null) {
			listener.OnBtnClickListener(isFinish);
		}
	}

	/** Stops every banner and lets go of the spots and the ending listeners. */
	public static void destroy() {
		stopBannerAd(null);
		bannerSpots.clear();
		endingEventListeners.clear();
		endingResultListeners.clear();
	}

	private static BannerSpot bannerSpot(String spotKey) {
		for (BannerSpot spot : bannerSpots) {
			if (spot.getPlacementId().equals(spotKey)) {
				return spot;
			}
		}
		BannerSpot spot = new BannerSpot(spotKey);
		bannerSpots.add(spot);
		return spot;
	}
}
