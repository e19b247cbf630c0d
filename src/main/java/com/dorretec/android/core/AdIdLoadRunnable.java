/*
 * Opens a PreferenceStore on the given context and keeps it on the shared AdManager. If an id is
 * saved under "ad_id", it is copied into the manager's adId; otherwise adId keeps its current
 * value.
 */
package com.dorretec.android.core;

import android.content.Context;

import com.ads.util.PreferenceStore;

public final class AdIdLoadRunnable implements Runnable {
    final AdManager manager;
    private final Context context;

    public AdIdLoadRunnable(final AdManager manager, final Context context) {
        this.manager = manager;
        this.context = context;
    }
    
    public final void run() {
    	manager.adStore = new PreferenceStore(context);
        if (manager.adStore != null) {
            if (manager.adStore.contains("ad_id")) {
                manager.adId = manager.adStore.getString("ad_id");
            }
        }
    }
}
