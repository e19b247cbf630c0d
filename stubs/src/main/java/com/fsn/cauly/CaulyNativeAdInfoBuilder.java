package com.fsn.cauly;

/**
 * Stand-in for the Cauly SDK: builds the settings of a native ad request. The image ids name views
 * of a native layout, which a custom ad does not fill, so they are taken and left unused.
 */
public class CaulyNativeAdInfoBuilder {

	private final String appCode;
	private String adRatio = "";

	public CaulyNativeAdInfoBuilder(String appCode) {
		this.appCode = appCode;
	}

	public CaulyNativeAdInfoBuilder iconImageID(int id) {
		return this;
	}

	public CaulyNativeAdInfoBuilder mainImageID(int id) {
		return this;
	}

	public CaulyNativeAdInfoBuilder adRatio(String ratio) {
		adRatio = ratio;
		return this;
	}

	public CaulyAdInfo build() {
		return new CaulyAdInfo(appCode, adRatio);
	}
}
