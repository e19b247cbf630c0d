/*
 * Opens a URL the banner's web view tried to load. Three special schemes get a VIEW intent, with
 * intent: links parsed from their own URI, and all other URLs get a plain VIEW intent. Any failure
 * removes the ad and reports -900.
 */
package com.dorretec.android.view;

import android.content.Intent;
import android.net.Uri;

final class UrlOpenTask implements Runnable {
	private final String url;
	final UrlOverrideCallable callable;

	UrlOpenTask(UrlOverrideCallable urlOverrideCallback, String urlRef) {
		callable = urlOverrideCallback;
		url = urlRef;
	}

	public final void run() {
		try {
			StringBuilder builder = new StringBuilder(
					"shouldOverrideUrlLoading");
			builder.append("url  :   ").append(url);

			// The scheme checks are case-sensitive prefixes, so "Market:..." takes the plain
			// branch.
			if (url.startsWith("intent:") || url.startsWith("kakaolink:")
					|| url.startsWith("market:")) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				if (url.startsWith("intent:")) {
					// As in a browser, an intent link names its target but no component.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The special-scheme branch starts the activity from the holder's context field,
				// the plain branch from its getContext(); both add FLAG_ACTIVITY_NEW_TASK.
				callable.client.holder.context.startActivity(intent);
			} else {
				Uri uri = Uri.parse(url);
				callable.client.holder.getContext().startActivity(
						new Intent("android.intent.action.VIEW", uri)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (Exception e) {
			e.printStackTrace();
			callable.client.holder.banner.removeAd();
			callable.client.holder.banner.showError(-900);
		}
	}
}
