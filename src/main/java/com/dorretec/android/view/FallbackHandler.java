/*
 * Calls banner.fallback() for any message it receives, then continues the normal Handler dispatch.
 */
package com.dorretec.android.view;

import android.os.Handler;
import android.os.Message;

final class FallbackHandler extends Handler {
	final BannerView banner;

	FallbackHandler(BannerView banner) {
		this.banner = banner;
	}

	public final void dispatchMessage(Message msg) {
		banner.fallback();
		super.dispatchMessage(msg);
	}
}
