/*
 * Decides what a banner click does. With inAppLink set, the app's ad link listener, if present,
 * gets the ad number and the opt bridge URL. Otherwise a new thread opens that URL through
 * OpenBrowserTask.
 */
package com.dorretec.android.view;

import java.util.concurrent.Callable;

import com.dorretec.android.ad.ServerUrls;

final class ClickCallable implements Callable<Boolean> {
	final ClickListener clickListener;

	ClickCallable(ClickListener listenerRef) {
		clickListener = listenerRef;
	}

	public final Boolean call() {
		if (clickListener.binder.banner.inAppLink) {
			if (clickListener.binder.banner.getAdLinkListener() != null) {
				clickListener.binder.banner.getAdLinkListener().onClickUrl(
						clickListener.binder.banner.adNo,
						ServerUrls.getOptBridgeUrl(
								clickListener.binder.banner.context));
			}
		} else {
			new Thread(new OpenBrowserTask(this)).start();
		}
		return Boolean.TRUE;
	}
}
