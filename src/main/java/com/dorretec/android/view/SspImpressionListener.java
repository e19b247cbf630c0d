/*
 * Handles banner events for one NtAdData: VIEW sends its sspImp tracking call tagged "1Ssp_imp" in
 * msg.obj, CLICK is handed to BannerView.handleClick, and any other event is ignored.
 */
package com.dorretec.android.view;

import android.os.Message;

import com.ads.net.model.NtAdData;

final class SspImpressionListener implements BannerView.AdEventListener {
	private final NtAdData adData;
	final BannerView banner;

	SspImpressionListener(BannerView banner, NtAdData adData) {
		this.banner = banner;
		this.adData = adData;
	}

	public final void onEvent(BannerView.AdEvent evt) {
		if (evt == BannerView.AdEvent.VIEW) {
			Message msg = new Message();
			msg.obj = "1Ssp_imp";
			banner.sendTracking(adData.sspImp, msg);
		} else if (evt == BannerView.AdEvent.CLICK) {
			BannerView.handleClick(banner, adData);
		}
	}
}
