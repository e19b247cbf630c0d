/*
 * Builds the banner's ad request URL on top of the SSP server URL. The URL goes to successHandler
 * in msg.obj, or an empty message goes to errorHandler if anything throws.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorretec.android.ad.AdRequestBuilder;
import com.dorretec.android.ad.ServerUrls;

final class BannerUrlBuildTask implements Runnable {
	private final Handler successHandler;
	private final Handler errorHandler;
	final BannerView banner;

	BannerUrlBuildTask(BannerView banner, Handler successHandler,
			Handler errorHandler) {
		this.banner = banner;
		this.successHandler = successHandler;
		this.errorHandler = errorHandler;
	}

	public final void run() {
		try {
			Message m = new Message();
			// If getSspUrl returns null, String.valueOf makes the prefix the text "null".
			StringBuilder buffer = new StringBuilder(String.valueOf(ServerUrls.getSspUrl()));
			// The context comes from the view's getContext here, not from the banner.context
			// field.
			Context context = banner.getContext();
			AdRequestBuilder builder = new AdRequestBuilder(context);
			String userAge = banner.userAge;
			String email = banner.email;
			String account = banner.account;
			String userGender = banner.userGender;
			String appId = banner.appId;
			String zoneId = banner.zoneId;
			String slotId = banner.slotId;
			String richFlag = String.valueOf(banner.adFormat);
			String width = String.valueOf(banner.getWidth());
			String height = String.valueOf(banner.getHeight());
			StringBuilder extraParams = new StringBuilder(builder.getAdIdParam());

			extraParams.append("&i_banner_w=" + width).append("&i_banner_h=" + height);

			// Request type "6" is what sets this URL apart from the one AdRequestUrlTask builds
			// with "1"; every other argument is passed the same way.
			String requestType = "6";
			String url = builder.buildRequestUrl(extraParams, userAge, email, account,
					userGender, appId, zoneId, slotId, requestType, richFlag, 0);
			buffer.append(url);
			m.obj = buffer.toString();
			successHandler.sendMessage(m);
		} catch (final Exception e) {
			// The error message is sent before the stack trace is printed.
			errorHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
}
