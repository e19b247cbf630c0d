package com.igaworks.displayad.part.banner.listener;

import com.igaworks.displayad.DAErrorCode;

/** What the app hears from a banner spot, on the main thread. */
public interface IBannerEventCallbackListener {

	void OnBannerAdReceiveSuccess();

	void OnBannerAdReceiveFailed(DAErrorCode errorCode);
}
