package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (an ad service, not served here): a banner size. */
public class AdSize {

	/** 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
