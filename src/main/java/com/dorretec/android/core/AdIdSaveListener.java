/*
 * Takes an advertising-id lookup result and sets the manager's adId from it. When the manager
 * already holds a store, it also writes that id under "ad_id" on a new thread. A null result
 * changes nothing.
 */
package com.dorretec.android.core;

import com.ads.lib.data.AdIdClient.AdResponse;
import com.ads.lib.listener.AdInfoListener;

public final class AdIdSaveListener implements AdInfoListener {
    final AdManager manager;

    public AdIdSaveListener(final AdManager manager) {
    	this.manager = manager;
    }
    
    public final void onLoaded(final AdResponse info) {
        if (info != null) {
        	manager.adId = info.adId;
        	
            if (manager.adStore != null) {
            	new Thread(new Runnable() {
                    public final void run() {
                        manager.adStore.putString("ad_id", manager.adId);
                    }
                }).start();
            }
        }
    }
}
