/*
 * WebView calls setClose on its own bridge thread, so the call only posts viewClose to the
 * handler's looper; the message text is ignored.
 */
package com.torbebex.ad;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/** The ad page's {@code tpmn_android} object in a {@link TorbebexAdView}. */
public class TorbebexAndroidBridge {
    /**
     * Handler() binds to the looper of the thread that builds the bridge, so building it on the
     * main thread makes viewClose run there.
     */
    private final Handler handler = new Handler();
    private final TorbebexAdView adView;

    public TorbebexAndroidBridge(TorbebexAdView adView) {
        this.adView = adView;
    }

    @JavascriptInterface
    public void setClose(String message) {
        handler.post(new Runnable() {
            public void run() {
                adView.viewClose();
            }
        });
    }
}
