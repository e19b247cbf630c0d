package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (an ad service, not served here): a banner size in dp. */
public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
