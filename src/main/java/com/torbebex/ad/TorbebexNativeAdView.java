/*
 * Requests a native ad from a fixed endpoint, turns the JSON reply into creative info, and fills a
 * layout chosen by the publisher with it. loadAd runs the HTTP request on a background thread and
 * posts every result back through updateHandler, where the listener is called. A good reply sets
 * isLoad. showNativeAd then calls makeAdView, which needs isLoad and clears it; the ViewGroup
 * overload also sends impression trackers and attaches the inflated view. The steps share state
 * through isLoad, isShow, nativead, parentView and nativeAdCreativeInfo. Views that started a load
 * stay in the static adViewList until destroy removes them.
 */
package com.torbebex.ad;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorbebexNativeAdView extends RelativeLayout {

    private static final String torbebexNativeAdUrl = "https://ads.example/adreqnativead";
    /**
     * Default size; setParams replaces both from the adWidth and adHeight XML attributes, and the
     * width then falls back to getDensityAdWidth.
     */
    private int adWidth = 320;
    private int adHeight = 80;
    private String inventoryId = "";
    private String publisherId = "";
    /**
     * Sent as the User-Agent header of the ad request in loadAd.
     */
    private String userAgent = "";
    private String userId = "";
    /**
     * Raw body of the last ad response, written on the worker thread and parsed later in the
     * runnable posted to updateHandler.
     */
    private String requestData = "";
    /**
     * Both values are in milliseconds; loadAd uses them as the connect and read timeouts.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int SOCKET_TIMEOUT = 10000;
    private Context mContext;
    /**
     * Created with the view, so it posts to the Looper of the thread that built it; every listener
     * callback from loadAd goes through it.
     */
    private final Handler updateHandler = new Handler();
    /**
     * Filled on the first load from TorbebexUtils.getParams and reused after that; loadAd reads
     * androidId, limitTracking, packageName, versionCode and versionName from it.
     */
    private Map<String, Object> adParams = null;
    private TorbebexNativeAdViewListener listener;
    /**
     * Sent as close_yn, Y when true and N otherwise.
     */
    private boolean useClose = false;
    /**
     * Sent as the style query value; the XML style attribute or setStyle replaces the default.
     */
    private String style = "a";

    /**
     * Creative from the last parse, replaced as a whole in loadAd's posted runnable and read by
     * makeAdView, doOpenUrl and checkImpression.
     */
    TorbebexNativeAdCreativeInfo nativeAdCreativeInfo = new TorbebexNativeAdCreativeInfo();
    /**
     * Container that now holds nativead; while it is set, attachToViewGroup adds nothing, and
     * makeAdView detaches from it before building a new view.
     */
    ViewGroup parentView;
    /**
     * Set to this by loadAd and cleared by destroy.
     */
    TorbebexNativeAdView selfAdView;

    /**
     * Static, so it holds every view that called loadAd until destroy takes it out, whatever other
     * references exist.
     */
    static ArrayList<TorbebexNativeAdView> adViewList = new ArrayList<>();
    boolean isAttach;

    /**
     * Layout and view ids that makeAdView inflates and fills; supplied by the publisher through
     * setTorbebexNativeAdInfo.
     */
    TorbebexNativeAdInfo torbebexNativeAdInfo = new TorbebexNativeAdInfo();
    /**
     * True from a good parse until makeAdView consumes it; loadAd refuses to run while it is true.
     */
    boolean isLoad = false;
    /**
     * Set by showNativeAd and cleared by loadAd and checkImpression, so each show sends the
     * trackers at most once.
     */
    boolean isShow = false;
    /**
     * View inflated by the last successful makeAdView.
     */
    View nativead = null;

    public TorbebexNativeAdView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The XML constructor reads the layout attributes through setParams; the one-argument
     * constructor keeps the field defaults.
     */
    public TorbebexNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setParams(context, attrs);
    }

    /**
     * check Permission
     */
    private boolean checkPermission() {
        // All three permissions must be granted; any one missing makes the result false.
        boolean havePermission = true;

        if (TorbebexUtils.checkSelfPermission(Manifest.permission.INTERNET, getContext()) == false) {
            havePermission = false;
        }
        if (TorbebexUtils.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE, getContext()) == false) {
            havePermission = false;
        }
        if (TorbebexUtils.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE, getContext()) == false) {
            havePermission = false;
        }
        return havePermission;
    }

    /**
     * The listener hears of the click first, so the click is reported even if no app can open the
     * link. The target comes from the creative's click_url, which is also the value every caller
     * passes.
     */
    private void doOpenUrl(String mUrl) {

        // 클릭 이벤트를 전달
        onClickNativeAd();

        try {

            // 보라우저 앱으로 이동시킨다.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAdCreativeInfo.getClick_url()));

            // 웹 링크로 열 수 있는 액티비티만 대상으로 한다.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            // 액티비티가 아닌 컨텍스트에서도 실행되도록 새 태스크로 연다.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // When an app resolves the link, the intent is pinned to the first one found; an empty
            // string leaves the choice to the system.
            String browserStr = getBrowser(nativeAdCreativeInfo.getClick_url());

            if(!browserStr.equals("")){
                intent.setPackage(browserStr);
            }

            mContext.startActivity(intent);
        }catch (Exception e) {
            // Failures such as no matching activity are logged and not rethrown.
            TorbebexLogger.createLog(TorbebexLogger.LogLevels.Error, "doOpenUrl", "This is moving error of landing page.", e.toString());
        }
    }

    /**
     * Asks the PackageManager for activities that handle a browsable VIEW of this URL and returns
     * the package of the first one, or an empty string when none match.
     */
    private String getBrowser(String url){

        PackageManager pm = mContext.getPackageManager();
        Intent intentBrowser = new Intent();
        intentBrowser.setAction(Intent.ACTION_VIEW);
        intentBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
        intentBrowser.setData(Uri.parse(url));
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intentBrowser, 0);
        if (resolveInfos.size() > 0) {
            Iterator<ResolveInfo> iterator = resolveInfos.iterator();
            if (iterator.hasNext()) {
                return iterator.next().activityInfo.applicationInfo.packageName;
            }
        }

        return "";
    }

    private int getDensityAdWidth(){

        int adSizeWidth = 320;

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Converts the screen width from pixels to dp. For example, 1080 px at density 3.0 is 360
        // dp and gives 360; 480 px at density 1.5 is 320 dp and stays 320.
        int devicePx = (int) (dm.widthPixels / dm.density);

        if (devicePx >= 360) adSizeWidth = 360;

        return adSizeWidth;

    }

    private void makeAdView(){

        // A show needs a completed load; without one the listener gets 3000.
        if(isLoad == false){
            onErrorNativeAd(3000, "The ads hasn't been loaded.");
            return;
        }

        // Consumed here, so a second show without a new load also reports 3000.
        isLoad = false;

        // The view of an ad shown before gives way to the new one.
        if (parentView != null) {
            // Takes the previous ad view out of its container and clears parentView so
            // attachToViewGroup can add the new view.
            parentView.removeView(nativead);
            parentView = null;
        }

        torbebexNativeAdInfo = getTorbebexNativeAdInfo();

        try {
            // Inflated with no root, so the layout is built detached. Any failure, such as an
            // unset or bad layout id, reports 3001 and ends the build.
            nativead = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(torbebexNativeAdInfo.getLayout_id(), null);
        }catch (Exception e){
            onErrorNativeAd(3001, "The layout of ads hasn't been set.");
            return;
        }

        // Each asset is bound in its own try block. A missing id (findViewById returns null) or a
        // view of the wrong type skips only that asset.
        try {

            ImageView iv = (ImageView) nativead.findViewById(torbebexNativeAdInfo.getIcon_id());

            // The helper loads the icon image from its URL into the ImageView.
            TorbebexNativeAdHelper.newInstance().getImage(iv, nativeAdCreativeInfo.getIcon_url());

            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    doOpenUrl(nativeAdCreativeInfo.getClick_url());
                }
            });

        }catch (Exception e){
        }

        try {

            ImageView iv = (ImageView) nativead.findViewById(torbebexNativeAdInfo.getImg_id());

            TorbebexNativeAdHelper.newInstance().getImage(iv, nativeAdCreativeInfo.getMain_url());

            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    doOpenUrl(nativeAdCreativeInfo.getClick_url());
                }
            });

        }catch (Exception e){
        }

        try {
            TextView tv = (TextView) nativead.findViewById(torbebexNativeAdInfo.getTitle_id());
            tv.setText(nativeAdCreativeInfo.getHeadline());
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    doOpenUrl(nativeAdCreativeInfo.getClick_url());
                }
            });
        }catch (Exception e){
        }

        // The description gets text only and, unlike the title and images, has no click handler.
        try {
            TextView tv = (TextView) nativead.findViewById(torbebexNativeAdInfo.getDesc_id());
            tv.setText(nativeAdCreativeInfo.getDescription());
        }catch (Exception e){
        }

        try {
            // The CTA id is bound twice, once as a TextView and once as a Button. A Button passes
            // both casts, so the second block wins; a plain TextView fails the Button cast and
            // keeps this binding.
            TextView tv = (TextView) nativead.findViewById(torbebexNativeAdInfo.getCta_id());
            tv.setText(nativeAdCreativeInfo.getCta());
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    doOpenUrl(nativeAdCreativeInfo.getClick_url());
                }
            });
        }catch (Exception e){
        }

        try {
            Button btn = (Button) nativead.findViewById(torbebexNativeAdInfo.getCta_id());
            // A CTA of one character or less hides the button. INVISIBLE keeps its space, so "" or
            // "A" leaves a blank slot.
            if (nativeAdCreativeInfo.getCta().length() > 1) {
                btn.setText(nativeAdCreativeInfo.getCta());
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        doOpenUrl(nativeAdCreativeInfo.getClick_url());
                    }
                });
            } else {
                btn.setVisibility(INVISIBLE);
            }
        }catch (Exception e){
        }

        try {
            // Rating text is shown as the string the server sent.
            TextView tv = (TextView) nativead.findViewById(torbebexNativeAdInfo.getRating_id());
            tv.setText(nativeAdCreativeInfo.getRating());
        }catch (Exception e){
        }

        try {
            TextView tv = (TextView) nativead.findViewById(torbebexNativeAdInfo.getAdvertiser_id());
            tv.setText(nativeAdCreativeInfo.getAdvertiser());
        }catch (Exception e){
        }

    }

    /**
     * onClick Ad Event
     */
    private void onClickNativeAd() {

        // Does nothing when no listener is set.
        if(listener == null) return;

        if (listener != null) listener.onNativeAdClicked();
    }

    /**
     * onFailed Ad Event
     */
    private void onErrorNativeAd(int code, String message) {

        if(listener == null) return;

        if (listener != null) listener.onNativeAdError(code, message);
    }

    /**
     * onLoad Ad Event
     */
    private void onLoadNativeAd() {

        // The load state is recorded before the listener check, so isLoad turns true even when no
        // one listens.
        isLoad = true;

        if(listener == null) return;

        if (listener != null) listener.onNativeAdLoaded();
    }

    /**
     * send tracker info
     */
    private void sendImpressionSignal(final String imp_url) {

        // Each tracker URL gets its own thread, and nothing waits for it; the outcome goes only to
        // the debug log.
        Thread impThread = new Thread(new Runnable() {
            public void run() {
                try {
                    URL nativeUrl = new URL(imp_url);
                    String protocol = nativeUrl.getProtocol();
                    // Only http and https URLs are requested; any other scheme is logged and
                    // skipped.
                    if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                        TorbebexLogger.createLog(TorbebexLogger.LogLevels.Debug, "sendImpressionSignal()", imp_url, "Unsupported protocol");
                        return;
                    }
                    HttpURLConnection conn = (HttpURLConnection) nativeUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    // The response body is read line by line to the end before the success log
                    // line is written.
                    InputStream is = conn.getInputStream();
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) builder.append(line + "\n");

                    TorbebexLogger.createLog(TorbebexLogger.LogLevels.Debug, "sendImpressionSignal()", imp_url, "");
                } catch (Exception e) {
                    TorbebexLogger.createLog(TorbebexLogger.LogLevels.Debug, "sendImpressionSignal()", imp_url, e.toString());
                }
            }
        });
        impThread.start();
    }

    /**
     * xml param set
     */
    private void setParams(Context context, AttributeSet attrs) {

        if (context == null) return;

        if (attrs == null) return;

        // Attributes are read with a null namespace, so they must be unprefixed on the XML
        // element.
        String tmpII = attrs.getAttributeValue(null, "inventoryId");
        String tmpPI = attrs.getAttributeValue(null, "publisherId");
        String tmpUI = attrs.getAttributeValue(null, "userId");
        String tmpST = attrs.getAttributeValue(null, "style");

        // The integer defaults apply when an attribute is absent.
        adWidth = attrs.getAttributeIntValue(null, "adWidth", getDensityAdWidth());
        adHeight = attrs.getAttributeIntValue(null, "adHeight", 80);

        if (tmpII != null) {
            // Blank or whitespace-only values are ignored so the current value stays.
            if (tmpII.trim().equals("") == false) setInventoryId(tmpII);
        }

        if (tmpPI != null) {
            if (tmpPI.trim().equals("") == false) setPublisherId(tmpPI);
        }

        if (tmpST != null) {
            if (tmpST.trim().equals("") == false) setStyle(tmpST);
        }

        if (tmpUI != null) {
            if (tmpUI.trim().equals("") == false) setUserId(tmpUI);
        }
    }

    /**
     * Needs imageassets.icon and main, videoassets, textassets, trackers and click_url. Any
     * missing key stops parsing, and the object returns with only the fields set before that key.
     * For example, a reply without rating keeps the headline but has no rating, advertiser,
     * click_url or trackers.
     */
    private TorbebexNativeAdCreativeInfo torbebexJsonParser(String response) {

        TorbebexNativeAdCreativeInfo nativeAdCreativeInfo = new TorbebexNativeAdCreativeInfo();

        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONObject jsonImageAssetsObj = jsonObj.getJSONObject("imageassets");
            JSONObject jsonIconImageObj = jsonImageAssetsObj.getJSONObject("icon");
            JSONObject jsonMainImageObj = jsonImageAssetsObj.getJSONObject("main");
            JSONObject jsonVideoAssetsObj = jsonObj.getJSONObject("videoassets");
            JSONObject jsonTextAssetsObj = jsonObj.getJSONObject("textassets");
            JSONArray jsonTrackersArr = jsonObj.getJSONArray("trackers");

            nativeAdCreativeInfo.setIcon_url(jsonIconImageObj.getString("url"));
            nativeAdCreativeInfo.setIcon_width(jsonIconImageObj.getString("width"));
            nativeAdCreativeInfo.setIcon_height(jsonIconImageObj.getString("height"));
            nativeAdCreativeInfo.setMain_url(jsonMainImageObj.getString("url"));
            nativeAdCreativeInfo.setMain_width(jsonMainImageObj.getString("width"));
            nativeAdCreativeInfo.setMain_height(jsonMainImageObj.getString("height"));
            nativeAdCreativeInfo.setVasttag(jsonVideoAssetsObj.getString("vasttag"));
            nativeAdCreativeInfo.setHeadline(jsonTextAssetsObj.getString("headline"));
            nativeAdCreativeInfo.setDescription(jsonTextAssetsObj.getString("description"));
            nativeAdCreativeInfo.setCta(jsonTextAssetsObj.getString("cta"));
            nativeAdCreativeInfo.setRating(jsonTextAssetsObj.getString("rating"));
            nativeAdCreativeInfo.setAdvertiser(jsonTextAssetsObj.getString("advertiser"));
            nativeAdCreativeInfo.setClick_url(jsonObj.getString("click_url"));

            ArrayList<HashMap<String, String>> tList = new ArrayList<>();
            for (int i = 0; i < jsonTrackersArr.length(); i++) {
                JSONObject jsonTrackersObj = jsonTrackersArr.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                // Each tracker's url is stored under the key "type", which is the key
                // checkImpression reads back.
                hashMap.put("type", jsonTrackersObj.getString("url"));
                tList.add(hashMap);
            }

            nativeAdCreativeInfo.setTrackerslist(tList);

        } catch (Exception e) {
            TorbebexLogger.createLog(TorbebexLogger.LogLevels.Debug, "torbebexJsonParser", "Parsing error", e.toString());
            return nativeAdCreativeInfo;
        }
        return nativeAdCreativeInfo;
    }

    /**
     * attach To ViewGroup
     */
    public void attachToViewGroup(final ViewGroup vg) {

        // Attaches only when a container is given, nothing is attached yet and a view has been
        // built; otherwise it returns without a callback.
        if (vg == null) {

            return;
        }
        else if(parentView != null) return;

        else if(nativead == null) return;
        else {
            parentView = vg;
            parentView.addView(nativead);
        }



    }
    /**
     * check tracker view
     */
    public void checkImpression(){

        // Runs only after a show; clearing isShow keeps repeat calls from resending the trackers.
        if(isShow) {

            for (int j = 0; j < nativeAdCreativeInfo.getTrackerslist().size(); j++) {
                sendImpressionSignal(nativeAdCreativeInfo.getTrackerslist().get(j).get("type"));
            }

            isShow = false;
        }
    }

    /**
     * destroy Self AdView
     */
    public void destroy(){
        // Only removes the entry from the static list; it does not detach nativead from
        // parentView.
        if (selfAdView != null) {
            adViewList.remove(selfAdView);
            selfAdView = null;
        }
    }

    /**
     * get Inventory ID
     */
    public String getInventoryId() {
        return this.inventoryId;
    }

    /**
     * get PublisherId
     */
    public String getPublisherId() {
        return this.publisherId;
    }

    /**
     * get Layout Style
     */
    public String getStyle() {
        return style;
    }

    /**
     * get torbebexNativeAdInfo
     * @return torbebexNativeAdInfo
     */
    public TorbebexNativeAdInfo getTorbebexNativeAdInfo() {
        return torbebexNativeAdInfo;
    }

    /**
     * get userId
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * request ads
     */
    public void loadAd() {

        // A load that is still waiting to be shown blocks a new request with 1005.
        if(isLoad){
            onErrorNativeAd(1005, "The ads has already been loaded.");
            return;
        }
        if (checkPermission() == false) {

            onErrorNativeAd(1006, "Ensure that you add the INTERNET, ACCESS_NETWORK_STATE " +
                    "and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml");

            return;
        }

        // A new load drops any impression still pending from an earlier show.
        isShow = false;
        Thread adThread = new Thread(new Runnable() {
            public void run() {

                // The id check runs on the worker thread, so its 1004 error is posted back through
                // updateHandler.
                if (TorbebexUtils.NVL(inventoryId) || TorbebexUtils.NVL(publisherId)) {
                    updateHandler.post(new Runnable() {
                        public void run() {
                            onErrorNativeAd(1004, "Check Your InventoryId or PublisherID!");
                        }
                    });

                } else {

                    if (adParams == null) {
                        adParams = TorbebexUtils.getParams(mContext);
                    }

                    String url = "https://ads.example/adreqnativead";

                    // The query string is built by concatenation. Only Build.MODEL goes through
                    // URLEncoder; other values are appended as they are.
                    url += "?ii=" + inventoryId;
                    url += "&pi=" + publisherId;
                    url += "&close_yn=" + (useClose ? "Y" : "N");
                    url += "&style=" + style;
                    url += "&locale=" + TorbebexUtils.getLanguage(getContext());
                    try {
                        // A key missing from adParams is appended as the text null.
                        url += "&googleadid=" + adParams.get("androidId");
                        url += "&googlednt=" + adParams.get("limitTracking");
                    } catch (Exception e) {
                    }
                    url += "&os=android";
                    url += "&api=" + TorbebexUtils.apiVersion;
                    try {
                        url += "&os_version=" + Build.VERSION.RELEASE;
                        url += "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
                    } catch (Exception e) {
                    }
                    // A double is appended in Java's default form; for example 0.123456789 times
                    // 100000000 is 12345678.9, appended as 1.23456789E7.
                    url += "&rand=" + Math.random() * 100000000;
                    url += "&uid=" + TorbebexUtils.nvl(userId, "");
                    url += "&connect_type=" + TorbebexUtils.getConntectType(mContext);
                    url += "&package_name=" + adParams.get("packageName");
                    url += "&version_code=" + adParams.get("versionCode");
                    url += "&version_name=" + adParams.get("versionName");

                    TorbebexLogger.createLog(TorbebexLogger.LogLevels.Debug, "loadAd()", url, "");
                    try {
                        URL nativeUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) nativeUrl.openConnection();
                        conn.setRequestMethod("GET");                                                  // optional default is GET
                        conn.setConnectTimeout(CONNECTION_TIMEOUT);                                    //set timeout to 10 seconds
                        conn.setReadTimeout(SOCKET_TIMEOUT);
                        conn.setRequestProperty("User-Agent", userAgent);
                        // Getting the response code sends the request; only 200 is parsed, and any
                        // other code reports 1002 with the code logged.
                        final int responseCode = conn.getResponseCode();   //response code of GET request
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuilder sb = new StringBuilder();
                            String inputLine;
                            // Lines are joined without separators; this is enough for a JSON body.
                            while ((inputLine = in.readLine()) != null) {
                                sb.append(inputLine);
                            }
                            in.close();

                            requestData = sb.toString();
                            if (requestData != null) {

                                updateHandler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            // Parsing happens on the handler thread. A headline
                                            // longer than one character counts as a fill; an empty
                                            // headline, or a parse that failed before the
                                            // headline, reports 1000.
                                            nativeAdCreativeInfo = torbebexJsonParser(requestData);
                                            if (nativeAdCreativeInfo.getHeadline().length() > 1) {
                                                onLoadNativeAd();
                                            } else {
                                                onErrorNativeAd(1000, "No fill");
                                            }
                                        } catch (Exception e) {

                                            onErrorNativeAd(1001, "Parsing error");
                                            TorbebexLogger.createLog(TorbebexLogger.LogLevels.Debug, "torbebexJsonParser()", "Parsing error", e.toString());
                                        }

                                    }
                                });

                            } else {
                                updateHandler.post(new Runnable() {
                                    public void run() {
                                        onErrorNativeAd(1000, "No fill");
                                    }
                                });

                            }

                        } else {

                            updateHandler.post(new Runnable() {
                                public void run() {
                                    onErrorNativeAd(1002, "Http error");
                                    TorbebexLogger.createLog(TorbebexLogger.LogLevels.Debug, "loadAd()", "Http error", String.valueOf(responseCode));
                                }
                            });

                        }
                    } catch (final Exception e) {

                        // URL, connection or read failures are reported as 1003, with the
                        // exception text as the message.
                        final String err = e.toString();
                        updateHandler.post(new Runnable() {
                            public void run() {
                                onErrorNativeAd(1003, err);
                                TorbebexLogger.createLog(TorbebexLogger.LogLevels.Debug, "loadAd()", "Http error", err);
                            }
                        });
                    }
                }
            }
        });
        adThread.start();

        // Recorded after the worker starts; contains keeps the same view from being added twice.
        selfAdView = this;
        if (!adViewList.contains(this)) adViewList.add(this.selfAdView);

    }

    /**
     * set AdViewListener
     */
    public void setAdViewListener(TorbebexNativeAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * set Inventory Id
     */
    public void setInventoryId(String ii) {
        this.inventoryId = ii;
    }

    /**
     * set PublisherID
     */
    public void setPublisherId(String pi) {
        this.publisherId = pi;
    }

    /**
     * set ads layout style
     */
    public void setStyle(String ty) {
        this.style = ty;
    }

    /**
     * set torbebexNativeAdInfo
     */
    public void setTorbebexNativeAdInfo(TorbebexNativeAdInfo torbebexNativeAdInfo) {
        this.torbebexNativeAdInfo = torbebexNativeAdInfo;
    }

    /**
     * set userId
     */
    public void setUserId(String ui) {
        this.userId = ui;
    }

    /**
     * show Ads View
     */
    public void showNativeAd() {

        // Only builds the view; the caller must still call attachToViewGroup and checkImpression.
        isShow = true;
        makeAdView();
    }

    /**
     * show Ads View
     */
    public void showNativeAd(ViewGroup vg) {
        // Builds the view, sends the impressions and then attaches the view to the given
        // container, in that order.
        isShow = true;
        makeAdView();
        checkImpression();
        attachToViewGroup(vg);

    }

}
