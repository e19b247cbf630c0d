package com.igaworks.displayad.common.request;

/** Hears the answer to one ad request, on the main thread. */
public interface AdLoadListener {

	/** body is "" when the request failed; timedOut tells a timeout from other failures. */
	void onAdLoaded(AdRequester.AdType adType, String body, String spotKey, boolean timedOut);
}
