package com.igaworks.displayad.nativead;

/** What the app hears from a native ad's load, on the main thread. */
public interface IgawNativeAdListener {

	void OnNativeAdRequestSucceeded(IgawNativeAd igawNativeAd);

	void OnNativeAdRequestFailed(IgawNativeAdErrorCode errorCode);
}
