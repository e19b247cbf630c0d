/*
 * Embeds one ad in a layout by hosting a WebView inside a RelativeLayout. Settings come from
 * unprefixed XML attributes read in the constructor, or from the public setters. When the view is
 * attached, initialize checks permissions, creates and sizes the WebView, and creates a
 * TorbebexAdController that it switches on with viewAd(true). loadAd builds a GET query from the
 * ids, display settings and device and app details, downloads the HTML, and posts it to
 * updateHandler, which loads it into the WebView and fires the loaded or failed listener.
 * Visibility changes, pause, resume and detaching forward viewAd calls to the controller, and link
 * taps inside the ad are handed to an external activity through doOpenUrl.
 */
package com.torbebex.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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

public class TorbebexAdView extends RelativeLayout
{

  // Static final
  private final static String className = "TorbebexAdView";
  /**
   * Base endpoint; loadAd appends every request parameter to it as a query string.
   */
  private final static String adTpmnUrl = "https://ad.tpmn.co.kr/adRequestAdApp.tpmn";
  /**
   * Both timeouts are in milliseconds, 10 seconds each, and apply to connecting and reading in the
   * ad request.
   */
  public static final int CONNECTION_TIMEOUT = 10000;
  public static final int SOCKET_TIMEOUT = 10000;

  /**
   * Ad size in density-independent units; getDensityPixcel scales it to pixels when the WebView is
   * added, e.g. 320 x 80 at density 2.0 becomes 640 x 160.
   */
  private int adWidth = 320, adHeight = 80;
  private String inventoryId = "";
  private String publisherId = "";

  private String userAgent = "";

  private Context mContext;
  private WebView mWebView;
  private WebSettings webSettings;
  /**
   * Created without a Looper, so it posts to the thread that constructs the view; loadAd uses it
   * to run WebView loads and listener callbacks there.
   */
  private final Handler updateHandler = new Handler();
  private TorbebexAdController adContoller;
  /**
   * Holds the last downloaded HTML so the Runnable posted in loadAd can read it.
   */
  private String requestData = "";
  /**
   * Filled by TorbebexUtils.getParams on the first loadAd and reused for later requests.
   */
  private Map<String,Object> adParams = null;

  private OnAdClickedListener adClickedListener;
  private OnAdClosedListener adClosedListener;
  private OnAdFailedListener adFailedListener;
  private OnAdLoadedListener adLoadListener;

  /**
   * Seconds; setRefreshInterval keeps it within 20 to 120.
   */
  private int refreshInterval = 60;
  private String userId = "";
  /**
   * Mirrors whether this view itself is VISIBLE; isInForeground returns it and setVisibility
   * updates it.
   */
  private boolean bVisible = false;

  private boolean useClose = false;
  private String style = "a";
  private boolean useCache = true;
  /**
   * Looked up by reflection only on API levels below HONEYCOMB; elsewhere they stay null, which
   * makes setLayer a no-op.
   */
  private static Method mWebView_SetLayerType = null;
  private static Field mWebView_LAYER_TYPE_SOFTWARE = null;

  public TorbebexAdView(Context context) {
    this(context, null, 0);
    // Only this constructor recomputes the width from the screen, because it has no attributes
    // that could supply adWidth.
    adWidth = getDensityAdWidth();
  }

  public TorbebexAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TorbebexAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if(attrs != null) {
      setParams(context, attrs);
    }
    mContext = context;
    // Starts from the visibility the inflated view already has, so isInForeground is correct
    // before any setVisibility call.
    bVisible = (getVisibility() == View.VISIBLE) ? true : false;

