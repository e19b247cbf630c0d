/*
 * Handles a message whose obj is a request URL. It puts a new NetworkTask (flag false) on the
 * banner, wired to banner.requestCallback, and runs a DataRequest for that URL whose result goes
 * to banner.requestListener.
 */
package com.dorretec.android.view;

import android.os.Handler;
import android.os.Message;

import com.ads.net.NetworkTask;
import com.ads.net.request.DataRequest;
import com.ads.net.request.Request;

final class AdDownloadHandler extends Handler {
	final BannerView banner;

	AdDownloadHandler(BannerView banner) {
		this.banner = banner;
	}

	public final void dispatchMessage(Message msg) {
		// Each message replaces banner.netTask, so the banner keeps only the most recent task.
		banner.netTask = new NetworkTask(banner.getContext(), new Handler(),
				false);
		banner.netTask.listener = banner.requestCallback;
		Request request = new DataRequest(banner.getContext(),
				String.valueOf(msg.obj));
		request.listener = banner.requestListener;
		banner.netTask.execute(new Request[] { request });
		super.dispatchMessage(msg);
	}
}
