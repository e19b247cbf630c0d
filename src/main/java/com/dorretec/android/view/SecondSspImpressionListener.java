/*
 * Splits banner events for one NtAdData in the same way as the other SSP listeners, with the tag
 * "Ssp_imp". VIEW sends the sspImp tracking call with that tag in msg.obj, CLICK goes to
 * BannerView.handleClick, and other events are ignored.
 */
package com.dorretec.android.view;

import android.os.Message;

import com.ads.net.model.NtAdData;

final class SecondSspImpressionListener implements BannerView.AdEventListener {
	final BannerView banner;
	private final NtAdData adData;

	SecondSspImpressionListener(BannerView banner, NtAdData adData) {
		this.banner = banner;
		this.adData = adData;
	}

	public final void onEvent(BannerView.AdEvent evt) {
         if (evt == BannerView.AdEvent.VIEW) {
            Message msg = new Message();
            msg.obj = "Ssp_imp";
            banner.sendTracking(adData.sspImp, msg);
        } else if (evt == BannerView.AdEvent.CLICK) {
            BannerView.handleClick(banner, adData);
        }
	}
}
