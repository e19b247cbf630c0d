/*
 * Shows an ad item in a dialog, either as HTML in a WebView or as a downloaded bitmap. onCreate
 * checks the item, inflates the layout and sets up the close and logo buttons, which start hidden.
 * It then takes the web path or the image path, sets window animation and dimming, and sends an
 * impression. Each path reveals the buttons itself: the web path at once, the image path only
 * after the bitmap has loaded and the container has been sized. onDetachedFromWindow destroys the
 * WebView and restores the activity orientation that onCreate recorded.
 */
package com.igaworks.displayad.part.onespot.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.igaworks.displayad.R;
import com.igaworks.displayad.common.AdCommon;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.image.BitmapCallback;
import com.igaworks.displayad.common.image.ImageLoader;
import com.igaworks.displayad.common.request.AdRequester;
import com.igaworks.displayad.common.util.ActivityUtils;
import com.igaworks.displayad.common.util.DisplayScaler;
import com.igaworks.displayad.common.util.FileUtil;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.common.util.MailUtils;
import com.igaworks.displayad.common.util.StringUtils;
import com.igaworks.displayad.part.onespot.model.AdItem;
import com.igaworks.displayad.part.onespot.view.FitWidthImageView;

/**
 * Dialog that shows a OneSpot interstitial or popup ad, either as web content or as an image.
 */
public class InterstitialDialog extends Dialog{
    /**
     * Ad being shown; getLink holds the HTML markup on the web path, getIcon the image source and
     * getTitle the click-through URL on the image path. If it is null or has a null type, onCreate
     * dismisses the dialog.
     */
    private AdItem oneSpotAd;
    /**
     * Requested orientation of the host activity, read in onCreate and written back in
     * onDetachedFromWindow.
     */
    private int originalOrientation;
    private ClickState clickState = ClickState.NonClick;

    /**
     * Two-stage state of the logo button; it only moves from NonClick to FirstClick and is never
     * reset, so every click after the first sends the help mail.
     */
    private enum ClickState {
        NonClick,
        FirstClick
    }

    /**
     * Only stores the item; validation is deferred to onCreate.
     */
    public InterstitialDialog(Context context, int theme, AdItem oneSpotAd) {
        super(context, theme);

        this.oneSpotAd = oneSpotAd;
    }

    private WebViewClient createWebViewClient(final Context context) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    String url = "";
                    // On older releases the URL comes from the view, which is the page currently
                    // shown rather than the requested one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        url = request.getUrl().toString();
                    else
                        url = view.getUrl();

                    if(url != null && (url.contains("http://") || url.contains("https://"))) {
                        Intent in = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        context.startActivity(in);
                        return true;
                    }

