package com.igaworks.displayad;

import android.content.Context;

import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.part.banner.BannerSpot;
import com.igaworks.displayad.part.banner.listener.IBannerEventCallbackListener;
import com.igaworks.displayad.part.banner.view.BannerContainerView;

import java.util.ArrayList;

/**
 * The display-ad SDK's API for the app, MoPub and Unity. Each banner spot key has one BannerSpot,
 * made on first use and kept for the process.
 */
public class IgawDisplayAd {

	private static final ArrayList<BannerSpot> bannerSpots = new ArrayList<BannerSpot>();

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
