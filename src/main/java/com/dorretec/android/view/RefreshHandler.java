/*
 * Takes the Boolean result of an ad id check from msg.obj and restarts the refresh cycle. When the
 * id is not ready, it first starts loading it. In both cases it reposts refreshTask after 100 ms,
 * clears clicked, and stops and then starts refresh.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorretec.android.core.AdIdSaveListener;
import com.dorretec.android.core.AdIdTask;
import com.dorretec.android.core.AdIdLoadRunnable;
import com.dorretec.android.core.AdManager;

public final class RefreshHandler extends Handler {
	final BannerView banner;

	public RefreshHandler(BannerView banner) {
		this.banner = banner;
	}

	public final void dispatchMessage(Message msg) {
		// msg.obj must be a Boolean; a null or any other type makes this cast and unboxing throw.
		boolean ready = (Boolean) msg.obj;
		if (!ready) {
			AdManager manager = AdManager.getInstance();
			Context cx = banner.context;

			// Two loaders start for the same manager and context: a thread running
			// AdIdLoadRunnable, and an AdIdTask whose result goes to AdIdSaveListener.
			new Thread(new AdIdLoadRunnable(manager, cx)).start();
			new AdIdTask(cx, new AdIdSaveListener(manager)).execute();

			if (banner.refreshHandler != null) {
				banner.refreshHandler.removeCallbacks(banner.refreshTask);
				banner.refreshHandler.postDelayed(banner.refreshTask, 100);
			}
		} else if (banner.refreshHandler != null) {
			banner.refreshHandler.removeCallbacks(banner.refreshTask);
			banner.refreshHandler.postDelayed(banner.refreshTask, 100);
		}
		banner.clicked = false;
		BannerView.stopRefresh(banner);
		BannerView.startRefresh(banner);
		super.dispatchMessage(msg);
	}
}
