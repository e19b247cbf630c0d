package com.facebook.ads;

/** Stand-in for Facebook Audience Network (an ad service, not served here): a banner size. */
public class AdSize {

	/** Full width, 50 dp high. */
	public static final AdSize BANNER_HEIGHT_50 = new AdSize();

	private AdSize() {
	}
}
