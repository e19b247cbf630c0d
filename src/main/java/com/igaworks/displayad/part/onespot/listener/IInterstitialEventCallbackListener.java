package com.igaworks.displayad.part.onespot.listener;

import com.igaworks.displayad.DAErrorCode;

/** What the app hears from an interstitial ad, direct or mediated, on the main thread. */
public interface IInterstitialEventCallbackListener {

	void OnInterstitialReceiveSuccess();

	void OnInterstitialReceiveFailed(DAErrorCode errorCode);

	void OnInterstitialClosed();
}
