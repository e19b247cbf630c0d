/*
 * Opens the banner's landing URL with an ACTION_VIEW intent in a new task. If building or starting
 * the intent throws, banner.clicked goes back to false and the error is printed.
 */
package com.dorretec.android.view;

import android.content.Intent;
import android.net.Uri;

final class OpenLandingTask implements Runnable {
	final BannerView.ClickBinder binder;

	OpenLandingTask(BannerView.ClickBinder binderRef) {
		binder = binderRef;
	}

	public final void run() {
		try {
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(binder.banner.getLandingUrl()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			binder.banner.context.startActivity(intent);
		} catch (Exception e) {
			binder.banner.clicked = false;
			e.printStackTrace();
		}
	}
}
