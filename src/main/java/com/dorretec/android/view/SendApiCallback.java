/*
 * Handles the result of a request tied to an ad's sspClick URL. On network success it marks the
 * NtAdData's chkSspClick as ENABLED and stores this callback's key in BannerView.requestKey.
 * Failure and cancel only build status text.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.os.Message;

import com.ads.net.model.NtAdData;
import com.ads.net.request.Request;
import com.ads.net.request.RequestCallback;

final class SendApiCallback implements RequestCallback {

	private final String key;
	private final NtAdData adData;
	final BannerView banner;

	SendApiCallback(BannerView banner, NtAdData adData, String key) {
		this.banner = banner;
		this.adData = adData;
		this.key = key;
	}

	@Override
	public void onComplete(Context cx, Request.Status status, Request request, Message header) {
		if (status == Request.Status.NETWORK_SUCCESS) {
			StringBuilder builder = new StringBuilder("sendapi -->");
			builder.append(adData.sspClick);
			builder.append(" : success");
			adData.chkSspClick = NtAdData.ClickFlag.ENABLED;
			// requestKey is static, so it is shared by all banners, and each later success
			// overwrites the key an earlier one stored.
			BannerView.requestKey = key;
			StringBuilder builder2 = new StringBuilder("sendapi -->");
			builder2.append("request_key : ");
			builder2.append(key);
			builder2.append(adData.sspClick);
			builder2.append(" : success");
		} else {
			StringBuilder builder = new StringBuilder("sendapi -->");
			builder.append(adData.sspClick);
			builder.append(" : fail");
		}
	}

	@Override
	public void cancel() {
		StringBuilder builder = new StringBuilder("sendapi -->");
		builder.append(adData.sspClick);
		builder.append(" : onInternetNotSupport");
	}
}
