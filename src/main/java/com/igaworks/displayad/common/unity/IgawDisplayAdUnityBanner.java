/*
 * Wraps one banner ad for a Unity host. create builds a full-screen vertical LinearLayout anchored
 * to the top or bottom edge, lays it over the activity's content, nests a BannerContainerView
 * inside it, and registers a load callback for the spot. startBannerAd, stopBannerAd,
 * pauseBannerAd and setVisibility each post work to the UI thread. They act only after create's
 * runnable has set bannerView, so create has to run first. Load success and failure go to the
 * optional callback listener given to the constructor.
 */
package com.igaworks.displayad.common.unity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.igaworks.displayad.DAErrorCode;
import com.igaworks.displayad.IgawDisplayAd;
import com.igaworks.displayad.part.banner.listener.IBannerEventCallbackListener;
import com.igaworks.displayad.part.banner.view.BannerContainerView;
import com.unity3d.player.UnityPlayer;

public class IgawDisplayAdUnityBanner {

	private Activity activity = null;
	private BannerContainerView bannerView = null;
	/**
	 * Stays null with the one-argument constructor, and load results are then dropped.
	 */
	private IgawDisplayAdUnityCallbackListener callbackListener = null;
	/**
	 * A bannerType equal to 0 anchors the banner at the top; any other value, not only 1, anchors
	 * it at the bottom.
	 */
	private final int bannerTypeDefault = 0;
	private final int bannerTypeAlt = 1;
	
	public IgawDisplayAdUnityBanner(Activity activity){
		this.activity = activity;
	}
	
	public IgawDisplayAdUnityBanner(Activity activity, IgawDisplayAdUnityCallbackListener callbackListener){
		this.activity = activity;
		this.callbackListener = callbackListener;
	}

	/**
	 * Each call adds another overlay layout to the activity and replaces the bannerView reference,
	 * so later start, stop and pause calls act on the newest view.
	 */
	public void create(String spotKey, int bannerType){

		// The anonymous runnable copies its arguments through start(), which returns the same
		// instance, so run() reads its own fields on the UI thread.
		activity.runOnUiThread((new Runnable() {
			private String spotKey;
			private int bannerType;
			public void run() {
				LinearLayout baseLayout = new LinearLayout(UnityPlayer.currentActivity);
				baseLayout.setOrientation(LinearLayout.VERTICAL);
				if(bannerType == bannerTypeDefault){
					baseLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				}else{
					baseLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				}
				// addContentView layers the layout above the existing content. Filling the parent
				// both ways is what lets the gravity set above push the banner to the top or
				// bottom edge.
				activity.addContentView(baseLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				// The banner wrapper is full width but only as tall as the banner itself.
				LinearLayout.LayoutParams bannerContainerViewParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				LinearLayout sdkBannerLayout = new LinearLayout(UnityPlayer.currentActivity);
				sdkBannerLayout.setOrientation(LinearLayout.VERTICAL);
				sdkBannerLayout.setGravity(Gravity.BOTTOM);
				sdkBannerLayout.setLayoutParams(bannerContainerViewParam);
				bannerView = new BannerContainerView(UnityPlayer.currentActivity);
				sdkBannerLayout.addView(bannerView);
				
				baseLayout.addView(sdkBannerLayout);

				// The listener is registered per spot key, and each event is forwarded only when a
				// callbackListener was supplied.
				IgawDisplayAd.setBannerEventCallbackListener(IgawDisplayAdUnityBanner.this.activity, spotKey, new IBannerEventCallbackListener() {
					@Override
					public void OnBannerAdReceiveFailed(DAErrorCode errorCode) {
						if(IgawDisplayAdUnityBanner.this.callbackListener != null){
							// DAErrorCode is split into its numeric code and its message for the
							// Unity side.
							callbackListener.AdLoadFailed(errorCode.getErrorCode(), errorCode.getErrorMessage());
						}
						
					}

					@Override
					public void OnBannerAdReceiveSuccess() {
						if(IgawDisplayAdUnityBanner.this.callbackListener != null){
							callbackListener.AdLoadSuccess();
						}
						
					}
				});
			}

			public Runnable start(String spotKey, int bannerType) {
				this.spotKey = spotKey;
				this.bannerType = bannerType;
				return this;
			}
		}).start(spotKey, bannerType));
	}


	public void startBannerAd(String spotKey){

		activity.runOnUiThread((new Runnable() {
			private String spotKey;
			public void run() {

				// If create's runnable has not run yet, bannerView is null and the start request
				// is skipped.
				if(IgawDisplayAdUnityBanner.this.bannerView != null){
					IgawDisplayAd.startBannerAd(IgawDisplayAdUnityBanner.this.activity, spotKey, IgawDisplayAdUnityBanner.this.bannerView);
				}
			}

			public Runnable start(String spotKey) {
				this.spotKey = spotKey;
				return this;
			}
		}).start(spotKey));
	}

	public void stopBannerAd(String spotKey){

		activity.runOnUiThread((new Runnable() {
			private String spotKey;
			public void run() {
				if(IgawDisplayAdUnityBanner.this.bannerView != null){
					// The stop call is keyed by the activity alone.
					IgawDisplayAd.stopBannerAd(IgawDisplayAdUnityBanner.this.activity);
				}
			}

			public Runnable start(String spotKey) {
				this.spotKey = spotKey;
				return this;
			}
		}).start(spotKey));
	}


	public void pauseBannerAd(String spotKey){

		activity.runOnUiThread((new Runnable() {
			private String spotKey;
			public void run() {
				if(IgawDisplayAdUnityBanner.this.bannerView != null){
					IgawDisplayAd.pauseBannerAd(IgawDisplayAdUnityBanner.this.activity, spotKey);
				}
			}

			public Runnable start(String spotKey) {
				this.spotKey = spotKey;
				return this;
			}
		}).start(spotKey));
	}

	public void setVisibility(boolean visible){

		activity.runOnUiThread((new Runnable() {
			private boolean visible;
			public void run() {
				if(IgawDisplayAdUnityBanner.this.bannerView != null){
					// INVISIBLE, unlike GONE, keeps the banner's space in the layout, so hiding it
					// does not shift the overlay.
					if(visible){
						IgawDisplayAdUnityBanner.this.bannerView.setVisibility(View.VISIBLE);
					}else{
						IgawDisplayAdUnityBanner.this.bannerView.setVisibility(View.INVISIBLE);
					}
				}
			}

			public Runnable start(boolean visible) {
				this.visible = visible;
				return this;
			}
		}).start(visible));
	}

}
