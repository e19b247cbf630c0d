package com.gomfactory.adpie.sdk;

import android.content.Context;

/**
 * Stand-in for the AdPie SDK (an ad network's closed SDK): the process-wide SDK, initialised with
 * the media id that every ad request then carries.
 */
public class AdPieSDK {

	private static final AdPieSDK instance = new AdPieSDK();

	String mediaId;

	public static AdPieSDK getInstance() {
		return instance;
	}

	public boolean isInitialized() {
		return mediaId != null;
	}

	public void initialize(Context context, String mediaId) {
		this.mediaId = mediaId;
	}
}
