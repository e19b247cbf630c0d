package com.igaworks.interfaces;

/** Stand-in for the maker's common library: hears pending reward items and the result of giving one. */
public interface IgawRewardItemEventListener {

	void onGetRewardInfo(boolean isSuccess, String errorMessage, IgawRewardItem[] rewardItems);

	void onDidGiveRewardItemResult(boolean isSuccess, String resultMessage, int resultCode, String rewardKey);
}
