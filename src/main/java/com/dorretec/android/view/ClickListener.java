/*
 * Routes each click on the view through CallThrottle.runThrottled with a ClickCallable, which then
 * decides what the click does.
 */
package com.dorretec.android.view;

import android.view.View;

import com.a.a.CallThrottle;

final class ClickListener implements android.view.View.OnClickListener {
	final BannerView.ClickBinder binder;

	ClickListener(BannerView.ClickBinder binder) {
		this.binder = binder;
	}

	public final void onClick(View view) {
		CallThrottle.runThrottled(new ClickCallable(this));
	}
}
