/*
 * Calls banner.showAd() on whatever thread runs this task.
 */
package com.dorretec.android.view;

final class ReloadTask implements Runnable {
	final BannerView banner;

	ReloadTask(BannerView banner) {
		this.banner = banner;
	}

	public final void run() {
		banner.showAd();
	}
}
