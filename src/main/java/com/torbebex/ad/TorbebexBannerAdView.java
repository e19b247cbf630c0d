/*
 * Shows an HTML banner ad by fetching markup over HTTP and rendering it in an embedded WebView.
 * Initialization runs on attach, or on loadAd while the view is not attached. It checks
 * permissions, adds the WebView at adHeight dp and creates a controller that is told the ad is
 * shown. loadAd runs each request on a new thread that builds a GET query from the ids, flags,
 * device and app details, then posts the result through updateHandler to load the WebView and fire
 * the loaded or failed listener. Link and pop-up loads inside the ad go through doOpenUrl, while
 * visibility, attach, detach, pause and resume forward a shown or hidden flag to the controller
 * through viewAd.
 */
package com.torbebex.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class TorbebexBannerAdView extends RelativeLayout {
    /**
     * Both timeouts are in milliseconds: 10 * 1000 gives ten seconds, applied in loadAd to the
     * connect and read phases respectively.
     */
    public static final int SOCKET_TIMEOUT = 10 * 1000;
    public static final int CONNECTION_TIMEOUT = 10 * 1000;
	private static final String adTpmnUrl = "https://ads.example/adRequestBannerAdApp.do";
	private static final String className = TorbebexBannerAdView.class.getSimpleName();

	/**
	 * Context captured by the constructor, used for package manager lookups, request parameters
	 * and the debuggable-flag check; other calls use getContext() instead.
	 */
	private Context mContext;
    /**
     * Banner height in dp; getDensityPixcel converts it, so 50 at density 2.0 gives a WebView 100
     * pixels tall.
     */
    private int adHeight = 50;
    private TorbebexAdView.OnAdLoadedListener adLoadListener;
    private TorbebexAdView.OnAdFailedListener adFailedListener;
    private TorbebexAdView.OnAdClosedListener adClosedListener;
    private TorbebexAdView.OnAdClickedListener adClickedListener;
    private String inventoryId = "";
    private String publisherId = "";
    private String userId = "";
    /**
     * Created once by initialize and cleared by destroy; whether it is null decides if viewAd
     * calls are forwarded and if initialize must run again.
     */
    private TorbebexBannerAdController bannerAdContoller;
    /**
     * Body of the last response, written on the loadAd worker thread and read inside the runnable
     * posted to the handler thread.
     */
    private String requestData = "";
    private WebView mWebView ;
    /**
     * Set true in onAttachedToWindow and not reset in this class; loadAd only calls initialize
     * itself while this is false.
     */
    public boolean isAttach;
    /**
     * Tracks whether this view's own visibility is VISIBLE; set in the constructor and
     * setVisibility, reported by isInForeground.
     */
    private boolean bVisible;
    private boolean useClose;
    private boolean useCache;
    private String userAgent = "";
    private WebSettings webSettings;
    /**
     * Bound to the looper of the thread that constructs the view, normally the main thread, so
     * runnables posted from the loadAd worker touch the WebView and listeners there.
     */
    private final Handler updateHandler = new Handler();
    /**
     * Filled lazily on the first request by TorbebexUtils.getParams and reused afterwards; read
     * for androidId, limitTracking, packageName, versionCode and versionName.
     */
    private Map<String, Object> adParams = null;
    /**
     * Seconds, held between 20 and 120 by setRefreshInterval; 60 is also the default when the XML
     * attribute is absent.
     */
    private int refreshInterval = 60;
    private boolean autoRefresh = true;
    
    public TorbebexBannerAdView(final Context context) {
        this(context, null, 0);
    }

    public TorbebexBannerAdView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes are applied before mContext is set; this is harmless because setAdHeight and
     * setUseCache only touch the WebView, which is still null here.
     */
    public TorbebexBannerAdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.isAttach = false;
        bVisible = false;
        useClose = false;
        useCache = false;
        if (attrs != null) {
            setParams(context, attrs);
        }
        mContext = context;
        bVisible = getVisibility() == View.VISIBLE ? true : false;
        // If reading the user agent fails it stays an empty string, which is then used both as the
        // WebView user agent and as the HTTP User-Agent header.
        try {
            userAgent = TorbebexUtils.getUserAgent(getContext());
        } catch (Exception e) {
        }
    }


    /**
     * Returns true only when INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE all pass; once
     * one check fails the later ones are skipped and the result stays false.
     */
    private boolean checkPermission() {
        boolean permission = true;
        permission = TorbebexUtils.checkSelfPermission("android.permission.INTERNET", getContext());
        permission = !permission ? false : TorbebexUtils.checkSelfPermission("android.permission.ACCESS_NETWORK_STATE", getContext());
        permission = !permission ? false : TorbebexUtils.checkSelfPermission("android.permission.ACCESS_WIFI_STATE", getContext());

        return permission;
    }

    /**
     * Builds the WebView that renders ad markup, exposes a TorbebexBannerAndroidBridge for
     * bannerAdView to page scripts as tpmn_android, and installs clients that send link loads and
     * new windows to doOpenUrl.
     */
    private WebView createWebView(final Context context, final TorbebexBannerAdView bannerAdView) {

        WebView newWebView = new WebView(getContext() ) {
            @Override
            public void draw(final Canvas canvas) {
                // Drawing is skipped while the view has zero width or height, for example before
                // its first layout.
                if (getWidth() > 0 && getHeight() > 0) {
                    super.draw(canvas);
                }
            }
        };
        webSettings = newWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
          webSettings.setDomStorageEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of WebView contents is turned on only when the host app is built
            // debuggable.
            if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);
        }
        // Below Honeycomb, setLayer asks for software rendering through the setLayerType method
        // found by reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setLayer(newWebView);
        }

          webSettings.setUserAgentString(userAgent);  // 유저에이전트 정보 추가
          webSettings.setSavePassword(false);
          webSettings.setDefaultTextEncodingName("utf-8"); //utf-8 적용
          webSettings.setLoadsImagesAutomatically(true);
          webSettings.setBuiltInZoomControls(false);
          webSettings.setSupportZoom(false);
          webSettings.setAllowFileAccess(true);
          webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //자바스크립트 window(팝업) 가능토록

        // Both branches clear the cache and differ only in cache mode and drawing cache;
        // setUseCache applies the same pair of settings to an already created WebView.
        if (useCache) {
            newWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            newWebView.clearCache(true);
            newWebView.setDrawingCacheEnabled(true);
        } else {
            newWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            newWebView.clearCache(true);
            newWebView.setDrawingCacheEnabled(false);
        }
        newWebView.addJavascriptInterface(new TorbebexBannerAndroidBridge(bannerAdView), "tpmn_android"); // 인터페이스 제공
        newWebView.setBackgroundColor(Color.TRANSPARENT);
        newWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error reported through this callback becomes an ad failure with
                // AD_DOWNLOAD_ERROR_HTTPFAILED.
                super.onReceivedError(view, errorCode, description, failingUrl);
                notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // URLs starting with http (which also covers https) or market are handed outside
                // the ad and the WebView does not navigate; other schemes get the default WebView
                // handling.
                if (url.startsWith("http") || url.startsWith("market")) {
                    doOpenUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }


        });
        newWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        doOpenUrl(url);
                        return true;
                    }
                });
                newWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }


        });
        newWebView.setVerticalScrollBarEnabled(false);
        newWebView.setHorizontalScrollBarEnabled(false);
        return newWebView;
    }     
    
    private void doOpenUrl(String url){
    	// Each call counts as a click: the listener fires before the intent is built, even when
    	// starting the activity then throws and the exception is swallowed.
    	notifyAdClicked();
    	  try{
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url))  ;
            // NEW_TASK lets the intent start from a context that need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
            String packageName = getBrowser(url) ;
            // When getBrowser finds no handler it returns an empty string, so the intent stays
            // unpinned and the system picks the target.
            if(!packageName.equals("")) intent.setPackage(packageName);
            getContext().startActivity(intent) ;
        }catch(Exception e){

        }
    }
    

    /**
     * Converts dp to pixels and truncates the product: 50 at density 1.5 gives 75.
     */
    private int getDensityPixcel(final int pixel) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int)(pixel * scale);
    }

    /**
     * Both stay null on Honeycomb and newer, because only older levels run the lookup; setLayer
     * then does nothing.
     */
    private static Method mWebView_SetLayerType;
    private static Field mWebView_LAYER_TYPE_SOFTWARE;
    // On old API levels setLayerType is looked up by reflection
    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            initCompatibility();
        }
    }
    /**
     * Takes the first public WebView method named setLayerType; if the field lookup throws, the
     * exception is swallowed and the field stays null, so setLayer skips.
     */
    private static void initCompatibility() {
        try {
            for (Method method : WebView.class.getMethods()) {
                if (method.getName().equals("setLayerType")) {
                    mWebView_SetLayerType = method;
                    break;
                }
            }
            mWebView_LAYER_TYPE_SOFTWARE = WebView.class.getField("LAYER_TYPE_SOFTWARE");
        }
        catch (SecurityException e) {
        }
        catch (NoSuchFieldException e2) {
        }
    }

    /**
     * When a permission is missing it reports the failure, shows a non-cancelable alert and
     * returns before building anything, so the next attach or loadAd tries again; otherwise it
     * creates only the WebView or controller that is still null.
     */
    private synchronized void initialize() {

        setFocusable(true);
        setFocusableInTouchMode(true);
        setHorizontalScrollBarEnabled(false); //가로 스크롤바 안보이게
        setVerticalScrollBarEnabled(false);//가로 세로 스크롤바 안보이게
        if (!checkPermission()) {  // 필수 퍼미션 체크
            notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_PERMISSION_DENIED, "Ensure that you add the INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml");
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Banner Ad Android SDK")
                    .setMessage("Ensure that you add the INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml")
                    .setCancelable(false)
                    .show();
            return;
        }
        if (mWebView  == null) {
            mWebView  = createWebView(mContext,this);
            // Width fills the parent and height is adHeight in pixels; setAdHeight later edits
            // this height in place.
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getDensityPixcel(adHeight));
            params.gravity = Gravity.CENTER;
            addView(mWebView , params);
        }
        if (bannerAdContoller == null) {
            bannerAdContoller = new TorbebexBannerAdController(this);
            // The new controller is told at once that the ad is shown.
            bannerAdContoller.viewAd(true);
        }
    }

    private void notifyAdClicked() {
        if (adClickedListener != null) {
        	adClickedListener.OnAdClicked();
        }
    }

    private void notifyAdClosed() {
        if (adClosedListener != null) {
        	adClosedListener.OnAdClosed();
        }
    }

    /**
     * Each notify method does nothing without a listener; loadAd posts its calls through
     * updateHandler so listeners run on the handler's thread.
     */
    private void notifyAdFailed(final TorbebexAdError adError, final String errorMsg) {
        if (adFailedListener != null) {
        	adFailedListener.OnAdFailed(adError, errorMsg);
        }
    }

    private void notifyAdLoaded() {
        if (adLoadListener != null) {
        	adLoadListener.OnAdLoaded();
        }
    }

    private static void setLayer(final WebView webView) {
        if (mWebView_SetLayerType != null && mWebView_LAYER_TYPE_SOFTWARE != null) {
            try {
                // Passes the reflected LAYER_TYPE_SOFTWARE value and a null Paint; reflection
                // failures are swallowed and the default layer remains.
                mWebView_SetLayerType.invoke(webView, mWebView_LAYER_TYPE_SOFTWARE.getInt(WebView.class), null);
            }
            catch (InvocationTargetException e) {
            }
            catch (IllegalArgumentException e1) {
            }
            catch (IllegalAccessException e2) {
            }
        }
    }

    /**
     * Attributes are read with a null namespace, so they are written unprefixed in XML; blank or
     * missing ids leave empty strings, refreshInterval is clamped (10 becomes 20), and useCache
     * defaults to true here.
     */
    private void setParams(final Context context, final AttributeSet attrs) {
        if (context == null) return;
        if (attrs == null) return;

        setRefreshInterval(attrs.getAttributeIntValue(null, "refreshInterval", 60));

        final String inventoryId = attrs.getAttributeValue(null, "inventoryId");
        final String publisherId = attrs.getAttributeValue(null, "publisherId");
        final String userId = attrs.getAttributeValue(null, "userId");
        setAdHeight(attrs.getAttributeIntValue(null, "adHeight", 50));
        if (inventoryId != null && inventoryId.trim().equals("") == false)
            setInventoryId(inventoryId);

        if (publisherId != null && publisherId.trim().equals("") == false)
            setPublisherId(publisherId);

        if (userId != null && userId.trim().equals("") == false)
            setUserId(userId);

        setUseCache(attrs.getAttributeBooleanValue(null, "useCache", true));

    }

    public void close() {
        // destroy runs first and clears the controller, so setVisibility(GONE) has nothing to
        // forward to; any exception is printed and skips the remaining steps.
        try {
            destroy();
            setVisibility(View.GONE);
            notifyAdClosed();
            removeAllViews();
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        // Closes the controller and drops it, so a later attach or loadAd creates a new one
        // through initialize.
        try {
            if (bannerAdContoller != null) {
                bannerAdContoller.closeAd();
                bannerAdContoller = null;
            }
        } catch (Exception e) {

        }
    }
    //동적으로 브라우저 찾기(getBrowser)
    public String getBrowser(String url){
    // Queries activities that handle a browsable VIEW of the URL and returns the package of the
    // first entry, or an empty string when the list is empty.
    PackageManager pm = mContext.getPackageManager();
    Intent intent = new Intent();
    
    intent.setAction(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setData(Uri.parse(url));
    
    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
    if(list.size() > 0) {
        for (ResolveInfo info : list) {
        
        return info.activityInfo.applicationInfo.packageName;
        
        }
    }
    return "";
    }
      //기본 브라우저 찾기(getPackagename)
     public String getPackagename(){
     // Walks installed packages in list order and returns the first whose name contains "browser"
     // or equals the fixed package name checked below, or an empty string if none match.
     PackageManager pm = mContext.getPackageManager();
     List<PackageInfo> packages = pm.getInstalledPackages(0);
     String packageName = "";
     for (int idx=0; idx < packages.size(); idx++){
     packageName = packages.get(idx).packageName;
     if ( packageName.contains("browser") ){//default browser
     return packageName; //like com.sec.android.app.sbrowser
     }
     if (packageName.equals("com.android.chrome")){ // default google browser
     return packageName;

     }

     }
     return "";
     }

    public String getInventoryId() {
        return inventoryId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public boolean isInForeground() {
        return bVisible;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public boolean isUseClose() {
        return useClose;
    }

    public void loadAd() {

        // After attach, loadAd leaves setup to onAttachedToWindow; each call starts a new thread,
        // so overlapping calls send concurrent requests.
        if (!isAttach && (bannerAdContoller == null || mWebView == null)) {
            initialize();
        }
        (new Thread(new Runnable() {
            public void run() {

                // If TorbebexUtils.NVL is true for inventoryId or publisherId, no request is sent
                // and the INVALIDAD failure is posted instead.
                if (TorbebexUtils.NVL(inventoryId) || TorbebexUtils.NVL(publisherId)) {
                    updateHandler.post(new Runnable() {
                        public void run() {
                            notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_INVALIDAD, "Check Your InventoryId or PublisherID!");
                        }
                    });
                    return;
                }

                if (adParams == null) {
                    adParams = TorbebexUtils.getParams(mContext);
                }

                // The query is built by plain concatenation; only device_model is URL-encoded, and
                // every other value goes in as given.
                String paramUrl = adTpmnUrl + "?ii=" + inventoryId;

                paramUrl += "&pi=" + publisherId;
                paramUrl += "&close_yn=" + (useClose ? "Y" : "N");
                paramUrl += "&locale=" + TorbebexUtils.getLanguage(getContext());

                // A failure here only drops the advertising id and tracking parameters; the
                // request still goes out.
                try {
                    paramUrl += "&googleadid=" + adParams.get("androidId");
                    paramUrl += "&googlednt=" + adParams.get("limitTracking");
                } catch (Exception e) {

                }

                paramUrl += "&os=android";
                paramUrl += "&api=" + TorbebexUtils.apiVersion;
                try {
                    paramUrl += "&os_version=" + Build.VERSION.RELEASE;
                    paramUrl += "&device_model=" + (URLEncoder.encode(Build.MODEL, "UTF-8"));
                } catch (Exception e) {

                }
                // Appends a double in [0, 100000000), formatted by Java: 0.5 from Math.random()
                // gives rand=5.0E7, making each URL differ.
                paramUrl += "&rand=" + Math.random() * 100000000;
                paramUrl += "&uid=" + TorbebexUtils.nvl(userId, "");
                paramUrl += "&connect_type=" + TorbebexUtils.getConntectType(mContext);
                paramUrl += "&package_name=" + adParams.get("packageName");
                paramUrl += "&version_code=" + adParams.get("versionCode");
                paramUrl += "&version_name=" + adParams.get("versionName");

                StringBuilder builder = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(paramUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(CONNECTION_TIMEOUT);
                    connection.setReadTimeout(SOCKET_TIMEOUT);
                    connection.setRequestProperty("User-Agent", userAgent);  // 유저에이전트 정보 추가
                    System.out.println("TEST");
                    // Only status 200 is read; any other code posts failure _2. readLine drops
                    // line breaks, so the markup is joined into one line.
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){

                        builder = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                        requestData = builder.toString();
                        if (requestData != null) {
                            updateHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        // Loaded on the handler thread against a fixed base URL so
                                        // relative references in the markup resolve; the loaded
                                        // listener fires right after the load is issued, not when
                                        // the page finishes.
                                        mWebView.loadDataWithBaseURL("http://ads.example", requestData, "text/html", "utf-8", null);
                                        notifyAdLoaded();
                                    } catch (Exception e) {

                                        notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED_1");
                                    }

                                }
                            });
                            return;
                        }
                    } else {

                        updateHandler.post(new Runnable() {
                            public void run() {
                                notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED_2");
                            }
                        });
                        return;
                    }

                } catch (Exception e) {
                    // Malformed URLs, timeouts and read errors end here; the posted runnable
                    // captures the exception to include its text.
                    updateHandler.post(new Runnable() {
                        public void run() {
                            notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED_3 : "+e.toString());
                        }
                    });
                } finally {
                    // Runs on every path out of the try, including the early returns, so the
                    // connection is always released.
                    if (connection != null) connection.disconnect();
                }



            }
        })).start();
    }

    @Override
    protected void onAttachedToWindow() {
        // Attaching sets isAttach and builds whatever initialize still lacks, which is how a view
        // declared in XML gets its WebView and controller.
        super.onAttachedToWindow();
        isAttach = true;

        if (bannerAdContoller == null || mWebView == null) {
            initialize();
        }

    }

    @Override
    protected void onDetachedFromWindow() {

        // Detaching tells the controller the ad is hidden but keeps it and the WebView, so a later
        // attach skips initialize.
        super.onDetachedFromWindow();
        if (bannerAdContoller != null) {
            bannerAdContoller.viewAd(false);
        }
    }
    @Override
	protected void onWindowVisibilityChanged(final int visibility) {

        // Only VISIBLE is forwarded; hiding the window is handled instead by onDetachedFromWindow,
        // pause or setVisibility.
        super.onWindowVisibilityChanged(visibility);
        
        if (visibility == View.VISIBLE) {
            if (bannerAdContoller != null) {
                bannerAdContoller.viewAd(true);
            }
        }

    }
    
   /**
    * Lets the host lifecycle hide or show the ad; both pause and resume do nothing before
    * initialize has created the controller.
    */
   public void pause() {
       if (bannerAdContoller != null) {
           bannerAdContoller.viewAd(false);
       }
   }
   
   public void resume() {
       if (bannerAdContoller != null) {
           bannerAdContoller.viewAd(true);
       }
   }
   
    public void setAdHeight(int ad_height) {
        // The value is stored first; if no WebView exists yet, initialize applies the height when
        // it creates one. The resize holds the same lock as initialize.
        adHeight = ad_height;
        synchronized (this) {
            try{
                if (mWebView != null) {
                    mWebView.getLayoutParams().height = getDensityPixcel(adHeight);
                    mWebView.requestLayout();
                }
            }catch(Exception e){

            }
        }
    }

    public void setAutoRefresh(final boolean flag) {
        autoRefresh = flag;
    }

    public void setInventoryId(final String inventoryId) {
        this.inventoryId = inventoryId;
    }


    public void setOnAdLoadedListener(final TorbebexAdView.OnAdLoadedListener listner) {
        adLoadListener = listner;
    }

    public void setOnAdFailedListener(final TorbebexAdView.OnAdFailedListener listner) {
        adFailedListener = listner;
    }

    public void setOnAdClosedListener(final TorbebexAdView.OnAdClosedListener listner) {
        adClosedListener = listner;
    }

    public void setOnAdClickedListener(final TorbebexAdView.OnAdClickedListener listner) {
        adClickedListener = listner;
    }

    public void setPublisherId(final String pubId) {
        publisherId = pubId;
    }

    public void setRefreshInterval(final int interval) {
        // Clamps to 20 through 120: 10 becomes 20, 300 becomes 120, 60 stays 60.
        refreshInterval = interval;
        if (refreshInterval < 20) {
            refreshInterval = 20;
        } else if (refreshInterval > 120) {
            refreshInterval = 120;
        }
    }

    public void setUseCache(final boolean useCache) {
        // Updates an existing WebView immediately; otherwise createWebView reads the field when it
        // builds one.
        this.useCache = useCache;

        if (mWebView != null) {
            if (useCache) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                mWebView.clearCache(true);
                mWebView.setDrawingCacheEnabled(true);
            } else {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                mWebView.clearCache(true);
                mWebView.setDrawingCacheEnabled(false);
            }
        }
    }

    public void setUseClose(final boolean useClose) {
        // Sent as close_yn=Y or close_yn=N on the next loadAd.
        this.useClose = useClose;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    @Override
    public void setVisibility(final int visibility) {
        // Records whether the view is now VISIBLE and forwards that to the controller; after
        // destroy there is no controller, so only the view's own visibility changes.
        super.setVisibility(visibility);
        bVisible = visibility == View.VISIBLE;

        if (bannerAdContoller != null) {
            bannerAdContoller.viewAd(bVisible);
        }

    }
    
}
