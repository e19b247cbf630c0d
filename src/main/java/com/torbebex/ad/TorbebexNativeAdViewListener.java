/*
 * Callbacks for a native ad: it loaded, it failed with a code and a message, or it was clicked.
 */
package com.torbebex.ad;

public interface TorbebexNativeAdViewListener {
    void onNativeAdLoaded();

    void onNativeAdError(int code, String message);

    void onNativeAdClicked();
}
