/*
 * Loads the image named in the BannerAdData with the flag false, then shows the ad; imgName must
 * be non-null because toString is called on it.
 */
package com.dorretec.android.view;

import com.ads.net.model.BannerAdData;

final class FinishLoadTask implements Runnable {
	private final BannerAdData adData;
	
	final BannerView banner;

	FinishLoadTask(BannerView banner, BannerAdData adData) {
		this.banner = banner;
		this.adData = adData;
	}

	public final void run() {
		banner.loadImage(adData.imgPath, adData.imgName.toString(), false);
		banner.showAd();
	}
}
