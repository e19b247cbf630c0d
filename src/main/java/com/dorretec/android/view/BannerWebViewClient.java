/*
 * Web view client for the banner holder. The page and resource callbacks only defer to the default
 * behaviour. A load error removes the ad and reports -900, and every link the page tries to follow
 * is handed to a throttled UrlOverrideCallable.
 */
package com.dorretec.android.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.a.a.CallThrottle;

final class BannerWebViewClient extends WebViewClient {
	final BannerView.BannerWebHolder holder;

	BannerWebViewClient(BannerView.BannerWebHolder holderObj) {
		holder = holderObj;
	}

	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		new StringBuilder("Error loading in webview -- ").append(errorCode).append(" -- ")
				.append(description);
		holder.banner.removeAd();
		holder.banner.showError(-900);
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		CallThrottle.runThrottled(new UrlOverrideCallable(this, url));
		// Returning true stops the WebView from loading the URL itself; opening it is left to
		// UrlOverrideCallable.
		return true;
	}
}
