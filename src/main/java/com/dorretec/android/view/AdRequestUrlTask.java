/*
 * Gathers the banner's targeting fields and size into an ad request URL. The success handler gets
 * the full URL string in msg.obj; if any step throws, the error handler gets an empty message
 * instead.
 */
package com.dorretec.android.view;

import android.os.Handler;
import android.os.Message;

import com.dorretec.android.ad.AdRequestBuilder;

/**
 * Builds the same request as BannerUrlBuildTask, but prefixes the caller's baseUrl instead of the
 * SSP server URL and passes requestType "1".
 */
final class AdRequestUrlTask implements Runnable {
	private final String baseUrl;
	private final String extraParam;
	private final Handler successHandler;
	private final Handler errorHandler;
	final BannerView banner;

	AdRequestUrlTask(BannerView banner, String baseUrl, String extraParam,
			Handler successHandler, Handler errorHandler) {
		this.banner = banner;
		this.baseUrl = baseUrl;
		this.extraParam = extraParam;
		this.successHandler = successHandler;
		this.errorHandler = errorHandler;
	}

	public final void run() {
		try {
			Message m = new Message();
			// String.valueOf turns a null baseUrl into the text "null" instead of throwing.
			StringBuilder buffer = new StringBuilder(String.valueOf(baseUrl));
			AdRequestBuilder builder = new AdRequestBuilder(banner.context);
			String userAge = banner.userAge;
			String email = banner.email;
			String account = banner.account;
			String userGender = banner.userGender;
			String appId = banner.appId;
			String zoneId = banner.zoneId;
			String slotId = banner.slotId;
			String richFlag = String.valueOf(banner.adFormat);
			// getWidth and getHeight give the laid-out view size, so before layout both are 0 and
			// the URL carries i_banner_w=0.
			String width = String.valueOf(banner.getWidth());
			String height = String.valueOf(banner.getHeight());
			StringBuilder extraParams = new StringBuilder(builder.getAdIdParam());
			// The size goes after the ad id parameter: a 320 by 50 banner adds
			// "&i_banner_w=320&i_banner_h=50" to whatever getAdIdParam returned.
			extraParams.append("&i_banner_w=" + width).append("&i_banner_h=" + height);

			String requestType = "1";
			String url = builder.buildRequestUrl(extraParams, userAge, email,
					account, userGender, appId, zoneId, slotId, requestType, richFlag, 0);
			// The builder's output is appended straight after baseUrl, with no separator added
			// here.
			buffer.append(url);
			m.obj = buffer.toString();
			successHandler.sendMessage(m);
		} catch (final Exception e) {
			// Any exception, including one from AdRequestBuilder, is printed, and the caller hears
			// of the failure only through errorHandler.
			e.printStackTrace();
			errorHandler.sendEmptyMessage(0);
		}
	}

}
