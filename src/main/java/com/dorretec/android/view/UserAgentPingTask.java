/*
 * Opens a connection to url with the AdManager user agent, waiting at most 4000 ms to connect and
 * 3000 ms to read. It closes the response without reading the body, and errors are only printed.
 */
package com.dorretec.android.view;

import com.dorretec.android.core.AdManager;

import java.net.URL;
import java.net.URLConnection;

final class UserAgentPingTask implements Runnable {
	private final String url;
	final BannerView banner;

	UserAgentPingTask(BannerView banner, String url) {
		this.banner = banner;
		this.url = url;
	}

	public final void run() {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setRequestProperty("User-Agent", AdManager.getUserAgent());
			conn.setConnectTimeout(4000);
			conn.setReadTimeout(3000);
			conn.getInputStream().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
