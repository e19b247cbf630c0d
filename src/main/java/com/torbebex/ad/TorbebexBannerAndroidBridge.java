/*
 * setClose arrives on WebView's bridge thread and is handed to the handler's looper to run close
 * there; the message text is not used.
 */
package com.torbebex.ad;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/** The ad page's {@code tpmn_android} object in a {@link TorbebexBannerAdView}. */
public class TorbebexBannerAndroidBridge {
    /**
     * Bound to the constructing thread's looper, so that thread must have one, and close runs on
     * it.
     */
    private final Handler handler = new Handler();
    private final TorbebexBannerAdView bannerAdView;

    public TorbebexBannerAndroidBridge(TorbebexBannerAdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    @JavascriptInterface
    public void setClose(String message) {
        handler.post(new Runnable() {
            public void run() {
                bannerAdView.close();
            }
        });
    }
}
