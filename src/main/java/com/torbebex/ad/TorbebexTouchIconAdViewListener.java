/*
 * Callbacks for a touch-icon ad's load, its failure with a code and text, its click and its close.
 */
package com.torbebex.ad;

public interface TorbebexTouchIconAdViewListener {
    void onTouchIconAdLoaded();

    void onTouchIconAdFailed(int errorCode, String errorString);

    void onTouchIconAdClicked();

    void onTouchIconAdClosed();
}
