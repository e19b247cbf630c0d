/*
 * Completion callback for a BannerAdData view report. It tells network success apart from every
 * other status and builds a matching message naming adData.impressionApi, without changing the
 * banner or the ad data; cancel does nothing.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.os.Message;

import com.ads.net.model.BannerAdData;
import com.ads.net.request.Request;
import com.ads.net.request.RequestCallback;

final class ReportCallback implements RequestCallback {
	private final BannerAdData adData;
	final BannerView banner;

	ReportCallback(BannerView banner, BannerAdData adData) {
		this.banner = banner;
		this.adData = adData;
	}

	public void onComplete(Context cx, Request.Status status, Request request,
			Message header) {
		if (status == Request.Status.NETWORK_SUCCESS) {
			new StringBuilder("sendapi --> ").append(adData.impressionApi).append(" 뷰 리포트 전송 성공");
		} else {
			new StringBuilder("sendapi --> ").append(adData.impressionApi).append(" 뷰 리포트 전송 실패");
		}
	}

	public void cancel() {
	}
}
