/*
 * Holds the parameters for one rewarded-video setup. Its constructor starts a worker thread that
 * fetches the advertising ID. If the callback gets null, or no callback comes within three
 * seconds, it falls back to the ID and opt-out flag saved in shared preferences. Once the ID step
 * ends, the worker thread sets adIdReady, so callers can poll getAdIdReady. When the callback
 * runs, buildParameters also turns three pass/fail checks into a result string: stored signature
 * files, a scan for listed packages and files, and an environment check.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;
import android.content.pm.PackageManager;

import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdParameters {

    private final String mediaKey = "media_key";
    private final String userSerialNumber = "usn";
    private final String platformType = "ptype";
    private final String screenHeight = "height";
    private final String screenWidth = "width";
    private final String language = "language";
    private final String country = "country";
    private final String network = "network";
    private final String version = "version";
    private final String deviceModel = "model";
    private final String carrier = "carrier";
    private final String account = "acnt";
    private final String useAccount = "use_acnt";
    private final String utcOffset = "utc_offset";
    private final String vendor = "vendor";
    private final String osName = "os";
    private final String googleAdIdKey = "google_ad_id";
    private final String androidOptOutKey = "android_opt_out_enabled";
    private final String signatureKey = "signature";

    private final String ageKey = "age";
    private final String genderKey = "gender";
    private final String hasOneStoreKey = "has_one_store";
    private final String oneStoreAccountKey = "one_store_acnt";

    /**
     * Package names probed by detectEmulator through isPackageInstalled.
     */
    private final String androVmConfigPackage = "com.androVM.vmconfig";
    private final String cyanogenFileManagerPackage = "com.cyanogenmod.filemanager";
    private final String genymotionLauncherPackage = "com.google.android.launcher.layouts.genymotion";
    private final String onemobileAppPackage = "me.onemobile.android";
    private final String popStorePackage = "com.pop.store";
    private final String bluestacksSetupPackage = "com.bluestacks.setup";
    private final String bluestacksFolderPackage = "com.bluestacks.bstfolder";
    private final String bluestacksCommandPackage = "com.bluestacks.BstCommandProcessor";
    private final String andyPackage = "org.greatfruit.andy";
    private final String andyImePackage = "org.greatfruit.andy.ime";
    private final String andyAppMonitorPackage = "org.greatfruit.andy.appmonitor";
    private final String noxServicePackage = "com.bignox.app.noxservice";

    /**
     * Absolute paths probed by detectEmulator; only a regular file at one of them counts.
     */
    private final String bstFolderApkPath = "/system/app/BstFolder.apk";
    private final String bstFolderPrivApkPath = "/system/priv-app/BstFolder.apk";
    private final String bstCommandApkPath = "/system/app/BstCommandProcessor.apk";
    private final String bstCommandPrivApkPath = "/system/priv-app/BstCommandProcessor.apk";
    private final String imeApkPath = "/system/app/ime.apk";
    private final String appMonitorApkPath = "/system/app/appmonitor.apk";
    private final String clickSyncApkPath = "/system/app/1clicksync.apk";
    private final String noxServiceApkPath = "/system/app/NoxService.apk";

    private final int refreshInterval = 60 * 60 * 1000;

    private String sdkVersion = SdkInfo.VERSION;
    private String clientKey = null;
    private String sessionId = null;
    private String trackingKey = null;
    private String deviceKey = null;
    private String adRequestJson = "";
    private String adResponseJson = "";
    private String adRequestUrl = "";
    private String adUnitId = "";
    private String source = "";
    private String placement = "";
    private String publisherId = "";
    private String googleAdId = "";
    /**
     * Stays true until the ID lookup replaces it; the stored-preference fallback defaults to false
     * instead.
     */
    private boolean limitAdTracking = true;
    private String resultText = "";
    private String pendingTag = "";
    private String pendingKey = "";

    private boolean initialized = true;
    private String lastError = "";
    private boolean pendingRefresh = false;
    private boolean resolved = false;
    /**
     * Written by the AdIdThread once the ID lookup has finished, whether through the callback, the
     * null-result fallback or the timeout.
     */
    private boolean adIdReady = false;
    private boolean verified = false;
    /**
     * Holds the raw result of EnvironmentChecker.isCompromised, so true means the check flagged
     * the device; buildParameters encodes its negation.
     */
    private boolean environmentOk = false;
    private Map<String, String> extraParams;

    /**
     * Returns true as soon as any listed package is installed or any of the eight listed paths is
     * a regular file. An exception anywhere in the scan is swallowed and gives false.
     */
    private boolean detectEmulator(Context c) {

        PackageManager pm = c.getPackageManager();

        try {
            // The || chain stops at the first installed package, so the order only changes how
            // many lookups run.
            if(isPackageInstalled(pm, androVmConfigPackage) || isPackageInstalled(pm, cyanogenFileManagerPackage)
                    || isPackageInstalled(pm, genymotionLauncherPackage) || isPackageInstalled(pm, onemobileAppPackage)
                    || isPackageInstalled(pm, popStorePackage)
                    || isPackageInstalled(pm, bluestacksSetupPackage) || isPackageInstalled(pm, bluestacksFolderPackage)
                    || isPackageInstalled(pm, bluestacksCommandPackage)
                    || isPackageInstalled(pm, andyPackage) || isPackageInstalled(pm, andyImePackage))
                return true;


            if(isPackageInstalled(pm, andyAppMonitorPackage))
                return true;

            if(isPackageInstalled(pm, noxServicePackage))
                return true;

            // The array size and the loop bound below are both hard-coded to 8 and must change
            // together when a path is added.
            File[] fileList = new File[8];
            fileList[0] = new File(bstFolderApkPath);
            fileList[1] = new File(bstFolderPrivApkPath);
            fileList[2] = new File(bstCommandApkPath);
            fileList[3] = new File(bstCommandPrivApkPath);
            fileList[4] = new File(imeApkPath);
            fileList[5] = new File(appMonitorApkPath);
            fileList[6] = new File(clickSyncApkPath);
            fileList[7] = new File(noxServiceApkPath);

            for(int i =0; i < 8; i++) {
                File myFile = fileList[i];

                if(myFile != null && myFile.exists() && myFile.isFile())
                    return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * getApplicationInfo throws when the package is absent, so any exception, not only a missing
     * package, is reported as not installed.
     */
    private boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        boolean found = true;
        try {
            packageManager.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    /**
     * Returns right after starting the worker thread, so googleAdId stays empty and getAdIdReady
     * stays false until the lookup completes.
     */
    public AdParameters(Context c) {
        googleAdId = "";
        adRequestJson = "";
        adResponseJson = "";
        adRequestUrl = "";
        adUnitId = "";
        source = "";
        placement = "";
        publisherId = "";
        googleAdId = "";

        limitAdTracking = true;
        resultText = "";
        pendingTag = "";
        pendingKey = "";

        initialized = true;
        lastError = "";
        pendingRefresh = false;
        resolved = false;
        adIdReady = false;
        verified = false;
        environmentOk = false;

        extraParams = new HashMap<String, String>();

        // Clears the ready flag before the thread starts, so a poller can't see true before this
        // lookup has run.
        setAdIdReady(false);

        new AdIdThread(c).start();
    }

    public String getClientKey() {
        return clientKey;
    }

    private class AdIdThread extends Thread {
        private Context context;
        private final String threadTag = "ADIDThread";
        /**
         * Cleared by the ID callback; the timeout task reads it to skip the stored-value fallback
         * when the callback has already run.
         */
        private boolean awaiting;

        public AdIdThread(Context context) {
            awaiting = true;
            this.context = context;
        }

        @Override
        public void run() {
            super.run();

            try {

                // Skips the lookup when an ID is already held.
                if (googleAdId != null && googleAdId.length() > 0) {
                    setAdIdReady(true);
                    return;
                }

                // The direct return value is used only to decide whether to arm the timeout; the
                // real values come through the listener.
                AdvertisingIdClient.AdInfo result = DeviceIDManger.getInstance(context).getAndroidADID(context, new AdvertisingIdClient.ADIDCallbackListener() {

                    @Override
                    public void onResult(AdvertisingIdClient.AdInfo adInfo) {
                        RewardLogger.logSimple(context, threadTag, "AdInfo onResult, adInfo : " +adInfo, 3);
                        awaiting = false;

                        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
                        // A real result is saved to preferences, so a later failed or timed-out
                        // lookup can reuse it.
                        if(adInfo != null) {
                            googleAdId = adInfo.getId();
                            limitAdTracking = adInfo.isLimitAdTrackingEnabled();

                            helper.putString(context, "adpopcorn_parameter", "google_ad_id", googleAdId);
                            helper.putBoolean(context, "adpopcorn_parameter", "optout_enabled", limitAdTracking);

                            // The USN is restored first and set to the ad ID only when no session
                            // ID exists; the same step repeats in the fallback and timeout paths.
                            RewardVideoManager.getInstance(context).restoreUsn(context);
                            if(AdParameters.this.getSessionId() == null || AdParameters.this.getSessionId().equals(""))
                                RewardVideoManager.getInstance(context).setUsn(googleAdId);
                        } else {
                            // A null AdInfo falls back to the saved ID and flag, with defaults ""
                            // and false.
                            try {
                                googleAdId = helper.getString(context, "adpopcorn_parameter", "google_ad_id", "");
                                limitAdTracking = helper.getBoolean(context, "adpopcorn_parameter", "optout_enabled", false);

                                RewardVideoManager.getInstance(context).restoreUsn(context);
                                if(AdParameters.this.getSessionId() == null || AdParameters.this.getSessionId().equals(""))
                                    RewardVideoManager.getInstance(context).setUsn(googleAdId);
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Only the callback path builds the result string, so after a timeout
                        // resultText keeps its earlier value.
                        buildParameters(context, googleAdId);
                        setAdIdReady(true);
                    }
                });

                // Only a null direct result arms a 3000 ms one-shot timer as a fallback for a
                // callback that never arrives.
                if(result == null) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // If the callback has already cleared awaiting, the task does nothing.
                            // If the callback comes later, its values overwrite these.
                            if(awaiting) {
                                try {
                                    RewardLogger.logSimple(context, threadTag, "AdInfo timeout", 3);
                                    SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
                                    googleAdId = helper.getString(context, "adpopcorn_parameter", "google_ad_id", "");
                                    limitAdTracking = helper.getBoolean(context, "adpopcorn_parameter", "optout_enabled", false);

                                    RewardVideoManager.getInstance(context).restoreUsn(context);
                                    if(AdParameters.this.getSessionId() == null || AdParameters.this.getSessionId().equals(""))
                                        RewardVideoManager.getInstance(context).setUsn(googleAdId);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Marked ready even when the stored ID is empty, so a poller never
                                // waits past the timeout.
                                setAdIdReady(true);
                            }
                        }
                    }, 3000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns and stores a string of the form A|B|C-S, where A encodes the signature-file check, B
     * encodes no emulator package or file found, C encodes the environment check passing, and S is
     * the Unix time in seconds. Each part comes from createEncodedCode, so a passing check falls
     * in a different code band than a failing one.
     */
    public String buildParameters(Context context, String GoogleAdID) {
        verified = false;
        resultText = "";
        try {
            boolean isValid = false;

            // A null or empty ID leaves verified false, and the signature files are neither read
            // nor created.
            if(GoogleAdID != null && GoogleAdID.length() > 0) {

                RewardVideoManager.getInstance(context).restoreUsn(context);
                // This uses the field googleAdId rather than the parameter; from the callback both
                // hold the same value.
                if(getSessionId() == null || getSessionId().equals(""))
                    RewardVideoManager.getInstance(context).setUsn(googleAdId);

                isValid = SignatureManager.verifySignatures(context, GoogleAdID);
            }

            // An exception skips this assignment, so verified keeps the false set at the top.
            verified = isValid;
        } catch (Exception ex) {
        }
        // Encoding runs outside the try, so a failed verification still yields a full string with
        // a failing first code.
        resultText = SignatureManager.createEncodedCode(verified);
        resultText += "|" + SignatureManager.createEncodedCode(!detectEmulator(context));
        environmentOk = EnvironmentChecker.isCompromised(context);
        resultText += "|" + SignatureManager.createEncodedCode(!environmentOk);
        // Integer division drops the milliseconds, e.g. 12345678 ms becomes 12345.
        resultText += "-" + System.currentTimeMillis() / 1000L; // current timestamp in seconds

        return resultText;
    }

    public void setSource(String source) {
        // A null source is stored as "unknown", so the field never holds null through this setter.
        this.source = source == null ? "unknown" : source;
    }



    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setTrackingKey(String trackingKey) {
        this.trackingKey = trackingKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getGoogleAdId() {
        return googleAdId;
    }

    public void setAdIdReady(boolean adIdReady) {
        this.adIdReady = adIdReady;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public boolean getAdIdReady() {
        return adIdReady;
    }
}
