/*
 * Takes the file name from the last path segment of imgPath, so "a/b/c.png" gives "c.png", and a
 * path with no slash is used whole. It then loads the image with the flag true and shows the
 * NtAdData ad under that name.
 */
package com.dorretec.android.view;

import com.ads.net.model.NtAdData;

final class SaveImageTask implements Runnable {
	private final NtAdData adData;
	final BannerView banner;

	SaveImageTask(BannerView banner, NtAdData adData) {
		this.banner = banner;
		this.adData = adData;
	}

	public final void run() {
		String imgPathArr[] = adData.imgPath.split("/");
		String imgName = imgPathArr[imgPathArr.length - 1];
		banner.loadImage(adData.imgPath, imgName, true);
		banner.showNtAd(adData, imgName);
	}
}
