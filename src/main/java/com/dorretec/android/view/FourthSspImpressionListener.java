/*
 * Reacts to banner events for one NtAdData. A VIEW event sends the sspImp tracking call tagged
 * "4Ssp_imp" in msg.obj, a CLICK goes to BannerView.handleClick, and any other event is ignored.
 */
package com.dorretec.android.view;

import android.os.Message;

import com.ads.net.model.NtAdData;

final class FourthSspImpressionListener implements BannerView.AdEventListener {
	private final NtAdData adData;
	final BannerView banner;

	FourthSspImpressionListener(BannerView banner, NtAdData adData) {
		this.banner = banner;
		this.adData = adData;
	}

	public final void onEvent(BannerView.AdEvent evt) {
		if (evt == BannerView.AdEvent.VIEW) {
			Message msg = new Message();
			msg.obj = "4Ssp_imp";
			banner.sendTracking(adData.sspImp, msg);
		} else if (evt == BannerView.AdEvent.CLICK) {
			BannerView.handleClick(banner, adData);
		}
	}
}
