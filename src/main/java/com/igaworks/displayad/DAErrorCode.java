package com.igaworks.displayad;

import com.igaworks.displayad.nativead.IgawNativeAdErrorCode;

/**
 * The error a display ad (banner, one-spot, popup, interstitial) reports: a code of the SDK's one
 * code table, which the native ad's error code holds, with its message.
 */
public class DAErrorCode extends IgawNativeAdErrorCode {

	public DAErrorCode(int code) {
		super(code);
	}
}
