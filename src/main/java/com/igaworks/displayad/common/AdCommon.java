package com.igaworks.displayad.common;

/**
 * Names the display-ad SDK shares: the ad networks of a mediation list, the gender values of the
 * user, and the layouts of the one-spot dialog.
 */
public class AdCommon {

	/** The networks a mediation list may name; the server names them as written here. */
	public enum NetworkType {
		IGAW, ADMOB, FACEBOOK_AD, FAN, FAN_NATIVE, MOPUB,
		/** A name the SDK does not know: it has no adapter, so such items are pruned. */
		UNKNOWN;

		public String getValue() {
			return name();
		}

		/** The network of that name, case ignored; UNKNOWN for any other name, never null. */
		public static NetworkType fromString(String name) {
			for (NetworkType type : values()) {
				if (type.name().equalsIgnoreCase(name)) {
					return type;
				}
			}
			return UNKNOWN;
		}
	}

	/** The values of AdSdk.getGender. */
	public static class Gender {
		public static final String MAIL = "male";
		public static final String FEMAIL = "female";
	}

	public enum AdLayout {
		IMAGE_INTERSTITIAL, IMAGE_POPUP, WEB_INTERSTITIAL, WEB_POPUP
	}
}
