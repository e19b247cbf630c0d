package com.google.android.gms.ads;

import android.location.Location;

/**
 * Stand-in for Google Mobile Ads (an ad service, not served here): the targeting of one ad
 * request. Its gender goes to the ad-server stand-in with the ad unit id.
 */
public class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	/** Where the stand-in's loads ask whether an ad unit fills. */
	static final String FILL_URL = "http://ads.admob.example/ad?unit=";

	private final int gender;

	private AdRequest(int gender) {
		this.gender = gender;
	}

	String fillUrl(String adUnitId) {
		return FILL_URL + adUnitId + "&gender=" + gender;
	}

	public static class Builder {
		private int gender = GENDER_UNKNOWN;

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest(gender);
		}
	}
}
