package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mintegral SDK (an ad network's closed SDK): the process-wide SDK, initialised
 * with the app's id and key, which every ad request then carries.
 */
public class MIntegralSDK {

	private Map<String, String> configuration;

	public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
		Map<String, String> map = new HashMap<>();
		map.put("app_id", appId);
		map.put("app_key", appKey);
		return map;
	}

	public void init(Map<String, String> configuration, Context context) {
		this.configuration = configuration;
	}

	/** The parameters of init, read by the ad handlers. */
	public Map<String, String> getConfiguration() {
		return configuration;
	}
}
