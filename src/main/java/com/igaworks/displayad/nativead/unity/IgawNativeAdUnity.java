/*
 * Gives Unity code a thin bridge of strings and numbers over one IgawNativeAd held per instance.
 * The actions that touch the ad are run through the activity's UI thread and do nothing until
 * create's runnable has set nativeAd, so create must be called first. The three getters read
 * nativeAd directly on the calling thread and return an empty string while it is unset. Load
 * results are flattened into separate fields for the callback listener.
 */
package com.igaworks.displayad.nativead.unity;

import android.app.Activity;

import com.igaworks.displayad.nativead.IgawJSONConverter;
import com.igaworks.displayad.nativead.IgawNativeAd;
import com.igaworks.displayad.nativead.IgawNativeAdErrorCode;
import com.igaworks.displayad.nativead.IgawNativeAdListener;
import com.igaworks.displayad.nativead.IgawNativeAdModel;

public class IgawNativeAdUnity {

	private Activity activity;
	private IgawNativeAd nativeAd;
	/**
	 * Null when the one-argument constructor is used; load results are then dropped.
	 */
	private IgawNativeAdUnityCallbackListener callbackListener;

	public IgawNativeAdUnity(Activity activity) {
		this.activity = activity;
	}

	public IgawNativeAdUnity(Activity activity, IgawNativeAdUnityCallbackListener callbackListener) {
		this.activity = activity;
		this.callbackListener = callbackListener;
	}

	/**
	 * Click action.
	 */
	public void clickAction() {
		// runOnUiThread runs the task at once when already on the UI thread and otherwise queues
		// it, so calls made in order from one thread run in that order.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (nativeAd != null) {
					nativeAd.clickAction(activity);
				}
			}
		});
	}

	/**
	 * Create.
	 *
	 * @param placementId the placement id
	 */
	public void create(final String placementId) {
		activity.runOnUiThread(new Runnable() {
			// start stores the id on the anonymous runnable and returns it, so the id can be
			// supplied in the same expression that schedules the runnable.
			public Runnable start(String placementId) {
				this.placementId = placementId;
				return this;
			}
			private String placementId;

			@Override
			public void run() {
				// Each create call replaces the field with a new ad built for the given placement.
				nativeAd = new IgawNativeAd(activity, placementId, new IgawNativeAdListener() {
					@Override
					public void OnNativeAdRequestFailed(final IgawNativeAdErrorCode igawNativeAdErrorCode) {
						if(callbackListener != null) {
							callbackListener.AdLoadFailed(igawNativeAdErrorCode.getErrorCode(),igawNativeAdErrorCode.getErrorMessage());
						}
					}

					@Override
					public void OnNativeAdRequestSucceeded(final IgawNativeAd igawNativeAd) {
						// A null ad reports nothing to the listener.
						if(igawNativeAd != null) {
							// The ad's contents string is converted to a model; if conversion
							// yields null, the listener gets AdLoadFailed with the EXCEPTION code
							// instead of AdLoadSuccess.
							IgawNativeAdModel nativeAdModel = IgawJSONConverter.getNativeAdModel(igawNativeAd.getNativeAdContents());
							if(callbackListener != null) {
								if(nativeAdModel!= null) {
									callbackListener.AdLoadSuccess(
											nativeAdModel.getTitle(),nativeAdModel.getIconImgURL(),nativeAdModel.getIconHeight(),nativeAdModel.getIconWidth(),nativeAdModel.getSummaryDescription(),nativeAdModel.getDetailDescription(),nativeAdModel.getScreenshotsImgURL(),nativeAdModel.getScreenShotsHeight(),nativeAdModel.getScreenShotsWidth(),nativeAdModel.getRating(),nativeAdModel.getAction()
									 );
								} else {
									IgawNativeAdErrorCode igawNativeAdErrorCode = new IgawNativeAdErrorCode(IgawNativeAdErrorCode.EXCEPTION);

									callbackListener.AdLoadFailed(igawNativeAdErrorCode.getErrorCode(),igawNativeAdErrorCode.getErrorMessage());
								}
							}
						}
					}
				});
			}
		}.start(placementId));
	}

	/**
	 * Destroy ad.
	 */
	public void destroyAd() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (nativeAd != null) {
					nativeAd.destroyAd();
				}
			}
		});
	}

	/**
	 * Get native ad click url string.
	 *
	 * @return the Ad Click url string
	 */
	public String getNativeAdClickURL() {
		// Unlike the actions, the getters are not posted to the UI thread, so a call made right
		// after create can still find nativeAd null and return "".
		return (nativeAd != null) ? nativeAd.getNativeAdClickURL() : "";
	}

	/**
	 * Gets native ad contents.
	 *
	 * @return the native ad contents
	 */
	public String getNativeAdContents() {
		return (nativeAd != null) ? nativeAd.getNativeAdContents() : "";
	}

	/**
	 * Gets native ad impression url.
	 *
	 * @return the native ad impression url
	 */
	public String getNativeAdImpressionURL() {
		return (nativeAd != null) ? nativeAd.getNativeAdImpressionURL() : "";
	}

	/**
	 * Impression action.
	 */
	public void impressionAction() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (nativeAd != null) {
					nativeAd.impressionAction();
				}
			}
		});

	}

	/**
	 * Load ad.
	 */
	public void loadAd() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (nativeAd != null) {
					nativeAd.loadAd();
				}
			}
		});
	}



}
