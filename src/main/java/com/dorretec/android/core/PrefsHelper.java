package com.dorretec.android.core;

import android.content.Context;

import com.ads.util.PreferenceStore;

/**
 * The SDK's preferences (PreferenceStore) read and written with a Context; AdRequester keeps its
 * values here too. A flag is stored as "1" (set) or "0".
 */
public final class PrefsHelper {

	/**
	 * Returns "" for a missing key, never null.
	 */
	public static String getString(Context context, String key) {
		return new PreferenceStore(context).getString(key);
	}

	public void putString(Context context, String key, String value) {
		new PreferenceStore(context).putString(key, value);
	}

	public boolean getBoolean(Context context, String key) {
		return "1".equals(getString(context, key));
	}
}
