/*
 * Shows house ads carried in the response's direct items instead of calling an outside network,
 * and both paths use the first direct item. The interstitial path copies that item into an AdItem
 * and shows it in a full-screen InterstitialDialog, reporting success only if the dialog could be
 * shown. The banner path loads the item into an IgaworksBannerView and swaps it into the container
 * with a slide-up animation, using the same 4-second timeout and shared loading flag as the other
 * adapters. stopBannerAd releases the view and clears the banner listener, so the guarded
 * callbacks report nothing afterwards.
 */
package com.igaworks.displayad.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.igaworks.displayad.R;
import com.igaworks.displayad.common.AdCommon;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.model.DirectAdItem;
import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.common.util.ActivityUtils;
import com.igaworks.displayad.common.util.ListUtils;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.common.util.MediationUtil;
import com.igaworks.displayad.common.util.StringUtils;
import com.igaworks.displayad.part.banner.view.BannerContainerView;
import com.igaworks.displayad.part.banner.view.IgaworksBannerView;
import com.igaworks.displayad.part.onespot.interstitial.InterstitialDialog;
import com.igaworks.displayad.part.onespot.model.AdItem;
import com.igaworks.util.RecycleUtils;

import java.util.ArrayList;

public class IgaworksAdapter implements MediationAdapter {

	private IgaworksBannerView bannerView;
	private MediationListener bannerListener;
	private boolean loading = true;
	private MediationListener interstitialListener;
	
	
	/**
	 * Plays the slide_up animation on the view; a null view is ignored.
	 */
	private void slideUp(IgaworksBannerView bannerView) {
		
		if (bannerView == null) {
			return;
		}

		Animation slideUp = AnimationUtils.loadAnimation(bannerView.getContext(), R.anim.slide_up);
		bannerView.startAnimation(slideUp);
	}

	@Override
	public void checkValidMediation() {

	}

	public MediationListener getBannerMediationSuccessListener() {
		return bannerListener;
	}

	public MediationListener getIntersitialMediationSuccessListener() {
		return interstitialListener;
	}

	@Override
	public String getNetworkName() {
		return AdCommon.NetworkType.IGAW.getValue();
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
	public void showInterstitial(Context context, AdResponse adResponse, int position) {
		
		try {
			
			// Without direct items there is nothing to show, so failure is reported at once.
			if(!MediationUtil.hasDirectItems(adResponse)) {
				this.interstitialListener.onFailure(position);
				return;
			}
			
			ArrayList<DirectAdItem> directItems = adResponse.getDirectItems();
			DirectAdItem item = directItems.get(0);
			
			AdItem adItem = new AdItem();
			// A web item becomes a clickable web interstitial, and any other item becomes a
			// non-clickable image interstitial.
			adItem.setType(item.isWebType() == true ? AdCommon.AdLayout.WEB_INTERSTITIAL : AdCommon.AdLayout.IMAGE_INTERSTITIAL);
			adItem.setClickable(item.isWebType());
			
			if(ListUtils.isNotEmpty(item.getImages())) {
				// Only the first image's URL is used, and it is stored in the description field.
				adItem.setDescription(item.getImages().get(0).getImageUrl());
			}		
			
			if(StringUtils.isNotEmpty(item.getHtmlContents())) {
				// HTML contents go into the link field, and only when they are non-empty.
				adItem.setLink(item.getHtmlContents());
			}
			
			adItem.setIcon(item.getIconUrl());
			adItem.setTitle(item.getTitle());
			adItem.setImpressionUrl(item.getImpressionUrl());
			
			InterstitialDialog mInterstitialDialog = new InterstitialDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, adItem);
			mInterstitialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the dialog tells the mediation manager that the interstitial has
					// closed.
					AdSdk.getInstance().getMediationManager().notifyInterstitialClosed();
				}
			});
			
			// context is checked for null before it is resolved to an activity; a finishing
			// activity or an already-showing dialog stops the show, and is reported as a failure.
			boolean showAllowed = context != null && !ActivityUtils.getActivity(context).isFinishing() && !mInterstitialDialog.isShowing();
			
			if(showAllowed == true) {
				mInterstitialDialog.show();
				// Success is reported right after show. An exception anywhere above is reported as
				// a failure by the catch.
				this.interstitialListener.onSuccess(position);
			} else {
				this.interstitialListener.onFailure(position);
			}
		
		} catch(Exception e) {
			
			this.interstitialListener.onFailure(position);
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
					// onLoaded or onFailed skip its report.
					if (loading == true && bannerListener != null) {
						bannerListener.onFailure(position);
						bannerListener = null;
					}
				}
			};

			handler.postDelayed(timeoutTask, 4000L);

			Logger.logWarning(Thread.currentThread(), "IgaworksAdapter.startBannerAd()");

			bannerView = new IgaworksBannerView(context);
			// A response without direct items fails at once. The timeout stays posted, but when it
			// runs it finds loading false or the listener null and stays silent.
			if (adResponse.getDirectItems() != null && adResponse.getDirectItems().size() > 0) {

				if (bannerView != null) {
					bannerView.loadAd(context, adResponse.getDirectItems().get(0), new IgaworksBannerView.BannerViewListener() {

						@Override
						public void onLoaded() {
							try {
								loading = false;
								handler.removeCallbacks(timeoutTask);
								// The container is emptied before adding so this banner becomes
								// its only child, and the banner then slides up into view.
								container.removeAllViews();
								container.removeAllViewsInLayout();
								container.addView(bannerView);
								slideUp(bannerView);
							} catch (Exception e) {
								Logger.logException(Thread.currentThread(), e);
							} finally {
								// Reported in finally so that success goes out even if attaching
								// or animating the view threw.
								if (bannerListener != null) {
									bannerListener.onSuccess(position);
								}
							}
						}

						@Override
						public void onFailed() {
							try {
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
				} else {
					loading = false;
					handler.removeCallbacks(timeoutTask);
					if(bannerListener != null) {
						bannerListener.onFailure(position);
					}
				}
			} else {
				this.bannerListener.onFailure(position);
				loading = false;
			}
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}

	@Override
	public void stopBannerAd() {
		try {
			Logger.logWarning(Thread.currentThread(), "IgaworksAdapter.stopBannerAd");
			if (bannerView != null) {
				// The view is released and its children recycled before both the view and the
				// listener are dropped. A repeated stop therefore finds a null view and does
				// nothing.
				bannerView.release();
				bannerView.removeAllViews();
				RecycleUtils.recursiveRecycle(bannerView);
				bannerListener = null;
				loading = false;
				bannerView = null;
			}
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}
}
