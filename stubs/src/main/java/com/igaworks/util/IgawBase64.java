package com.igaworks.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's common library (not served by any registry): the Base64 the display-ad
 * requests put their parameters in (standard alphabet, padded, one line).
 */
public class IgawBase64 {

	public static String encodeString(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
