/*
 * Single callback that hands over an AdIdClient.AdResponse when loading finishes.
 */
package com.ads.listener;

import com.ads.lib.data.AdIdClient.AdResponse;

public abstract interface LoadListener {
	abstract void onLoaded(AdResponse adResponse);
}
