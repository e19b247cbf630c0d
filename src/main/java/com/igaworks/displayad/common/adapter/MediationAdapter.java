package com.igaworks.displayad.common.adapter;

import android.content.Context;

import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.part.banner.view.BannerContainerView;

/**
 * One ad network of a mediation list. position is the network's index in the response's
 * mediation list; the listener hears onSuccess or onFailure with it.
 */
public interface MediationAdapter {

	/** Throws, or fails to link, when the network's SDK is not in the app. */
	void checkValidMediation();

	String getNetworkName();

	void setBannerMediationSuccessListener(MediationListener listener);

	void setInterstitialMediationSuccessListener(MediationListener listener);

	void showInterstitial(Context context, AdResponse adResponse, int position);

	void startBannerAd(Context context, BannerContainerView container, AdResponse adResponse, int position);

	void stopBannerAd();
}
