package com.igaworks.displayad.nativead;

/** Hears the answer to a native-ad request, on the main thread. */
public interface NativeAdCallback {

	/** The server's answer, with Result true. */
	void nativeAdSucceededCallback(String jsonAPIResponse);

	void nativeAdFailedCallback(IgawNativeAdErrorCode errorCode);
}
