/*
 * Static helpers that collect device and app facts for ad requests: the WebView user agent, a
 * permission check, null-or-empty string tests, the advertising id with the package version, the
 * locale language and the network type. getParams and getConntectType catch their own errors and
 * fall back to a partial map or "none". getUserAgent passes any exception to its caller, and
 * getLanguage has no catch.
 */
package com.torbebex.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;

public class TorbebexUtils {
    public static final String apiVersion = "1";

    /**
     * Delegates to WebSettings.getDefaultUserAgent; any failure reaches the caller through the
     * declared throws.
     */
    public static String getUserAgent(Context context) throws Exception {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Asks the package manager whether this app's own package holds the permission, and returns
     * true only for PERMISSION_GRANTED.
     */
    public static boolean checkSelfPermission(String permission, Context context) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True for null or "", false for anything else, so a string of one blank, " ", counts as set.
     */
    public static boolean NVL(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Only null is replaced. An empty string is returned as it is, unlike the NVL test above.
     */
    public static String nvl(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /** The advertising id and the app's package info; called on a worker thread. */
    public static Map<String, Object> getParams(Context context) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            // If the ad-id lookup throws, for example without Play services, androidId and
            // limitTracking are simply absent from the map and the rest still fills.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            params.put("androidId", info.getId());
            // The limit-tracking flag goes in as the int 1 or 0, not as a boolean.
            params.put("limitTracking", info.isLimitAdTrackingEnabled() ? 1 : 0);
        } catch (Exception e) {
        }
        // packageName is put outside both try blocks, so it is in every returned map.
        params.put("packageName", context.getPackageName());
        try {
            // If the package lookup fails, the map has no versionCode and no versionName.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("versionCode", packageInfo.versionCode);
            params.put("versionName", packageInfo.versionName);
        } catch (Exception e) {
        }
        return params;
    }

    public static String getLanguage(Context context) {
        // Reads the configuration's locale field, so an English locale gives "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Returns "none" if there is no active network, if it is not connected, or if the lookup
     * throws. It returns "wifi" only for TYPE_WIFI and "mobile" for any other connected type.
     */
    public static String getConntectType(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "none";
        }
    }
}
