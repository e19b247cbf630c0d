package com.igaworks.displayad.part.onespot.video.reward;

/** Hears a reward video start, fail to give its reward, and close. */
public interface AdRewardListener {

	void onRewardStarted();

	void onRewardFailed(RewardError error);

	void onRewardClosed();
}
