/*
 * Gives subclasses null-tolerant readers for org.json trees. getString, getJsonArray and
 * getJsonObject first require containsKey and isNotNull and only then read the value, so a missing
 * key and a JSON null give the same fallback.
 */
package com.ads.net.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base parser class for JSON responses.
 */
public abstract class JsonParser extends BaseParser {
	

	/*
	 * Protected / private methods
	 */

	protected static JSONObject getJsonObjectAt(final JSONArray array, final int index) throws JSONException {
		// A null array, or an index at or past the end, gives null instead of an exception.
		if (array != null && array.length()>index) {
			return array.getJSONObject(index);
		}
		return null;
	}

	static boolean containsKey(final JSONObject json, final String key) {
		if (json.has(key)) {
			return true;
		}
		new StringBuilder(String.valueOf(key)).append(" : don't has");
		return false;
	}

	static boolean isNotNull(final JSONObject json, final String key) {
		if (!json.isNull(key)) {
			return true;
		}
		new StringBuilder(String.valueOf(key)).append(" : is null");
		return false;
	}

	protected static String getString(final JSONObject json, final String key) throws JSONException {
		if (containsKey(json, key) && isNotNull(json, key)) {
			return json.getString(key);
		}
		// Returns an empty string, not null, so callers can compare or split the result without a
		// null check.
		return "";
	}

	protected static JSONArray getJsonArray(final JSONObject json, final String key) throws JSONException {
		if (containsKey(json, key) && isNotNull(json, key)) {
			return json.getJSONArray(key);
		}
		return null;
	}

	protected static JSONObject getJsonObject(final JSONObject json, final String key) throws JSONException {
		if (containsKey(json, key) && isNotNull(json, key)) {
			return json.getJSONObject(key);
		}
		return null;
	}
}
