package com.fsn.cauly;

/**
 * Stand-in for the Cauly SDK: what a custom ad reports about its request.
 */
public interface CaulyCustomAdListener {

	void onLoadedAd(boolean isLoaded);

	void onFailedAd(int errorCode, String errorMessage);
}
