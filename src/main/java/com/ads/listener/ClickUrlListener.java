/*
 * Single callback that receives the impression and click API strings together.
 */
package com.ads.listener;

public interface ClickUrlListener {
	public abstract void onClickUrl(String impression_api, String click_api);
}