                    // Other schemes are loaded into this WebView, once; exceptions, including a
                    // missing handler activity, are swallowed and return false.
                    view.loadUrl(url);
                    return true;
                } catch (Exception e) {
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if(url != null && (url.contains("http://") || url.contains("https://"))) {
                        Intent in = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        context.startActivity(in);
                        return true;
                    }

                    view.loadUrl(url);
                    return true;
                } catch (Exception e) {
                }
                return false;
            }
        };
    }

    /**
     * Assigning flags discards any flag already set and leaves only FLAG_DIM_BEHIND; dimAmount 0.7
     * darkens the activity behind to 70 percent.
     */
    private void applyWindowAttributes(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    /**
     * Sends nothing when StringUtils reports the URL as empty.
     */
    private void trackImpression(Context context, String url){
        if(!StringUtils.isNotEmpty(url)){
            return;
        }else{
            AdSdk sdk = AdSdk.getInstance();
            sdk.getAdRequester().sendImpression(context, AdRequester.AdType.IMPRESSION, url);
        }
    }

    /**
     * Changes the window's attribute object without calling setAttributes; the change takes effect
     * only because onCreate calls applyWindowAttributes afterwards, which writes the same object
     * back.
     */
    private void setWindowAnimation(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.windowAnimations = R.style.IntegrationDialogAnimation;
    }

    /**
     * Close button is 56 by 56 scaled units, pinned top-right with 20-unit margins. The casts
     * assume its parent is a FrameLayout.
     */
    private void setupCloseButton() {
        final ImageView close = (ImageView) findViewById(R.id.close_button);
        close.setImageResource(R.mipmap.ic_close_btn);
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        DisplayScaler.setViewSize(close, 56.0F, 56.0F, true, true);
        if(close.getLayoutParams() != null) {
            ((FrameLayout.LayoutParams)close.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
            ((FrameLayout.LayoutParams)close.getLayoutParams()).rightMargin = (int) DisplayScaler.scaleWidth(20.0F);
            ((FrameLayout.LayoutParams)close.getLayoutParams()).topMargin = (int) DisplayScaler.scaleWidth(20.0F);
        }
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Dismisses only a dialog that is still showing, so a second tap during
                    // dismissal does nothing.
                    if(isShowing()) {
                        dismiss();
                    }

                }
                catch(Exception e){
                    Logger.logException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Logo is 33 by 31 units at the bottom-left and stays hidden until a content path reveals it.
     */
    private void setupLogoButton(){
        final ImageView logoButton = (ImageView) findViewById(R.id.logo_button);
        DisplayScaler.setViewSize(logoButton, 33.0F, 31.0F, true, true);
        logoButton.setVisibility(View.GONE);
        if(logoButton.getLayoutParams() != null) {
            ((FrameLayout.LayoutParams)logoButton.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.LEFT;
        }
        logoButton.setImageResource(R.mipmap.side_btn_off);
        logoButton.setScaleType(ImageView.ScaleType.FIT_XY);
        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Unclicked logo expands to the wide "on" image; otherwise opens the help mail
                    if(clickState == ClickState.NonClick) {
                        // Widens the view from 33 to 125 units so the wider "on" image fits at the
                        // same height.
                        DisplayScaler.setViewSize(logoButton, 125.0F, 31.0F, true, true);
                        logoButton.setImageResource(R.mipmap.side_btn_on);
                        clickState = ClickState.FirstClick;
                    } else {
                        MailUtils.sendMail(ActivityUtils.getActivity(getContext()), getContext().getResources().getString(R.string.help_mail_address));
                    }
                }
                catch(Exception e){
                    Logger.logException(Thread.currentThread(), e);
                }
            }
        });
    }

    private void setupWebContent(){

        // A web popup shrinks its container to 80 percent. The size is read inside post because
        // width and height are 0 before the first layout pass; for example, 1080 by 1920 becomes
        // 864 by 1536.
        if(oneSpotAd.getType() == AdCommon.AdLayout.WEB_POPUP ) {
            final FrameLayout container = (FrameLayout) findViewById(R.id.interstitial_container);
            container.post(new Runnable() {
                @Override
                public void run() {
                    int originHeight = container.getHeight();
                    int originWidth = container.getWidth();
                    int height = (int)(originHeight * 0.80);
                    int width = (int)(originWidth * 0.80);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
                    if(lp == null) {
                        lp = new FrameLayout.LayoutParams(width, height);
                    } else {
                        lp.height = height;
                        lp.width = width;
                    }
                    lp.gravity = Gravity.CENTER;
                    container.setLayoutParams(lp);
                }
            });
        }

        findViewById(R.id.logo_button).setVisibility(View.VISIBLE);
        findViewById(R.id.close_button).setVisibility(View.VISIBLE);
        // Spinner stays visible until the WebChromeClient reports progress 100.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        DisplayScaler.setViewSize(progressBar, 100.0F, 100.0F, true, true);
        progressBar.setVisibility(View.VISIBLE);
        WebView content = (WebView) findViewById(R.id.interstitial_web);
        content.setVisibility(View.VISIBLE);
        // JavaScript is enabled for the ad HTML. File-URL cross-access is turned off on JELLY_BEAN
        // and later, where these settings exist.
        content.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            content.getSettings().setAllowFileAccessFromFileURLs(false);
            content.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        content.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try{
                    // Hides the spinner when the page has loaded, and only while the dialog is
                    // showing.
                    if(isShowing() && newProgress == 100) progressBar.setVisibility(View.INVISIBLE);
                }
                catch(Exception e){
                    Logger.logException(Thread.currentThread(), e);
                }
            }
        });
        // The client gets the activity behind the dialog's context, so external links start from
        // that activity.
        content.setWebViewClient(createWebViewClient(ActivityUtils.getActivity(getContext())));
        content.setVerticalScrollBarEnabled(false);
        content.setVerticalScrollbarOverlay(false);
        content.setHorizontalScrollBarEnabled(false);
        content.setHorizontalScrollbarOverlay(false);
        content.setBackgroundColor(Color.BLACK);

        // Write the HTML to a private file and load it from there; fall back to inline data
        FileUtil.writeFile(getContext(), "tempFile2.html", oneSpotAd.getLink().getBytes(), FileUtil.FileMode.MODE_PRIVATE);
        String filePath = getContext().getFilesDir().getPath() + "/tempFile2.html";
        String basePath = filePath.startsWith("/") ? "file://" + filePath : "file:///" + filePath;
        if(FileUtil.fileExists(filePath)) {
            Logger.logTrace(Thread.currentThread(), "Onespot web contents file load success");
            content.loadUrl(basePath);
        } else {
            Logger.logTrace(Thread.currentThread(), "Onespot web contents file load fail");
            // Inline fallback: releases above API 10 pass the charset in the MIME type to
            // loadData, and older ones use loadDataWithBaseURL with no base URL.
            if (Build.VERSION.SDK_INT > 10) {
                content.loadData(oneSpotAd.getLink(), "text/html; charset=UTF-8", null);
            } else {
                content.loadDataWithBaseURL(null, oneSpotAd.getLink(), "text/html", "charset=UTF-8", null);
            }
        }
    }

    /**
     * Image path: the view stays invisible until a bitmap arrives, so a failed load never shows an
     * empty frame.
     */
    private void setupImageContent(){
        final FitWidthImageView image = (FitWidthImageView) findViewById(R.id.intersititial_image);
        image.setVisibility(View.INVISIBLE);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Title serves as the click-through URL; with a null or empty title a tap does
                    // nothing.
                    if(oneSpotAd.getTitle() != null && oneSpotAd.getTitle().length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(oneSpotAd.getTitle()));
                        getContext().startActivity(intent);
                    }
                }
                catch(Exception e){
                    Logger.logException(Thread.currentThread(), e);
                }
            }
        });
        ImageLoader.load(oneSpotAd.getIcon(), image, 0, 0, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap b) {
                // A null bitmap means loading failed, and the dialog dismisses itself instead of
                // showing partial content.
                if(b != null) {
                    image.setImageBitmap(b);
                    // The 100 ms delay lets the image lay out with its new bitmap before its size
                    // is read. An IMAGE_POPUP then shrinks that size to 80 percent, for example
                    // 1000 by 750 to 800 by 600.
                    image.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                FrameLayout container = (FrameLayout) findViewById(R.id.interstitial_container);
                                int height = image.getHeight();
                                int width = image.getWidth();
                                if(oneSpotAd.getType() == AdCommon.AdLayout.IMAGE_POPUP){
                                    height = (int)(height * 0.8);
                                    width = (int)(width * 0.8);
                                }
                                if(container.getLayoutParams() != null) {
                                    container.getLayoutParams().height = height;
                                    container.getLayoutParams().width = width;
                                    ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.CENTER;
                                } else {
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                                    lp.gravity = Gravity.CENTER;
                                    container.setLayoutParams(lp);
                                }
                                // Buttons and image become visible together, only after the
                                // container has taken the image size.
                                findViewById((R.id.logo_button)).setVisibility(View.VISIBLE);
                                findViewById(R.id.close_button).setVisibility(View.VISIBLE);
                                image.setVisibility(View.VISIBLE);
                            }
                            catch(Exception e){
                                Logger.logException(Thread.currentThread(), e);
                            }
                        }
                    }, 100);
                }
                else {
                    try{
                        if(isShowing()) dismiss();
                    }
                    catch(Exception e){
                        Logger.logException(Thread.currentThread(), e);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // With no item or type, the dialog dismisses before inflating anything, so none of the
            // later setup runs.
            if (oneSpotAd == null || oneSpotAd.getType() == null) {
                dismiss();
                return;
            }
            // Touches outside do not close the dialog. The back key is left at the Dialog default.
            setCanceledOnTouchOutside(false);

            setContentView(R.layout.dialog_integration);
            // Orientation is recorded before any content setup so onDetachedFromWindow can restore
            // it.
            originalOrientation = ActivityUtils.getActivity(getContext()).getRequestedOrientation();

            setupCloseButton();
            setupLogoButton();

            boolean logEnable = AdSdk.getInstance().isLogEnabled();
            ActivityUtils.applyLogEnabled(ActivityUtils.getActivity(getContext()), logEnable);

            // Despite its name, this flag chooses the web path, for both web types or any
            // clickable item; the impression is sent on either path.
            boolean shouldTrackImpression = false;
            AdCommon.AdLayout type = oneSpotAd.getType();
            if (type == AdCommon.AdLayout.WEB_INTERSTITIAL || type == AdCommon.AdLayout.WEB_POPUP || oneSpotAd.isClickable()) {
                shouldTrackImpression = true;
            }

            if (shouldTrackImpression) {
                setupWebContent();
            } else {
                setupImageContent();
            }

            // Only the two interstitial types get the enter/exit animation; popups appear without
            // it.
            if (type == AdCommon.AdLayout.IMAGE_INTERSTITIAL || type == AdCommon.AdLayout.WEB_INTERSTITIAL) {
                setWindowAnimation();
            }

            applyWindowAttributes();
            // Impression is sent as soon as setup finishes, before the image path knows whether
            // its bitmap will load.
            trackImpression(getContext(), oneSpotAd.getImpressionUrl());
        }
        catch(Exception e){
            Logger.logException(Thread.currentThread(), e);
        }
    }

    /**
     * Teardown is posted to the main looper so it runs after this detach callback returns.
     * Orientation is restored at once, before that posted work runs.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Tear down the WebView on the main thread and restore the activity's orientation
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {

                        WebView interstitialWebView = (WebView) findViewById(R.id.interstitial_web);

                        if (interstitialWebView != null) {
                            // Loading about:blank stops the ad page. The view is then taken out of
                            // its parent before destroy, because a WebView should be destroyed
                            // only after it leaves the view hierarchy.
                            interstitialWebView.loadUrl("about:blank");
                            interstitialWebView.clearDisappearingChildren();
                            interstitialWebView.removeAllViews();
                            if (interstitialWebView.getParent() != null)
                                ((ViewGroup) (interstitialWebView.getParent())).removeView(interstitialWebView);
                            interstitialWebView.destroy();

                        }
                    }
                    catch (Exception e){
                        Logger.logException(Thread.currentThread(), e);
                    }
                }
            });
            ActivityUtils.getActivity(getContext()).setRequestedOrientation(originalOrientation);
        }
        catch(Exception e){
            Logger.logException(Thread.currentThread(), e);
        }
    }
}
