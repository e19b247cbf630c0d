/*
 * Callback contract for banner events: click, failed receive with error code, chargeability flag.
 */
package com.ads.listener;

import android.view.View;

public interface BannerAdListener {
	void onAdClick(View view);

	void onFailedToReceive(View view, int errorCode);

	void onChargeableBannerType(View view, boolean chargeable);
}
