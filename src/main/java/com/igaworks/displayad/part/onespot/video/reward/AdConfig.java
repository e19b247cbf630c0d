/*
 * Fills one process-wide set of fixed English strings that the reward video screens read straight
 * from public fields. getInstance only creates the object, so every field is null until load runs.
 * load writes the dialog group first and then copies those values into the activity group, so the
 * copies depend on that order. Each load overwrites any field a caller changed.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;

/**
 * The texts the reward video dialog, activity and manager show: titles, button labels, reward
 * notices and error messages. One set per process; load fills it.
 */
public class AdConfig {

	/**
	 * Created lazily under the class lock in getInstance and never replaced.
	 */
	private static AdConfig instance;

	// ApVideoCampaignDialog
	public String popupTitle;
	public String buttonLabel;
	public String closeLabel;
	public String retryLabel;
	public String replayLabel;
	public String errorTitle;
	public String errorMessage;
	public String errorMessageGeneric;
	public String errorMessageTimeout;
	public String errorMessageConnect;
	public String errorMessageUnsupported;
	/** One %s: the reward's name. */
	public String rewardMessageFormat;
	public String participatedMessage;
	public String clickBlockedMessage;
	public String downloadLabel;
	public String linkLabel;
	public String downloadButtonLabel;
	public String linkButtonLabel;
	public String rewardNoticeTop;
	public String rewardNoticeMiddle;
	public String rewardNoticeBottom;
	// ApVideoAdActivity
	public String defaultTitle;
	public String endCardMessage;
	public String confirmButtonText;
	public String retryButtonText;
	public String cancelButtonText;
	public String dialogTitle;
	/** One %s: the reward's name. */
	public String rewardToastFormat;
	public String alreadyRewardedMessage;
	public String rewardFailMessage;
	public String networkErrorMessage;
	public String playbackErrorMessage;
	public String serverErrorMessage;
	public String timeoutMessage;
	public String downloadButtonText;
	public String moreButtonText;

	/**
	 * The context is not used, and the instance returned may still be unloaded.
	 */
	public static synchronized AdConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AdConfig();
		}
		return instance;
	}

	/** The process's texts, loaded. */
	public static AdConfig load(Context context) {
		// Reloads on every call, resetting any texts changed since the last load.
		AdConfig config = getInstance(context);
		config.load();
		return config;
	}

	public void load() {
		popupTitle = "Notice";
		buttonLabel = "OK";
		closeLabel = "Close";
		retryLabel = "Retry";
		replayLabel = "Replay";
		errorTitle = "Error";
		errorMessage = "The reward could not be given. Please try again later.";
		errorMessageGeneric = "The video cannot be played.";
		errorMessageTimeout = "The video took too long to load.";
		errorMessageConnect = "Please check your network connection.";
		errorMessageUnsupported = "The video server did not answer.";
		// Used with String.format: a reward name of "100 coins" gives "You received 100 coins.".
		rewardMessageFormat = "You received %s.";
		participatedMessage = "You have already received this reward.";
		clickBlockedMessage = "Please watch the video to the end first.";
		downloadLabel = "Download";
		linkLabel = "Learn more";
		downloadButtonLabel = "Download";
		linkButtonLabel = "Learn more";
		rewardNoticeTop = "Watch the whole video to get the reward.";
		rewardNoticeMiddle = "The reward is given once per video.";
		rewardNoticeBottom = "Closing the video early gives no reward.";
		// These copy the string each first-group field holds at this moment, so they must follow
		// those assignments; changing popupTitle afterwards leaves defaultTitle as it was.
		defaultTitle = popupTitle;
		endCardMessage = "Thank you for watching.";
		confirmButtonText = buttonLabel;
		retryButtonText = retryLabel;
		cancelButtonText = closeLabel;
		dialogTitle = errorTitle;
		rewardToastFormat = rewardMessageFormat;
		alreadyRewardedMessage = participatedMessage;
		rewardFailMessage = errorMessage;
		networkErrorMessage = errorMessageConnect;
		playbackErrorMessage = errorMessageGeneric;
		serverErrorMessage = errorMessageUnsupported;
		timeoutMessage = errorMessageTimeout;
		downloadButtonText = downloadButtonLabel;
		moreButtonText = linkButtonLabel;
	}
}
