/*
 * Serves banner and interstitial ads through the Facebook Audience Network SDK for the mediation
 * item at the given position, using its ad unit ID as the placement. The banner path pairs a
 * 4-second timeout with the load callbacks through the shared loading flag, and whichever finishes
 * first decides what the banner listener hears. The interstitial is shown as soon as it loads, and
 * success is reported right after show. No gender or location is sent with either request. The
 * interstitial listener must be set before showInterstitial, since every path there calls it
 * without a null check.
 */
package com.igaworks.displayad.common.adapter;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.igaworks.displayad.common.AdCommon;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.part.banner.view.BannerContainerView;

class FacebookAudienceNetworkAdapter implements MediationAdapter {

	private AdView adView;
	private MediationListener bannerListener;
	private MediationListener interstitialListener;
	/**
	 * True while a banner load is pending; the timeout task reports failure only while it is still
	 * true.
	 */
	private boolean loading = true;

	@Override
	public void checkValidMediation() {
		AbstractAdListener adListener = new AbstractAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				super.onAdLoaded(ad);
			}
		};
	}

	public MediationListener getBannerMediationSuccessListener() {
		return bannerListener;
	}

	public MediationListener getIntersitialMediationSuccessListener() {
		return interstitialListener;
	}

	@Override
	public String getNetworkName() {
		return AdCommon.NetworkType.FACEBOOK_AD.getValue();
	}

	@Override
	public void setBannerMediationSuccessListener(MediationListener listener) {
		this.bannerListener = listener;
	}

	@Override
	public void setInterstitialMediationSuccessListener(MediationListener listener) {
		this.interstitialListener = listener;
	}

	@Override
	public void showInterstitial(Context context, AdResponse adResponse, final int position) {
		try {

			String appId = adResponse.getMediationInfo().getMediationItems().get(position).getAdUnitId();

			final InterstitialAd interstitialAd = new InterstitialAd(context, appId);

			interstitialAd.setAdListener(new AbstractAdListener() {
				
				@Override
				public void onInterstitialDismissed(Ad ad) {
					super.onInterstitialDismissed(ad);
					// Tells the mediation manager that the interstitial is gone once the user
					// dismisses it.
					AdSdk.getInstance().getMediationManager().notifyInterstitialClosed();
				}
				
				@Override
				public void onError(Ad ad, AdError error) {
					super.onError(ad, error);
					interstitialListener.onFailure(position);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					super.onAdLoaded(ad);
					interstitialAd.show();
					// Success follows show directly, whereas the AdMob adapter waits for the ad to
					// open.
					interstitialListener.onSuccess(position);
				}
			});

			interstitialAd.loadAd();

		} catch (Exception e) {
			interstitialListener.onFailure(position);
			Logger.logException(Thread.currentThread(), e);
		}
	}

	@Override
	public void startBannerAd(final Context context, final BannerContainerView container, AdResponse adResponse, final int position) {
		try {
			loading = true;
			final Handler handler = new Handler();
			final Runnable timeoutTask = new Runnable() {
				@Override
				public void run() {
					// Reports failure at most once, because nulling the listener makes a later
					// onAdLoaded or onError skip its report. A banner that loads late is still
					// attached to the container.
					if (loading == true && bannerListener != null) {
						bannerListener.onFailure(position);
						bannerListener = null;
					}
				}
			};

			handler.postDelayed(timeoutTask, 4000L);

			Logger.logWarning(Thread.currentThread(), "FacebookAudienceNetworkAdapter.startBannerAd()");

			String appId = adResponse.getMediationInfo().getMediationItems().get(position).getAdUnitId();
			adView = new AdView(context, appId, AdSize.BANNER_HEIGHT_50);

			adView.setAdListener(new AbstractAdListener() {

				@Override
				public void onAdLoaded(Ad ad) {
					super.onAdLoaded(ad);
					try {
						loading = false;
						handler.removeCallbacks(timeoutTask);
						// Emptying the container first makes this banner its only child.
						container.removeAllViewsInLayout();
						container.removeAllViews();
						container.addView(adView);
					} catch (Exception e) {
						Logger.logException(Thread.currentThread(), e);
					} finally {
						if(bannerListener != null) {
							bannerListener.onSuccess(position);
						}
					}
				}

				@Override
				public void onError(Ad ad, AdError error) {
					super.onError(ad, error);
					try {
						// Both the error code and the message are logged before the timeout is
						// cancelled. If anything here throws, the finally still reports failure.
						Logger.logInfo(Thread.currentThread(), "failed to load in " + getNetworkName() + ", error code : " + error.getErrorCode() + ", error message : " + error.getErrorMessage());
						loading = false;
						handler.removeCallbacks(timeoutTask);
					} catch (Exception e) {
						Logger.logException(Thread.currentThread(), e);
					} finally {
						if(bannerListener != null) {
							bannerListener.onFailure(position);
						}
					}
				}
			});
			adView.loadAd();
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
			loading = false;
			bannerListener.onFailure(position);
		}
	}

	@Override
	public void stopBannerAd() {
		try {
			Logger.logTrace(Thread.currentThread(), "FacebookAudienceNetworkAdapter.stopBannerAd");
			if (adView != null) {
				adView.removeAllViews();
				adView.setAdListener(null);
				adView.destroy();
				// Clearing the flag stops a still-pending timeout from reporting failure after
				// stop.
				loading = false;
			}
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}
}
