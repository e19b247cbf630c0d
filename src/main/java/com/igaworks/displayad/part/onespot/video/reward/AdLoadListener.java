package com.igaworks.displayad.part.onespot.video.reward;

/** Hears whether a reward video is ready to show. */
public interface AdLoadListener {

	void onLoaded();

	void onError(RewardError error);
}
