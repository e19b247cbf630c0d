/*
 * Two callbacks for an ad view: one carries a duration, the other an error code.
 */
package com.ads.listener;

import android.view.View;

public interface PlayerListener {
	void onAdPlayerDurationReceive(View adView, int duration);

	void onAdPlayerReceive(View adView, int errorCode);
}
