/*
 * Opens the opt bridge URL with an ACTION_VIEW intent from the banner's context, in whatever app
 * handles it.
 */
package com.dorretec.android.view;

import android.content.Intent;
import android.net.Uri;

import com.dorretec.android.ad.ServerUrls;

final class OpenBrowserTask implements Runnable {
	final ClickCallable callable;

	OpenBrowserTask(ClickCallable callableRef) {
		callable = callableRef;
	}

	public final void run() {
		// The URL is read from ServerUrls when this task runs, not when the click was handled.
		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse(ServerUrls.getOptBridgeUrl(
						callable.clickListener.binder.banner.context)));
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity
		// from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callable.clickListener.binder.banner.context
				.startActivity(intent);
	}
}
