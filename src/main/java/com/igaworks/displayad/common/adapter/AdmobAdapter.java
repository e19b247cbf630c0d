/*
 * Serves banner and interstitial ads through the Google Mobile Ads SDK for one mediation item,
 * chosen by its position in the response's mediation items, and uses that item's ad unit ID for
 * the request. Every request built here carries the gender from AdSdk, and also a location when
 * both coordinates are known. Banner results reach the banner listener either from the load
 * callbacks or from a 4-second timeout, and the shared loading flag decides which report wins. The
 * interstitial listener must be set before showInterstitial, since every path there calls it
 * without a null check.
 */
package com.igaworks.displayad.common.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.igaworks.displayad.common.AdCommon;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.part.banner.view.BannerContainerView;

public class AdmobAdapter implements MediationAdapter {

	private AdView adView;
	/**
	 * Banner and interstitial requests share this field and each call replaces it, so it only
	 * holds the most recent request.
	 */
	private AdRequest adRequest;
	private MediationListener bannerListener;
	private MediationListener interstitialListener;
	/**
	 * True while a banner load is pending. Either load callback, a startup exception or
	 * stopBannerAd clears it, and the timeout task reports failure only while it is still true.
	 */
	private boolean loading = true;

	@Override
	public void checkValidMediation() {

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
		};
	}

	public MediationListener getBannerMediationSuccessListener() {
		return bannerListener;
	}

	/**
	 * Maps the AdSdk gender string to an AdRequest constant. Null, empty, or any value other than
	 * AdCommon.Gender.MAIL or AdCommon.Gender.FEMAIL gives GENDER_UNKNOWN.
	 */
	public int getGender(Context context) {
		String gender = AdSdk.getInstance().getGender(context);
		if (gender == null || gender.length() == 0) {
			return AdRequest.GENDER_UNKNOWN;
		}
		if (gender.equals(AdCommon.Gender.MAIL)) {
			return AdRequest.GENDER_MALE;
		} else if (gender.equals(AdCommon.Gender.FEMAIL)) {
			return AdRequest.GENDER_FEMALE;
		} else {
			return AdRequest.GENDER_UNKNOWN;
		}
	}

	public MediationListener getIntersitialMediationSuccessListener() {
		return interstitialListener;
	}

	@Override
	public String getNetworkName() {
		return AdCommon.NetworkType.ADMOB.getValue();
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
	public void showInterstitial(final Context context, AdResponse adResponse, final int position) {
		try {
			// An out-of-range position makes get throw, and the catch below turns that into
			// onFailure for the same position.
			final String adUnitid = adResponse.getMediationInfo().getMediationItems().get(position).getAdUnitId();
			final InterstitialAd interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(adUnitid);

			double _lat = AdSdk.getInstance().getLatitude();
			double _lng = AdSdk.getInstance().getLongitude();

			// create ad request; -1000.0 marks an unknown location
			if (_lat != -1000.0 && _lng != -1000.0) {
				Location location = new Location("network");
				location.setLatitude(_lat);
				location.setLongitude(_lng);
				AdRequest.Builder builder = new AdRequest.Builder().setGender(getGender(context)).setLocation(location);
				adRequest = builder.build();
			} else {
				adRequest = new AdRequest.Builder().setGender(getGender(context)).build();
			}

			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					AdSdk.getInstance().getMediationManager().notifyInterstitialClosed();
				}
				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The interstitial is shown as soon as it loads, so for the caller loading and
					// showing are a single step.
					interstitial.show();
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					interstitialListener.onFailure(position);
				};

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					// Success is reported when the ad opens, not when it loads.
					interstitialListener.onSuccess(position);
				};
			});
			interstitial.loadAd(adRequest);

		} catch (Exception e) {
			interstitialListener.onFailure(position);
			Logger.logException(Thread.currentThread(), e);
		}
	}

	@Override
	public void startBannerAd(final Context context, final BannerContainerView container, AdResponse adResponse, final int position) {
		try {
			loading = true;
			// The Handler is tied to the calling thread's Looper, so the timeout runs on that
			// thread. On a thread without a Looper this constructor throws into the catch below.
			final Handler handler = new Handler();
			final Runnable timeoutTask = new Runnable() {
				@Override
				public void run() {
					// Reports failure at most once, because nulling the listener makes the later
					// load callbacks skip their reports. For example, if a banner loads after 5
					// seconds, it is still attached to the container, but the failure reported at
					// 4 seconds stands.
					if (loading == true && bannerListener != null) {
						bannerListener.onFailure(position);
						bannerListener = null;
					}
				}
			};

			handler.postDelayed(timeoutTask, 4000L);

			Logger.logWarning(Thread.currentThread(), "AdmobAdapter.startBannerAd()");

			String appId = adResponse.getMediationInfo().getMediationItems().get(position).getAdUnitId();

			adView = new AdView(context);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(appId);

			double _lat = AdSdk.getInstance().getLatitude();
			double _lng = AdSdk.getInstance().getLongitude();

			// This is the same sentinel test as in showInterstitial: a location is added only when
			// neither coordinate is -1000.0.
			if (_lat != -1000.0 && _lng != -1000.0) {
				Location location = new Location("network");
				location.setLatitude(_lat);
				location.setLongitude(_lng);
				AdRequest.Builder builder = new AdRequest.Builder().setGender(getGender(context)).setLocation(location);
				adRequest = builder.build();
			} else {
				AdRequest.Builder builder = new AdRequest.Builder().setGender(getGender(context));
				adRequest = builder.build();
			}

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						loading = false;
						handler.removeCallbacks(timeoutTask);
						// The container is emptied first so this banner replaces whatever it held
						// before.
						container.removeAllViewsInLayout();
						container.removeAllViews();
						container.addView(adView);
					} catch (Exception e) {
						Logger.logException(Thread.currentThread(), e);
					} finally {
						// Reported in finally so that success goes out even if attaching the view
						// threw. It is skipped when the timeout already fired and cleared the
						// listener.
						if (bannerListener != null) {
							bannerListener.onSuccess(position);
						}
					}
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					try {
						Logger.logInfo(Thread.currentThread(), "failed to load in " + getNetworkName() + ", error code : " + i);
						loading = false;
						handler.removeCallbacks(timeoutTask);
					} catch (Exception e) {
						Logger.logException(Thread.currentThread(), e);
					} finally {
						if (bannerListener != null) {
							bannerListener.onFailure(position);
						}
					}
				}
			});
			adView.loadAd(adRequest);
		} catch (Exception e) {
			loading = false;
			bannerListener.onFailure(position);
			Logger.logException(Thread.currentThread(), e);
		}
	}

	@Override
	public void stopBannerAd() {
		try {
			Logger.logTrace(Thread.currentThread(), "AdmobAdapter.stopBannerAd");
			if (adView != null) {
				adView.removeAllViews();
				adView.setAdListener(null);
				adView.destroy();
				// Clearing the flag keeps a still-pending timeout from reporting failure after the
				// banner is stopped.
				loading = false;
			}
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}
}
