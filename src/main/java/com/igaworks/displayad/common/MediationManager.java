package com.igaworks.displayad.common;

/** What the mediation adapters tell when an interstitial they showed is closed. */
public interface MediationManager {

	void notifyInterstitialClosed();
}
