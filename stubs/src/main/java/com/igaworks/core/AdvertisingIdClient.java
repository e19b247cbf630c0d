package com.igaworks.core;

/**
 * Stand-in for the maker's common library (not served by any registry): the advertising id as the
 * library hands it to its callers.
 */
public class AdvertisingIdClient {

	public static final class AdInfo {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		public AdInfo(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	public interface ADIDCallbackListener {
		void onResult(AdInfo adInfo);
	}
}
