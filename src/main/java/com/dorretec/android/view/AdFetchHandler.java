/*
 * Fetches ad data for the URL in msg.obj. It puts a new NetworkTask (flag true) on the banner and
 * runs a SimpleRequest. The request's own callback then chooses between showing the ad, reporting
 * an error and falling back.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ads.net.NetworkTask;
import com.ads.net.model.NtAdData;
import com.ads.net.request.Request;
import com.ads.net.request.RequestCallback;
import com.ads.net.request.SimpleRequest;

final class AdFetchHandler extends Handler {
	final BannerView banner;

	AdFetchHandler(BannerView banner) {
		this.banner = banner;
	}

	public final void dispatchMessage(Message msg) {
		banner.netTask = new NetworkTask(banner.getContext(), new Handler(),
				true);
		banner.netTask.listener = banner.requestCallback;
		Request request = new SimpleRequest(banner.getContext(),
				String.valueOf(msg.obj));
		request.listener = new RequestCallback() {

			@Override
			public void onComplete(Context cx, Request.Status status,
					Request request, Message header) {
				// Network success with NtAdData.errorCode "0" shows the ad. Every other outcome
				// checks banner.baseData.errorCode, not the fetched one: "5" gives showError(-700)
				// and anything else calls fallback(). For example, success with errorCode "3" and
				// baseData "5" gives -700.
				if (status == Request.Status.NETWORK_SUCCESS) {
					NtAdData adData = (NtAdData) request.result;
					if (adData.errorCode.equalsIgnoreCase("0")) {
						BannerView.onSuccess(banner, adData);
					} else if (banner.baseData.errorCode
							.equalsIgnoreCase("5")) {
						banner.showError(-700);
					} else {
						banner.fallback();
					}
				} else if (banner.baseData.errorCode
						.equalsIgnoreCase("5")) {
					banner.showError(-700);
				} else {
					banner.fallback();
				}
			}

			@Override
			public void cancel() {
			}
		};
		banner.netTask.execute(new Request[] { request });
		super.dispatchMessage(msg);
	}
}
