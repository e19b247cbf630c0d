package com.ads.lib.data;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the device's advertising id from Play services' advertising-id client.
 */
public final class AdIdClient {

	/**
	 * Blocks while Play services answers, so it runs off the main thread; a failure throws.
	 */
	public static AdResponse getInfo(Context context) throws Exception {
		AdResponse response = new AdResponse();
		response.adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		return response;
	}

	public static final class AdResponse {
		public String adId;
	}
}
