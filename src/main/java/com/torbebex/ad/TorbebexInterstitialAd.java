/*
 * Loads one interstitial ad over HTTP and starts the screen that shows it. loadAd moves the shared
 * state from READY to LOADING. A worker thread then builds a GET query from the ids, device data
 * and cached params, and stores the response body in the static requestData. On success isShow is
 * set and the loaded listener runs through updateHandler. showAd then sets ACTIVE and starts
 * TorbebexInterstitialAdActivity, which reads requestData, isFullSize and useCache and puts the
 * state back to READY when it is destroyed. Listeners, state and the ad body are static, so every
 * instance shares them.
 */
package com.torbebex.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class TorbebexInterstitialAd {
    /**
     * Listeners are static and shared by every instance; the setters below overwrite them, and
     * TorbebexInterstitialAdActivity reads the clicked, closed and failed ones directly.
     */
    public static TorbebexAdView.OnAdClickedListener adClickedListener;
    public static TorbebexAdView.OnAdClosedListener adClosedListener;
    public static TorbebexAdView.OnAdFailedListener adFailedListener;
    public static TorbebexAdView.OnAdLoadedListener adLoadListener;
    /**
     * Read by loadAd to pick the requested size and by the ad activity to size its layout; each
     * constructor call resets it to true.
     */
    public static boolean isFullSize = true;
    /**
     * Set by a successful load and cleared by the next showAd, so one load allows one show.
     */
    public static boolean isShow = false;
    public static long lastTimes = 0;
    /**
     * HTML body of the last 200 response; the ad activity renders it, so it must be filled before
     * showAd starts that activity.
     */
    public static String requestData = "";
    public static boolean useCache = true;
    private static final String adTpmnUrl = "https://adtest.adserver.example/adRequestInterstitialAd.ad";
    /**
     * Milliseconds; the same value is used for the connect timeout and, through SOCKET_TIMEOUT,
     * the read timeout.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int SOCKET_TIMEOUT = 10000;
    private static final String tag = "InterstitialAd";
    /**
     * Static, so the duplicate-load guard spans all instances. A successful load leaves it at
     * LOADING, and only showAd (ACTIVE) and the activity's onDestroy (READY) move it on, so loadAd
     * refuses new requests until the shown ad is closed.
     */
    public static InterstitialState interstitialState = InterstitialState.READY;

    private final Activity activity;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed this object;
     * every listener callback in this class goes through it.
     */
    private final Handler updateHandler = new Handler();

    private String inventoryId = "";
    private String publisherId = "";
    private String userId = "";
    private String userAgent = "";

    /**
     * Fetched on the first load and reused by later loads of the same instance.
     */
    private Map<String, Object> adParams = null;

    public TorbebexInterstitialAd(Activity parentActivity, String language) {
        activity = parentActivity;
        isFullSize = true;
        useCache = true;

        // If reading the user agent throws, userAgent stays empty and requests go out with an
        // empty User-Agent header.
        try {
            userAgent = TorbebexUtils.getUserAgent(activity);
        } catch (Exception e) {
        }

    }

    public TorbebexInterstitialAd(Activity parentActivity) {
        this(parentActivity, null);
    }

    public static boolean isFullSize() {
        return isFullSize;
    }

    public static void setFullSize(boolean aIsFullSize) {
        isFullSize = aIsFullSize;
    }

    public final String getInventoryId() {
        return inventoryId;
    }

    public final String getPublisherId() {
        return publisherId;
    }

    public final String getUserId() {
        return userId;
    }

    public final boolean isReady() {
        return interstitialState == InterstitialState.READY;
    }

    public final boolean isUseCache() {
        return useCache;
    }

    /**
     * Returns at once unless the state is READY; otherwise it marks LOADING before starting the
     * worker, so a second call made meanwhile is dropped.
     */
    public final synchronized void loadAd() {
        // Do not send multiple same ad requests.
        if (!isReady()) {
            return;
        }

        interstitialState = InterstitialState.LOADING;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isAdSuccess = true;
                // Missing ids end the attempt without any network call; the INVALIDAD failure
                // below then reports it.
                if (TorbebexUtils.NVL(inventoryId) || TorbebexUtils.NVL(publisherId)) {
                    isAdSuccess = false;
                }

                if (isAdSuccess) {
                    String url = adTpmnUrl;

                    url += "?ii=" + inventoryId;
                    url += "&pi=" + publisherId;
                    url += "&close_yn=Y";
                    url += "&locale=" + TorbebexUtils.getLanguage(activity);
                    if (adParams == null) {
                        adParams = TorbebexUtils.getParams(activity);
                    }

                    try {
                        url += "&googleadid=" + adParams.get("androidId");
                        url += "&googlednt=" + adParams.get("limitTracking");
                    } catch (Exception e) {
                    }

                    url += "&os=android";
                    url += "&api=" + TorbebexUtils.apiVersion;
                    // The size must match the layout the activity builds: 320x480 for full size,
                    // 300x250 otherwise.
                    if (isFullSize) {
                        url += "&size=320x480";
                    } else {
                        url += "&size=300x250";
                    }

                    // If encoding throws, device_model is left out and the request still goes
                    // ahead.
                    try {
                        url += "&os_version=" + Build.VERSION.RELEASE;
                        url += "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
                    } catch (Exception e) {
                    }
                    // A random double below 100000000 makes each request URL different; for
                    // example, 0.25 gives rand=2.5E7.
                    url += "&rand=" + Math.random() * 100000000;
                    //userId
                    url += "&uid=" + TorbebexUtils.nvl(userId, "");
                    //connect type
                    url += "&connect_type=" + TorbebexUtils.getConntectType(activity);
                    //Package Name
                    url += "&package_name=" + adParams.get("packageName");
                    //Version Code
                    url += "&version_code=" + adParams.get("versionCode");
                    //Version Name
                    url += "&version_name=" + adParams.get("versionName");

                    try {
                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                        urlConnection.setReadTimeout(SOCKET_TIMEOUT);
                        urlConnection.setRequestProperty("User-Agent", userAgent);

                        // Only 200 counts as success. Any other code, or any exception while
                        // connecting or reading, posts an HTTPFAILED error and returns the state
                        // to READY at once from this worker thread.
                        int httpStatusCode = urlConnection.getResponseCode();
                        if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                            StringBuilder stringBuilder = new StringBuilder();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                            String line;
                            // readLine drops line terminators, so the stored HTML is joined into a
                            // single line.
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            bufferedReader.close();
                            requestData = stringBuilder.toString();

                            if (requestData == null) isAdSuccess = false;
                        } else {
                            updateHandler.post(new Runnable() {
                                public void run() {
                                    notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED1");
                                }
                            });
                            interstitialState = InterstitialState.READY;
                            return;
                        }
                    } catch (Exception exception) {
                        updateHandler.post(new Runnable() {
                            public void run() {
                                notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED2");
                            }
                        });
                        interstitialState = InterstitialState.READY;
                        return;
                    }
                }

                // isShow is set on this worker before the loaded callback is posted, so a showAd
                // called from that callback finds the ad ready.
                if (isAdSuccess) {
                    isShow = true;
                    updateHandler.post(new Runnable() {
                        public void run() {
                            notifyAdLoaded();
                        }
                    });
                } else {
                    // Here the state is reset inside the posted task, after the failed listener
                    // runs, unlike the HTTP failures above.
                    updateHandler.post(new Runnable() {
                        public void run() {
                            notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_INVALIDAD, "Check Your InventoryId or PublisherID!");
                            interstitialState = InterstitialState.READY;
                        }
                    });
                }
            }
        });
        thread.start();
    }

    public final void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public final void setOnAdClickedListener(TorbebexAdView.OnAdClickedListener adClickedListener) {
        TorbebexInterstitialAd.adClickedListener = adClickedListener;
    }

    public final void setOnAdClosedListener(TorbebexAdView.OnAdClosedListener adClosedListener) {
        TorbebexInterstitialAd.adClosedListener = adClosedListener;
    }

    public final void setOnAdFailedListener(TorbebexAdView.OnAdFailedListener adFailedListener) {
        TorbebexInterstitialAd.adFailedListener = adFailedListener;
    }

    public final void setOnAdLoadedListener(TorbebexAdView.OnAdLoadedListener adLoadListener) {
        TorbebexInterstitialAd.adLoadListener = adLoadListener;
    }

    public final void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public final void setUseCache(boolean useCache) {
        TorbebexInterstitialAd.useCache = useCache;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Consumes isShow and starts the ad screen on the handler's thread; a second call before
     * another successful load reports NOTREADY instead.
     */
    public final synchronized void showAd() {
        if (isShow) {
            isShow = false;
            updateHandler.post(new Runnable() {
                public void run() {
                    try {
                        // ACTIVE is set before the launch; if startActivity throws, the catch
                        // reports HTTPFAILED3 and restores READY.
                        interstitialState = InterstitialState.ACTIVE;
                        Intent intent = new Intent(activity, TorbebexInterstitialAdActivity.class);
                        // REORDER_TO_FRONT brings a running instance of the ad screen to the front
                        // rather than stacking a second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);

                    } catch (Exception exception) {
                        notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED3");
                        interstitialState = InterstitialState.READY;
                    }
                }
            });
        } else {
            updateHandler.post(new Runnable() {
                public void run() {
                    notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_NOTREADY, "AD_DOWNLOAD_ERROR_NOTREADY");
                }
            });
            // A load still in flight keeps its state, so loadAd's duplicate guard holds.
            if (interstitialState != InterstitialState.LOADING) interstitialState = InterstitialState.READY;
        }
    }

    /**
     * Without a listener the error is dropped silently; every caller in this class runs it from a
     * task posted to updateHandler.
     */
    private void notifyAdFailed(TorbebexAdError adError, String errorMsg) {
        if (adFailedListener != null) {
            adFailedListener.OnAdFailed(adError, errorMsg);
        }
    }

    private void notifyAdLoaded() {
        if (adLoadListener != null) {
            adLoadListener.OnAdLoaded();
        }
    }

    // Action state
    enum InterstitialState {
        /**
         * Cycle: READY to LOADING in loadAd, to ACTIVE in showAd, and back to READY on failure or
         * when the ad activity is destroyed.
         */
        READY, LOADING, ACTIVE
    }


}
