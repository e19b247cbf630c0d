package com.ads.lib.listener;

import com.ads.listener.LoadListener;

/**
 * Receives the advertising-id lookup's result through LoadListener.onLoaded; null means the lookup
 * failed.
 */
public interface AdInfoListener extends LoadListener {
}
