/*
 * Checks whether the preference store holds an "ad_id" entry and sends the answer to the given
 * handler as a Boolean in msg.obj. RefreshHandler, for one, casts msg.obj to exactly that type.
 */
package com.dorretec.android.view;

import android.os.Handler;
import android.os.Message;

import com.ads.util.PreferenceStore;

public final class AdIdFetchTask implements Runnable {
	private final Handler handler;
	final BannerView banner;

	public AdIdFetchTask(BannerView banner, Handler handler) {
		this.banner = banner;
		this.handler = handler;
	}

	public final void run() {
		Message msg = new Message();
		boolean ready = new PreferenceStore(banner.context)
				.contains("ad_id");
		msg.obj = Boolean.valueOf(ready);
		handler.sendMessage(msg);
	}
}
