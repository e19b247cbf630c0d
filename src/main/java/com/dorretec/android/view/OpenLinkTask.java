/*
 * Works like OpenLandingTask, but reads the URL from the banner's adData.landingUrl field instead
 * of getLandingUrl(). Any failure, a null adData included, resets banner.clicked and prints the
 * error.
 */
package com.dorretec.android.view;

import android.content.Intent;
import android.net.Uri;

class OpenLinkTask implements Runnable {
    final BannerView.ClickBinder binder;

    OpenLinkTask(BannerView.ClickBinder clickBinder) {
        binder = clickBinder;
    }

    public void run() {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(binder.banner.adData.landingUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            binder.banner.context.startActivity(intent);
        } catch (Exception exception) {
            binder.banner.clicked = false;
            exception.printStackTrace();
        }
    }
}
