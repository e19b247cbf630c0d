package com.igaworks.displayad.part.onespot.video.reward;

/** Hears, on the main thread, the result of an HttpRequester request of the given type. */
public interface AdResultListener {

	void onResponse(int requestType, ApiResponse response);
}
