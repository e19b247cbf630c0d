/*
 * Turns any message it receives into banner.showError(-200), then continues the normal Handler
 * dispatch.
 */
package com.dorretec.android.view;

import android.os.Handler;
import android.os.Message;

final class AdErrorHandler extends Handler {
	final BannerView banner;

	AdErrorHandler(BannerView banner) {
		this.banner = banner;
	}

	public final void dispatchMessage(Message msg) {
		banner.showError(-200);
		super.dispatchMessage(msg);
	}
}
