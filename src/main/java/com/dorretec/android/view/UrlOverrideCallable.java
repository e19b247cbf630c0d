package com.dorretec.android.view;

import java.util.concurrent.Callable;

final class UrlOverrideCallable implements Callable<Boolean> {
	private final String url;
	final BannerWebViewClient client;

	UrlOverrideCallable(BannerWebViewClient clientRef, String urlRef) {
		client = clientRef;
		url = urlRef;
	}

	public final Boolean call() {
		// Nothing happens while holder.blocked is set.
		if (!client.holder.blocked) {
			// Opt bridge URLs are not counted as clicks. Any other URL marks the banner clicked,
			// tells the app's listener, may fire CLICK, and sends a click log.
			if (!url.contains("opt_bridge")) {
				client.holder.banner.clicked = true;
				client.holder.banner.reportClick();
				if (BannerView.clickTrackFlag == "y") {
					if (client.holder.eventListener != null)
						client.holder.eventListener.onEvent(BannerView.AdEvent.CLICK);
				}
				client.holder.banner.sendClickLog();
			}
			if (client.holder.banner.inAppLink) {
				// Null or empty URLs are never passed to the link listener.
				if (url != null && !"".equals(url)) {
					if (client.holder.banner.getAdLinkListener() != null) {
						client.holder.banner.getAdLinkListener().onClickUrl(
								client.holder.banner.adNo, url);
					}
				}

			} else {
				new Thread(new UrlOpenTask(this, url)).start();
			}
		}
		return true;
	}
}
