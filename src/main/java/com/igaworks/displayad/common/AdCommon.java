package com.igaworks.displayad.common;

/**
 * Names the display-ad SDK shares: the ad networks of a mediation list, the gender values of the
 * user, and the formats and layouts of the one-spot dialog.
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
		IMAGE_INTERSTITIAL, IMAGE_POPUP, WEB_INTERSTITIAL, WEB_POPUP, VIDEO_VAST, VIDEO_INTERSTITIAL
	}

	/** The format of a one-spot item, as the server codes it (FormatCode). */
	public enum AdFormat {
		IMAGE_INTERSITIAL(1), IMAGE_POPUP(2), VIDEO_VAST(3), WEB_INTERSTITIAL(4), WEB_POPUP(5), VIDEO_INTERSTITIAL(6);

		private final int code;

		AdFormat(int code) {
			this.code = code;
		}

		/** The format of that code; null for a code the SDK does not know. */
		public static AdFormat fromCode(int code) {
			for (AdFormat format : values()) {
				if (format.code == code) {
					return format;
				}
			}
			return null;
		}
	}
}
