/*
 * Full-screen activity that renders the ad HTML fetched by TorbebexInterstitialAd inside a WebView
 * and reports clicks, closes and load errors to that class's static listeners. onCreate builds a
 * centered layout sized from isFullSize, creates the configured WebView hidden, and loads
 * requestData; the page becomes visible when it finishes loading. Links and popup windows go to
 * doOpenUrl, which fires the click listener and opens the URL outside this screen. Closing by the
 * back key or by the page's JavaScript bridge goes through endAnimation and onDestroy, which tear
 * down the WebView and reset the shared state to READY.
 */
package com.torbebex.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class TorbebexInterstitialAdActivity extends Activity {
    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            initCompatibility();
        }
    }

    /**
     * Both stay null when the lookup fails, which turns setLayer into a no-op.
     */
    private static Field mWebView_LAYER_TYPE_SOFTWARE;
    private static Method mWebView_SetLayerType;
    private RelativeLayout mLayout;
    private WebView mWebView;
    private boolean bDebug = false;

    private WebSettings webSettings;

    /**
     * Builds the ad WebView with JavaScript, DOM storage and popup windows on, autoplay without a
     * gesture, and zoom off. The cache mode comes from TorbebexInterstitialAd.useCache, and the
     * attached clients route navigation and errors.
     */
    private WebView createWebView(Context context) {
        WebView webView = new WebView(context) {
            @Override
            public void draw(Canvas canvas) {
                // Skips drawing while the view has zero width or height, for example before layout
                // has measured it.
                if (getWidth() > 0 && getHeight() > 0) {
                    super.draw(canvas);
                }
            }
        };

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Multiple windows make window.open reach onCreateWindow below instead of replacing this
        // page.
        webSettings.setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            webSettings.setDomStorageEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo ai = getApplicationInfo();
            // Remote debugging is turned on only when the host app is built debuggable.
            if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setLayer(webView);
        }

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With caching off, the existing cache is also cleared, so the WebView fetches page
        // resources fresh.
        if (TorbebexInterstitialAd.useCache) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setDrawingCacheEnabled(true);
            webSettings.setAppCacheEnabled(true);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);
            webView.setDrawingCacheEnabled(false);
            webSettings.setAppCacheEnabled(false);
        }

        // Page JavaScript can call tpmn_android.setClose(...) to close the ad; see
        // InterstitialAdAndroidBridge.
        webView.addJavascriptInterface(new InterstitialAdAndroidBridge(this), "tpmn_android");
        webView.setBackgroundColor(Color.BLACK);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The view starts INVISIBLE in onCreate, so nothing shows until the page finishes
                // loading.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // A load error reports HTTPFAILED and tears the screen down through onDestroy,
                // which also resets the shared state to READY.
                if (TorbebexInterstitialAd.adFailedListener != null)
                    TorbebexInterstitialAd.adFailedListener.OnAdFailed(TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");

                onDestroy();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme beginning with http (so https too) or market leaves the WebView;
                // other schemes are handled as the default client decides.
                if (url.startsWith("http") || url.startsWith("market")) {
                    doOpenUrl(url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(message);
                stringBuilder.append(" -- From line ");
                stringBuilder.append(lineNumber);
                stringBuilder.append(" of ");
                stringBuilder.append(sourceID);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The child view is not added to the layout. It only catches the popup's
                // navigation and passes each URL to doOpenUrl, returning true so it never loads
                // the page itself.
                WebView childView = new WebView(view.getContext());
                childView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        doOpenUrl(url);

                        return true;
                    }
                });
                childView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(message);
                        stringBuilder.append(" -- From line ");
                        stringBuilder.append(lineNumber);
                        stringBuilder.append(" of ");
                        stringBuilder.append(sourceID);
                    }
                });
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(childView);
                // Sending the message hands the child to the WebView that asked for the window.
                resultMsg.sendToTarget();

                return true;
            }
        });

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        return webView;
    }

    /**
     * Invokes the reflected setLayerType with the software constant; it does nothing unless both
     * lookups succeeded, and it swallows invocation errors.
     */
    private static void setLayer(WebView webView) {
        if ((mWebView_SetLayerType != null) &&
                (mWebView_LAYER_TYPE_SOFTWARE != null)) {
            try {
                mWebView_SetLayerType.invoke(webView, mWebView_LAYER_TYPE_SOFTWARE.getInt(WebView.class), null);
            } catch (Exception e) {
            }
        }

    }

    /**
     * The click listener fires before the launch, even if no app can open the URL. When getBrowser
     * finds a handler the intent is pinned to that package; with none it is left for the system to
     * resolve, and a launch failure is swallowed.
     */
    private void doOpenUrl(String pSchemeUrl) {
        if (TorbebexInterstitialAd.adClickedListener != null) {
            TorbebexInterstitialAd.adClickedListener.OnAdClicked();
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pSchemeUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String browser = getBrowser(pSchemeUrl);
            if (!browser.equals("")) {
                intent.setPackage(browser);
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Every close path runs the closed listener first and then onDestroy.
     */
    private void endAnimation() {
        if (TorbebexInterstitialAd.adClosedListener != null) {
            TorbebexInterstitialAd.adClosedListener.OnAdClosed();
        }

        onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Passing 0 for both animations removes the exit transition; it is called right after
        // super.finish() so it applies to this exit.
        overridePendingTransition(0, 0);
    }

    /**
     * Converts dp to pixels, truncating the result: 320 at density 1.5 gives 480, and 250 at
     * density 1.33 gives 332.
     */
    private int getDensityPixcel(int value) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (value * density);
    }

    /**
     * Returns the package of the first activity that resolves a BROWSABLE VIEW of the URL, or ""
     * when none does; only the first entry is used, whichever app it belongs to.
     */
    public String getBrowser(String url) {
        String result = "";
        final PackageManager packageManager = getPackageManager();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            for (ResolveInfo info : list) {
                result = info.activityInfo.applicationInfo.packageName;
                break;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back closes the ad through endAnimation so the closed listener fires.
        endAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature has to run before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mLayout = new RelativeLayout(this);
        // The ad box defaults to 320x480 dp and shrinks to 300x250 dp when not full size, matching
        // the size loadAd requested.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getDensityPixcel(320), getDensityPixcel(480));
        if (!TorbebexInterstitialAd.isFullSize) {
            params.width = getDensityPixcel(300);
            params.height = getDensityPixcel(250);
            mLayout.setBackgroundColor(0x7f000000);
        } else {
            mLayout.setBackgroundColor(Color.BLACK);
        }

        setContentView(mLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mWebView = createWebView(this);
        // Centers the ad box in the full-screen layout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        /*
         * layer type
		 */
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
        }
        /*
         * debug
		 */
        if (bDebug) {
            StringBuilder s = new StringBuilder();
            s.append(TorbebexInterstitialAd.requestData);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    s.append("webView layerType ").append(mWebView.isHardwareAccelerated());
                }
            } catch (Exception e) {
            }
        }

        mLayout.addView(mWebView, params);
        // Hidden until onPageFinished shows it.
        mWebView.setVisibility(View.INVISIBLE);
        // The HTML comes from the static requestData filled by the last successful load; the base
        // URL gives relative links and scripts in it a host to resolve against.
        mWebView.loadDataWithBaseURL("http://ad.adserver.example", TorbebexInterstitialAd.requestData, "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        // Reached from the system and directly from endAnimation and onReceivedError. The WebView
        // is detached from its parent before destroy, the shared state goes back to READY so
        // loadAd may run again, and any exception in this cleanup is ignored.
        try {
            if (mWebView != null) {
                ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(mWebView);
                }
                mWebView.removeAllViews();
                mWebView.destroy();
            }
            TorbebexInterstitialAd.interstitialState = TorbebexInterstitialAd.InterstitialState.READY;
        } catch (Exception e) {
        }
        super.onDestroy();
        // finish makes a direct call actually close the screen.
        finish();
    }

    private static void initCompatibility() {
        try {
            // Takes the first public method named setLayerType; a missing LAYER_TYPE_SOFTWARE
            // field leaves that constant null.
            for (Method m : WebView.class.getMethods()) {
                if (m.getName().equals("setLayerType")) {
                    mWebView_SetLayerType = m;
                    break;
                }
            }
            mWebView_LAYER_TYPE_SOFTWARE = WebView.class.getField("LAYER_TYPE_SOFTWARE");
        } catch (SecurityException e) {
        } catch (NoSuchFieldException e) {
        }
    }

    /**
     * Object exposed to page JavaScript as tpmn_android.
     */
    public class InterstitialAdAndroidBridge {
        private final Handler handler = new Handler();
        private final TorbebexInterstitialAdActivity iadActivity;

        public InterstitialAdAndroidBridge(TorbebexInterstitialAdActivity context) {
            iadActivity = context;
        }

        @JavascriptInterface
        public void setClose(final String data) {
            // JavaScript interface calls arrive on a WebView thread, not the UI thread, so closing
            // is posted to this handler, which belongs to the thread that created the bridge in
            // onCreate.
            handler.post(new Runnable() {
                public void run() {
                    endAnimation();
                }
            });
        }
    }
}