    try {
      // A failure leaves userAgent empty; the value is used both by the WebView and as the request
      // header in loadAd.
      userAgent = TorbebexUtils.getUserAgent(getContext());
    }
    catch(Exception e) { }
  }

  // private methods
  private boolean checkPermission() {
    // All three permissions are checked, so the result is false if any one of them is missing.
    boolean bResult = true;

    if(!TorbebexUtils.checkSelfPermission(android.Manifest.permission.INTERNET, getContext())) {
      bResult = false;
    }
    if(!TorbebexUtils.checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, getContext())) {
      bResult = false;
    }
    if(!TorbebexUtils.checkSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE, getContext())) {
      bResult = false;
    }
    return bResult;
  }

  /**
   * Builds the ad WebView with JavaScript, DOM storage and popup windows on, zoom and scrollbars
   * off, and a transparent background. It exposes a bridge bound to rootView to page scripts, but
   * builds the WebView itself from getContext().
   */
  private WebView createWebView(Context context, TorbebexAdView rootView) {

    WebView webview = new WebView(getContext()){
      @Override
      public void draw(Canvas canvas){
        // Skips drawing while the view has zero width or height, e.g. before layout has run.
        if (getWidth() >0 && getHeight() >0) {
          super.draw(canvas);
        }
      }
    };
    webSettings = webview.getSettings(); 
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportMultipleWindows(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
        webSettings.setDomStorageEnabled(true);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int flg = mContext.getApplicationInfo().flags;
      // The compound &= masks the flags down to FLAG_DEBUGGABLE, so remote WebView debugging is
      // switched on only when the host app is a debuggable build.
      if((flg &= ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    }
    // Older devices get software layer rendering through the reflected setLayerType.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      setLayer(webview);
    }
      
    // Same user agent string that loadAd sends as its request header.
    webSettings.setUserAgentString(userAgent);
    webSettings.setSavePassword(false);
    webSettings.setDefaultTextEncodingName("utf-8");
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setSupportZoom(false);
    webSettings.setAllowFileAccess(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      
    // cache setting.
    if (useCache) {
      // Both branches clear the existing cache; they differ only in cache mode and drawing cache.
      // setUseCache applies the same logic when the flag changes after creation.
      webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
      webview.clearCache(true);
      webview.setDrawingCacheEnabled(true);
    }
    else {
      webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      webview.clearCache(true);
      webview.setDrawingCacheEnabled(false);
    }

    // Page scripts reach this view through the object named tpmn_android.
    webview.addJavascriptInterface(new TorbebexAndroidBridge(rootView), "tpmn_android");
  
    webview.setBackgroundColor(Color.TRANSPARENT);
     
     
    webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Every page load error is reported to the failed listener as an HTTP failure.
        notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url){
        boolean bReturn = false;
        // Prefix match, so "http" also covers https. These links go to an external app, and
        // returning true keeps the WebView from navigating; other schemes get the default
        // handling.
        if (url.startsWith("http") || url.startsWith("market")) {
          doOpenUrl(url);
          bReturn = true;
        }
        else {
          bReturn = super.shouldOverrideUrlLoading(view, url);
        }
        return bReturn;
      }
    });

    webview.setWebChromeClient(new WebChromeClient()
    {
      @Override
      public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
      {
        // A popup requested by the page gets a throwaway WebView that is never attached; its only
        // job is to catch the first navigation and pass the URL to doOpenUrl rather than show it
        // inside the ad.
        WebView webviewAd = new WebView(view.getContext());
        webviewAd.setWebViewClient(new WebViewClient()
        {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            doOpenUrl(url);
            return true;
          }
        });

        // Handing the new WebView back through the transport message and returning true tells the
        // opener page that the window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webviewAd);
        resultMsg.sendToTarget();
        return true;
      }
    });
    webview.setVerticalScrollBarEnabled(false);
    webview.setHorizontalScrollBarEnabled(false);
    return webview;
  }

  /**
   * Every opened link counts as a click: the listener fires before the intent is started, even if
   * starting it then fails and the error is discarded.
   */
  private void doOpenUrl(String url) {
    notifyAdClicked();
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // NEW_TASK lets startActivity work from a non-Activity context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Pins the intent to the first browsable handler; an empty name leaves the choice to the
      // system.
      String packageName = getBrowser(url);
      if(!packageName.equals("")) {
        intent.setPackage(packageName);
      }
      getContext().startActivity(intent);
    }
    catch(Exception e) { }
  }

  /**
   * Returns 360 when the screen is at least 360 dp wide, otherwise 320. Example: 1080 px at
   * density 3.0 gives 360 dp, so 360; 480 px at density 1.5 gives 320 dp, so 320.
   */
  private int getDensityAdWidth() {
    DisplayMetrics dmDisplayMetrics = getContext().getResources().getDisplayMetrics();

    int width = (int) (dmDisplayMetrics.widthPixels / dmDisplayMetrics.density);
    int iDefaultWidth = 320;
    if (width >= 360)
    {
      iDefaultWidth = 360;
    }
    else {
      iDefaultWidth = 320;
    }

    return iDefaultWidth;
  }

  /**
   * Converts dp to pixels by multiplying by the density and truncating, e.g. 80 at density 2.75
   * gives 220.
   */
  private int getDensityPixcel(int pixcel) {
    int iResult = 0;
    DisplayMetrics dmDisplayMetrics;
    dmDisplayMetrics = getContext().getResources().getDisplayMetrics();
    iResult = (int) (pixcel * dmDisplayMetrics.density);

    return iResult;
  }

  /**
   * Finds setLayerType by name among WebView's public methods and reads the LAYER_TYPE_SOFTWARE
   * field; if a lookup fails, the matching static stays null.
   */
  private static void initCompatibility() {
    try {
      for(Method method : WebView.class.getMethods()) {
        if (method.getName().equals("setLayerType")) {
            mWebView_SetLayerType = method;
            break;
        }
      }

      mWebView_LAYER_TYPE_SOFTWARE = WebView.class.getField("LAYER_TYPE_SOFTWARE");
    
    }
    catch(SecurityException ex) { }
    catch(NoSuchFieldException ex2) { }
  }

  static {
    // Runs once when the class loads, so the reflection is done only on old API levels.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      initCompatibility();
    }
  }

  /**
   * Called from onAttachedToWindow. When permissions are missing, it reports the failure, shows a
   * non-cancelable alert and stops without creating the WebView or controller. Otherwise each is
   * created only if absent, so repeated attaches reuse them.
   */
  private void initialize() {
    setFocusable(true);
    setFocusableInTouchMode(true);
    setHorizontalScrollBarEnabled(false);
    setVerticalScrollBarEnabled(false);

    if(!checkPermission()) {
      String desc = "Ensure that you add the INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml";
      notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_PERMISSION_DENIED, desc);
      AlertDialog.Builder  alertBuilder = new AlertDialog.Builder(getContext());
      alertBuilder.setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Tpmn Android SDK")
            .setMessage(desc)
            .setCancelable(false)
            .show();
      return;
    }

    if(mWebView == null) {
      mWebView = createWebView(mContext, this);
      // Size comes from adWidth and adHeight in dp, converted to pixels.
      FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(getDensityPixcel(adWidth), getDensityPixcel(adHeight));
      layoutParam.gravity = Gravity.CENTER;
      addView(mWebView ,layoutParam);
    }

    if(adContoller == null) {
      adContoller = new TorbebexAdController(this);
      // The controller is switched on as soon as it is created.
      adContoller.viewAd(true);
    }
  }

  /**
   * Each notify helper does nothing when its listener is unset.
   */
  private void notifyAdClicked() {
    if(adClickedListener != null) {
      adClickedListener.OnAdClicked();
    }
  }

  private void notifyAdClosed() {
    if(adClosedListener != null) {
      adClosedListener.OnAdClosed();
    }
  }

  private void notifyAdFailed(TorbebexAdError error, String description) {
    if(adFailedListener != null) {
      adFailedListener.OnAdFailed(error, description);
    }
  }

  private void notifyAdLoaded() {
    if(adLoadListener != null) {
      adLoadListener.OnAdLoaded();
    }
  }

  /**
   * Calls setLayerType(LAYER_TYPE_SOFTWARE, null) through reflection; getInt ignores its argument
   * because the field is static. Returns early when either reflected member was not found, and
   * invocation errors are discarded.
   */
  private static void setLayer(WebView mWebView) {
    if(mWebView_SetLayerType == null || mWebView_LAYER_TYPE_SOFTWARE == null) {
      return;
    }
    try {
      mWebView_SetLayerType.invoke(mWebView, mWebView_LAYER_TYPE_SOFTWARE.getInt(WebView.class), null);
    }
    catch(InvocationTargetException ex) { }
    catch(IllegalArgumentException ex2) { }
    catch(IllegalAccessException ex3) { }
  }

  /**
   * Attributes are read with a null namespace, so the layout must declare them unprefixed. Missing
   * or blank string values keep the current defaults, and refreshInterval is clamped by
   * setRefreshInterval.
   */
  private void setParams(Context context, AttributeSet attrs) {
    if(context == null) {
        return;
    }
    if(attrs == null) {
        return;
    }
    
    // set refreshInterval
    int interval = attrs.getAttributeIntValue(null, "refreshInterval", 60);
    setRefreshInterval(interval);
    
    String iid = attrs.getAttributeValue(null, "inventoryId");
    String pid = attrs.getAttributeValue(null, "publisherId");
    String uid = attrs.getAttributeValue(null, "userId");
    String astyle = attrs.getAttributeValue(null, "style");
    // Width defaults to the screen-based 320 or 360, and height defaults to 80.
    adWidth = attrs.getAttributeIntValue(null, "adWidth", getDensityAdWidth());
    adHeight = attrs.getAttributeIntValue(null, "adHeight", 80);
    
    if(iid != null && !iid.trim().equals("")) {
        setInventoryId(iid);
    }
    if(pid != null && !pid.trim().equals("")) {
        setPublisherId(pid);
    }
    if(astyle != null && !astyle.trim().equals("")) {
        setStyle(astyle);
    }
    if(uid != null && !uid.trim().equals("")) {
        setUserId(uid);
    }
    boolean usecache = attrs.getAttributeBooleanValue(null, "useCache", true);
    setUseCache(usecache);

    boolean useclose = attrs.getAttributeBooleanValue(null, "useClose", false);
    setUseClose(useclose);
  }

  /**
   * Closes and drops the controller, so a later attach creates a new one through initialize; the
   * WebView is left in place.
   */
  public void destroy() {
    if(adContoller == null) {
      return;
    }
    try {
      if (adContoller != null) {
        adContoller.closeAd();
        adContoller = null;
      }
    }
    catch (Exception e) {}
  }

  /**
   * Returns the package of the first activity that can view the URL as a browsable link, or an
   * empty string when none resolve; which package comes first depends on the order
   * queryIntentActivities returns.
   */
  public String getBrowser(String url) {
    String packageName = "";
    PackageManager pm = mContext.getPackageManager();
    Intent intent = new Intent();
    intent.setAction(android.content.Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setData(Uri.parse(url));

    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
    if(list.size() > 0) {
      for(ResolveInfo info : list) {
        packageName = info.activityInfo.applicationInfo.packageName;
        break;
      }
    }
    return packageName;
  }

  public String getInventoryId() {
    return this.inventoryId;
  }

  public String getPublisherId() {
    return this.publisherId;
  }

  public int getRefreshInterval() {
    return this.refreshInterval;
  }

  public String getStyle() {
    return this.style;
  }

  public String getUserId() {
    return this.userId;
  }

  /**
   * Reports only this view's own visibility flag, not whether its window or parents are shown.
   */
  public boolean isInForeground() {
    return this.bVisible;
  }

  public boolean isUseCache() {
    return this.useCache;
  }

  public boolean isUseClose() {
    return this.useClose;
  }

  /**
   * Runs the network request on the calling thread and can block for up to the timeouts; only
   * WebView work and listener callbacks are posted through updateHandler.
   */
  public void loadAd() {
    // Nothing is requested when either id fails the NVL check, and the failure is still delivered
    // asynchronously.
    if(TorbebexUtils.NVL(inventoryId) || TorbebexUtils.NVL(publisherId)) {
      updateHandler.post(new Runnable() {
        public void run() {
          notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_INVALIDAD, "Check Your InventoryId or PublisherID!");
        }
      });
      return;
    }

    if(adParams == null) {
        adParams = TorbebexUtils.getParams(mContext);
    }

    // Values are appended without URL encoding, except the device model, so they must already be
    // safe to use in a query.
    String params = adTpmnUrl + "?ii=" + inventoryId;
    params += "&pi=" + publisherId;
    params += "&close_yn=" + (useClose ? "Y" : "N");
    params += "&style=" + style;
    params += "&locale=" + TorbebexUtils.getLanguage(getContext());
    params += "&width=" + adWidth;
    // A failure here skips the remaining advertising fields, and the request continues without
    // them.
    try {
        params += "&googleadid=" + adParams.get("androidId");
        params += "&googlednt=" + adParams.get("limitTracking");
    }
    catch(Exception e) { }
    params += "&os=android";
    params += "&api=" + TorbebexUtils.apiVersion;
    try { 
        params += "&os_version=" + android.os.Build.VERSION.RELEASE;
        params += "&device_model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8");

    }
    catch(Exception e) { }
    // Random cache-busting value, appended as a double's text, e.g. 4.2E7 or 1234567.8.
    params += "&rand=" + Math.random() * 100000000;
    params += "&uid=" + TorbebexUtils.nvl(userId, "");
    params += "&connect_type=" + TorbebexUtils.getConntectType(mContext);
    params += "&package_name=" + adParams.get("packageName");
    params += "&version_code=" + adParams.get("versionCode");
    params += "&version_name=" + adParams.get("versionName");

    try {
      URL urlCheck = new URL(params);
      HttpURLConnection httpConnection = (HttpURLConnection) urlCheck.openConnection();
      httpConnection.setRequestMethod("GET");
      httpConnection.setConnectTimeout(CONNECTION_TIMEOUT);
      httpConnection.setReadTimeout(SOCKET_TIMEOUT);
      httpConnection.setRequestProperty("User-Agent", userAgent);

      // Only HTTP 200 counts as success; any other code is reported as an HTTP failure.
      int responseCode = httpConnection.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        StringBuilder sb = new StringBuilder();
        String line = null;
        BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
        // readLine strips line breaks, so the HTML is stored as one joined line.
        while ((line = br.readLine()) != null) {
          sb.append(line);
        }
        br.close();
        requestData = sb.toString();

        if (requestData != null) {
          updateHandler.post(new Runnable() {
            public void run() {
              try {
                // The fixed base URL lets relative links and scripts in the HTML resolve against
                // the ad host. The loaded listener fires once the load call returns, before the
                // page finishes rendering.
                mWebView.loadDataWithBaseURL("http://ad.tpmn.co.kr", requestData, "text/html", "utf-8", null);
                notifyAdLoaded();
              }
              catch(Exception e) {
                notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");
              }
            }
          });
        }
      }
      else {
        updateHandler.post(new Runnable() {
          public void run() {
            notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");
          }
        });
      }
    }
    catch (Exception e) {
      // Malformed URLs, timeouts and read errors all end here and are reported the same way.
      updateHandler.post(new Runnable() {
        public void run() {
          notifyAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");
        }
      });
      
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Initializes lazily on the first attach, or again after destroy has cleared the controller.
    if(adContoller == null || mWebView == null) {
      initialize();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (adContoller != null) {
        // Detaching only pauses the controller; it stays available for later viewAd(true) calls.
        adContoller.viewAd(false);
    }
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);

    // Only becoming visible is forwarded here; hiding is handled by setVisibility, pause and
    // onDetachedFromWindow.
    if (visibility == View.VISIBLE && adContoller != null) {
        adContoller.viewAd(true);
    }
  }

  public void pause() {
    if(adContoller != null) {
      adContoller.viewAd(false);
    }
  }

  public void resume() {
    if(adContoller != null) {
      adContoller.viewAd(true);
    }
  }

  public void setInventoryId(String inventoryId) {
    this.inventoryId = inventoryId;
  }

  public void setOnAdClickedListener(OnAdClickedListener listener) {
    this.adClickedListener = listener;
  }

  public void setOnAdClosedListener(OnAdClosedListener listener) {
    this.adClosedListener = listener;
  }

  public void setOnAdFailedListener(OnAdFailedListener listener) {
    this.adFailedListener = listener;
  }

  public void setOnAdLoadedListener(OnAdLoadedListener listener) {
    this.adLoadListener = listener;
  }

  public void setPublisherId(String publisherId) {
    this.publisherId = publisherId;
  }

  /**
   * Clamps to 20 to 120 seconds: 10 becomes 20, 200 becomes 120, and 60 is kept.
   */
  public void setRefreshInterval(int refreshInterval) {
    if(refreshInterval < 20) {
      refreshInterval = 20;
    }
    else if(refreshInterval > 120) {
      refreshInterval = 120;
    }
    this.refreshInterval = refreshInterval;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  /**
   * Takes effect at once on an existing WebView; before initialize the flag is only stored for
   * createWebView.
   */
  public void setUseCache(boolean useCache) {
    this.useCache = useCache;
    if(mWebView != null) {
      
      if (useCache) {
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        mWebView.clearCache(true);
        mWebView.setDrawingCacheEnabled(true);
      }
      else {
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        mWebView.clearCache(true);
        mWebView.setDrawingCacheEnabled(false);
      }
    }
  }

  public void setUseClose(boolean useClose) {
    this.useClose = useClose;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Any value other than VISIBLE, including INVISIBLE, counts as not in foreground and pauses
    // the controller.
    bVisible = (visibility == View.VISIBLE) ? true : false;
    if(adContoller != null) {
      adContoller.viewAd(bVisible);
    }
  }

  /**
   * Tears the view down for good. It closes the controller first, so the setVisibility call below
   * has nothing to forward to. It then hides the view, notifies the closed listener, and removes
   * and destroys the WebView; the final destroy() returns at once because the controller is
   * already null.
   */
  public void viewClose() {
    if(adContoller == null) {
      return;
    }
    try {
      if (adContoller != null) {
        adContoller.closeAd();
        adContoller = null;
      }
      setVisibility(View.GONE);
      notifyAdClosed();
      removeAllViews();
      mWebView.destroy();
      destroy();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Default Listener
   * 
   */

  public static abstract interface OnAdFailedListener
  {
    /**
     * Receives the error kind and a readable message, e.g. AD_DOWNLOAD_ERROR_HTTPFAILED for any
     * failed download.
     */
    public abstract void OnAdFailed(TorbebexAdError error, String errorMsg);
  }

  public static abstract interface OnAdLoadedListener
  {
    public abstract void OnAdLoaded();
  }

  public static abstract interface OnAdClickedListener
  {
    public abstract void OnAdClicked();
  }

  public static abstract interface OnAdClosedListener
  {
    public abstract void OnAdClosed();
  }
}
