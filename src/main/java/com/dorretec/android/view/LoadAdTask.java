/*
 * Runs one ad load round for an active banner. It checks the network, picks the base URL by ad
 * format and waits for AdManager's ad id step. It then asks AdManager whether an ad is available,
 * and on a yes starts an AdRequestUrlTask that sends its URL to AdDownloadHandler.
 */
package com.dorretec.android.view;

import android.os.Handler;

import com.a.a.MiscUtils;
import com.ads.net.request.Request;
import com.dorretec.android.ad.ServerUrls;
import com.dorretec.android.core.AdManager;

public final class LoadAdTask implements Runnable {
	private final String extraParam;
	final BannerView banner;

	public LoadAdTask(BannerView banner, String extraParam) {
		this.banner = banner;
		this.extraParam = extraParam;
	}

	public final void run() {
		// An inactive banner returns at once, with no error and nothing rescheduled.
		if (!banner.active)
			return;
		// Without a network connection, reports -100 and drops a load still queued; the refresh
		// timer brings the next round.
		if (!MiscUtils.isNetworkAvailable(banner.context)) {
			banner.showError(-100);
			if (banner.refreshHandler != null) {
				banner.refreshHandler.removeCallbacks(banner.refreshTask);
			}
			return;
		}
		// adFormat 1 selects the /sdk.example path on the mtag server; every other value, 0
		// included, selects /mansdk.example.
		if (banner.adFormat == 1)
			banner.baseUrl = (new StringBuilder(String.valueOf(ServerUrls
					.getMtagUrl()))).append("/sdk.example")
					.toString();
		else
			banner.baseUrl = (new StringBuilder(String.valueOf(ServerUrls
					.getMtagUrl()))).append("/mansdk.example")
					.toString();

		AdManager manager = AdManager.getInstance();
		Handler h = new Handler();

		manager.loadAdIdAsync(h, banner.getContext(),
				new AdManager.Callback() {
					public final void onReady() {
						AdManager manager = AdManager.getInstance();
						manager.requestAd(banner.context, banner.appId,
								banner.zoneId, banner.slotId, banner.adFormat,
								extraParam, new AdManager.AdCheckListener() {
									public final void onResult(
											Request.Status status) {
										// TIMEOUT reports -2000; any other status that reaches
										// onResult reports -200.
										if (status == Request.Status.TIMEOUT) {
											banner.showError(-2000);
										} else {
											banner.showError(-200);
										}
									}

									public final void onCheck(boolean flag) {
										banner.adAvailable = flag;
										String url = banner.baseUrl;
										// Only the first request can end in -1000 for no available
										// ad. Once a round gets past this point, firstRequest
										// stays false, and later rounds go on even when
										// adAvailable is false.
										if (banner.firstRequest && !banner.adAvailable) {
											banner.showError(-1000);
											return;
										}
										banner.firstRequest = false;
										// With requests disabled, the pending refresh is cancelled
										// and nothing is fetched.
										if (!banner.requestEnabled) {
											banner.refreshHandler.removeCallbacks(banner.refreshTask);
											return;
										}
										AdDownloadHandler downloadHandler = new AdDownloadHandler(banner);
										AdErrorHandler errorHandler = new AdErrorHandler(banner);
										new Thread(new AdRequestUrlTask(banner, url, extraParam,
												downloadHandler, errorHandler)).start();
									}
								});
					}
				});
	}
}
