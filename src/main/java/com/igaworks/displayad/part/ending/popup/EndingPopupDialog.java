/*
 * Shows an end-of-session popup dialog. onCreate inflates the layout, sizes it by the current
 * orientation, shows a bundled ending image, and wires a side logo and two buttons, which forward
 * to the listeners given through setCancelListener and setFinishListener. showAd then replaces
 * that image with the first direct item of an ad response: HTML goes through a private file into a
 * WebView, and an image is loaded at the dialog width with a click-through and an impression call.
 * showFallbackImage switches back to the bundled image. On detach the WebView is torn down and the
 * activity orientation recorded in onCreate is restored.
 */
package com.igaworks.displayad.part.ending.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igaworks.displayad.R;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.SdkConfig;
import com.igaworks.displayad.common.image.BitmapCallback;
import com.igaworks.displayad.common.image.ImageLoader;
import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.common.request.AdRequester;
import com.igaworks.displayad.common.util.ActivityUtils;
import com.igaworks.displayad.common.util.DisplayScaler;
import com.igaworks.displayad.common.util.FileUtil;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.common.util.MediationUtil;
import com.igaworks.displayad.common.util.StringUtils;

/**
 * The cancel and finish buttons look up their listeners only when clicked, so both listeners
 * should be set before the dialog is shown to the user.
 */
public class EndingPopupDialog extends Dialog {
    /**
     * Side logo sizes passed to DisplayScaler. The first tap changes the width from the collapsed
     * value to the expanded one, and the height stays the same in both states.
     */
    private final int sideButtonHeight = 31;
    private final int sideButtonWidth = 33;
    private final int sideButtonExpandedWidth = 125;

    private View.OnClickListener cancelListener;
    private View.OnClickListener finishListener;

    /**
     * The host activity's requested orientation, read in onCreate before the SDK orientation is
     * forced, and written back in onDetachedFromWindow.
     */
    private int originalOrientation;

    /**
     * False until the first tap on the side logo. It is never reset, so every later tap opens the
     * help mail intent instead of expanding the logo again.
     */
    private boolean sideExpanded = false;

    public EndingPopupDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every width in onCreate, showFallbackImage and showAd comes from this value, so changing it
     * moves all layout widths together. The orientation is read at each call, not cached.
     */
    private int getDialogWidth(Context context) {
        boolean isLandscape = DisplayScaler.isLandscape(context);

        if(isLandscape) {
            return (int)600;
        } else {
            return (int)450;
        }
    }

    /**
     * Paired with getDialogWidth for the fixed ad area and the fallback image. The image-ad path
     * in showAd does not use it and derives its own height from the image's aspect ratio.
     */
    private int getDialogHeight(Context context) {
        boolean isLandscape = DisplayScaler.isLandscape(context);

        if(isLandscape) {
            return (int)400;
        } else {
            return (int)675;
        }
    }

    /**
     * Builds new window attributes instead of editing the current ones, so the dim flag is the
     * only flag set, and FLAG_FULLSCREEN is cleared explicitly. onCreate calls this last, after
     * the content view exists.
     */
    private void applyWindowParams() {
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.7f;

        lpWindow.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

        this.getWindow().setAttributes(lpWindow);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 노출 URL이 있으면 광고 노출을 기록한다.
     */
    private void trackImpression(Context context, String impressionUrl) {
        // An empty URL returns before any request is made, so items without an impression URL are
        // skipped quietly.
        if(!StringUtils.isNotEmpty(impressionUrl)) return;

        AdSdk.getInstance().getAdRequester().sendImpression(context, AdRequester.AdType.IMPRESSION, impressionUrl);
    }

    /**
     * Routes navigation from the ad WebView. Any URL containing an http or https scheme goes to an
     * external ACTION_VIEW activity, and anything else is loaded inside the view. Both branches
     * return true to claim the navigation. False is returned only after an exception is swallowed
     * (for example, no activity to handle the intent), and the WebView then handles the URL
     * itself.
     */
    private WebViewClient createWebViewClient(final Context context) {
        return new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try{
                    String url = null;

                    // The request-based callback is delivered from API 21. Below that, the URL is
                    // taken from the view instead of the request.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        url = request.getUrl().toString();
                    } else {
                        url = view.getUrl();
                    }

                    // Uses contains rather than startsWith, so a URL that has the scheme text
                    // anywhere inside it is also sent to an external activity.
                    if(url != null && (url.contains("http://") || url.contains("https://"))) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);

                        return true;
                    } else {
                        view.loadUrl(url);
                        return true;
                    }
                }catch(Exception ex){
                    // ignored
                }

                return false;
            }

            // The older String-based callback, with the same routing, for WebView versions that
            // call this variant instead of the request one.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try{
                    if(url != null && (url.contains("http://") || url.contains("https://"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);

                        return true;
                    } else {
                        view.loadUrl(url);
                        return true;
                    }
                }catch(Exception ex){
                    // ignored
                }

                return false;
            }
        };
    }

    /**
     * Sets text, scaled size, colour, typeface and ellipsizing in one call. A maxWidth of 0 leaves
     * the view's max width untouched, and a null typeface falls back to Typeface.DEFAULT with the
     * given style. setSelected(true) lets MARQUEE truncation scroll, and isPaintFlags adds fake
     * bold on top of the chosen style.
     */
    private void styleText(TextView textView, String text, int textSize, int maxWidth, int color, Typeface typeface, int textStyle, boolean isSingleLine, TextUtils.TruncateAt truncateAt, boolean isPaintFlags) {
        textView.setText(text);
        DisplayScaler.setTextSize(textView, textSize, 2);

        if(maxWidth != 0)
            textView.setMaxWidth(maxWidth);
        textView.setTextColor(color);

        if(typeface == null) {
            textView.setTypeface(Typeface.DEFAULT, textStyle);
        } else {
            textView.setTypeface(typeface, textStyle);
        }

        textView.setSingleLine(isSingleLine);
        textView.setEllipsize(truncateAt);
        textView.setSelected(true);

        if(isPaintFlags)
            textView.setPaintFlags(textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
    }

    /**
     * Read when the cancel button is clicked, not when onCreate runs, so setting it after the
     * dialog is created still takes effect.
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Read when the finish button is clicked, with the same timing as setCancelListener.
     */
    public void setFinishListener(View.OnClickListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * 웹뷰를 숨기고 기본 엔딩 이미지를 보여준다.
     */
    public void showFallbackImage() {
        // Repeats the sizing onCreate gives the default state, so calling it after an unwanted ad
        // state brings back the initial look. Failures are logged, not thrown.
        try {
            int dialogWidth = getDialogWidth(getContext());
            int dialogHeight = getDialogHeight(getContext());

            WebView webViewContent = (WebView) findViewById(R.id.webView_content);
            webViewContent.setVisibility(View.GONE);

            ImageView imageViewFallback = (ImageView) findViewById(R.id.imageView_content);
            imageViewFallback.setScaleType(ImageView.ScaleType.FIT_XY);
            DisplayScaler.setViewSize(imageViewFallback, dialogWidth, dialogHeight);
            // The image is chosen from the orientation at the moment of the call, matching the
            // width and height just computed.
            imageViewFallback.setImageResource(DisplayScaler.isLandscape(getContext()) ? R.mipmap.ending_landscape : R.mipmap.ending_portrait);
            imageViewFallback.setVisibility(View.VISIBLE);
        }catch(Exception ex){
            Logger.logException(Thread.currentThread(), ex);
        }
    }

    /**
     * Only the first direct item is used. A null ad, or one the mediation helper reports as empty,
     * returns without changes, so the bundled image from onCreate stays. Any exception, including
     * an empty item or image list, is logged, and the views stay in whatever state they had
     * reached.
     */
    public void showAd(final AdResponse ad) {
        if(ad == null) return;

        try {
            if(MediationUtil.hasNoAds(ad)) return;

            if(ad
                    .getDirectItems().get(0)
                    .isWebType()) {

                // Web branch: the image is hidden and the WebView shown, with a progress bar
                // covering the load.
                FrameLayout adContainer = (FrameLayout)findViewById(R.id.frameLayout_ad_container);
                adContainer.setVisibility(View.VISIBLE);

                final ImageView contentImage = (ImageView)findViewById(R.id.imageView_content);
                contentImage.setVisibility(View.GONE);

                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                DisplayScaler.setViewSize(progressBar, 100f, 100f);
                progressBar.setVisibility(View.VISIBLE);

                final WebView webView = (WebView)findViewById(R.id.webView_content);
                webView.setVisibility(View.VISIBLE);
                // JavaScript runs for the HTML creative. On API 16 and above, file URLs are
                // blocked from reaching other files and other origins through these settings.
                webView.getSettings().setJavaScriptEnabled(true);
                if(Build.VERSION.SDK_INT >= 16) {
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                }
                webView.setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);

                        // The spinner hides only when progress reaches exactly 100. If a load
                        // never finishes, the spinner stays visible.
                        if(newProgress == 100) progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                webView.setWebViewClient(createWebViewClient(getContext()));
                webView.setVerticalScrollBarEnabled(false);
                webView.setVerticalScrollbarOverlay(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setHorizontalScrollbarOverlay(false);
                webView.setBackgroundColor(Color.BLACK);

                // WebView remote debugging is enabled only when SDK debug logging is on and the
                // API is 19 or higher. The setting applies to every WebView in the process.
                if(Logger.isDebugEnabled() && Build.VERSION.SDK_INT >= 19) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                String webViewContents = ad
                        .getDirectItems().get(0)
                        .getHtmlContents();

                // The creative is written to a fixed private file name, so each call overwrites
                // the previous one. It is then loaded as a file URL so relative references resolve
                // against the app files directory.
                FileUtil.writeFile(getContext(), "tempFile3.html", webViewContents.getBytes(), FileUtil.FileMode.MODE_PRIVATE);

                final String filePath = getContext().getFilesDir().getPath() + "/tempFile3.html";
                final String localWebUrl = filePath.startsWith("/") ? "file://" + filePath : "file:///" + filePath;

                // If the file is missing after the write, the HTML string is loaded directly
                // instead. Below API 11, loadDataWithBaseURL is used with no base URL.
                if(FileUtil.fileExists(filePath)) {
                    Logger.logTrace(Thread.currentThread(), "Ending web contents file load success");
                    webView.loadUrl(localWebUrl);
                } else {
                    Logger.logTrace(Thread.currentThread(), "Ending web contents file load fail");

                    if(Build.VERSION.SDK_INT > 10) {
                        webView.loadData(webViewContents, "text/html; charset=UTF-8", null);
                    } else {
                        webView.loadDataWithBaseURL(null, webViewContents, "text/html", "charset=UTF-8", null);
                    }
                }
            } else {
                // Image branch: the WebView stays hidden and the first image of the first item is
                // shown in the content view.
                WebView webView = (WebView)findViewById(R.id.webView_content);
                webView.setVisibility(View.GONE);

                String imageUrl = ad
                        .getDirectItems().get(0)
                        .getImages().get(0)
                        .getImageUrl();
                int imageWidth = ad
                        .getDirectItems().get(0)
                        .getImages().get(0)
                        .getWidth();
                int imageHeight = ad
                        .getDirectItems().get(0)
                        .getImages().get(0)
                        .getHeight();
                final int dialogWidth = getDialogWidth(getContext());
                // The height keeps the image's aspect ratio at the dialog width and is computed in
                // double before truncation. For example, a 640x960 image in landscape gives
                // 600*960/640 = 900, and in portrait 450*960/640 = 675.
                final int dialogHeight = (int)((double)dialogWidth * imageHeight / imageWidth);

                final FrameLayout adContainer = (FrameLayout)findViewById(R.id.frameLayout_ad_container);
                adContainer.setVisibility(View.VISIBLE);

                final ImageView contentImage = (ImageView)findViewById(R.id.imageView_content);
                contentImage.setVisibility(View.VISIBLE);
                contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // The container and image are resized only when the bitmap arrives. Until then
                // they keep the fixed size from onCreate, and the fallback image is replaced only
                // once setImageBitmap runs.
                ImageLoader.load(imageUrl, contentImage, dialogWidth, dialogHeight, new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        contentImage.setImageBitmap(bitmap);
                        DisplayScaler.setViewSize(adContainer, dialogWidth, dialogHeight);
                        DisplayScaler.setViewSize(contentImage, dialogWidth, dialogHeight);
                    }
                });
                // The click-through reads the redirect URL at tap time and opens it in an external
                // activity. An empty URL makes the tap do nothing.
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickTargetUrl = ad.getDirectItems().get(0).getRedirectUrl();
                        if(StringUtils.isNotEmpty(clickTargetUrl)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(clickTargetUrl));
                            getContext().startActivity(intent);
                        }
                    }
                });

                String impressionUrl = ad
                        .getDirectItems().get(0)
                        .getImpressionUrl();

                // Impressions are sent only from the image path. The web path makes no impression
                // call here.
                trackImpression(getContext(), impressionUrl);
            }
        }catch(Exception ex){
            Logger.logException(Thread.currentThread(), ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. setContentView must come before every findViewById, and the requested
        // orientation is read before the SDK orientation is applied so that detach can restore it.
        // All views start in the fallback state, and showAd is expected to run after this.
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not dismiss it, so closing depends on the cancel and
        // finish listeners.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_ending_popup);

        originalOrientation = ActivityUtils.getActivity(getContext()).getRequestedOrientation();
        ActivityUtils.setOrientation(ActivityUtils.getActivity(getContext()), AdSdk.getInstance().getOrientation());

        int dialogWidth = getDialogWidth(getContext());
        int dialogHeight = getDialogHeight(getContext());

        LinearLayout linearLayoutContainer = (LinearLayout) findViewById(R.id.linearLayout_container);
        DisplayScaler.setViewSize(linearLayoutContainer, (float)dialogWidth, -2f);

        FrameLayout adContainer = (FrameLayout)findViewById(R.id.frameLayout_ad_container);
        DisplayScaler.setViewSize(adContainer, (float)dialogWidth, (float)dialogHeight);

        WebView webViewContent = (WebView)findViewById(R.id.webView_content);
        webViewContent.setVisibility(View.GONE);

        ImageView imageViewFallback = (ImageView)findViewById(R.id.imageView_content);
        imageViewFallback.setScaleType(ImageView.ScaleType.FIT_XY);
        DisplayScaler.setViewSize(imageViewFallback, (float)dialogWidth, (float)dialogHeight);
        imageViewFallback.setImageResource(DisplayScaler.isLandscape(getContext()) ? R.mipmap.ending_landscape : R.mipmap.ending_portrait);
        imageViewFallback.setVisibility(View.VISIBLE);

        final ImageView sideLogo = (ImageView)findViewById(R.id.imageView_side_logo);
        sideLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        DisplayScaler.setViewSize(sideLogo, (float)sideButtonWidth, (float)sideButtonHeight, true, true);
        sideLogo.setImageResource(R.mipmap.side_btn_off);
        sideLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The first tap only widens the logo and swaps in the "on" image. The second
                    // and later taps start an ACTION_SENDTO mail intent carrying the configured
                    // help text. Failures, such as having no mail app, are logged.
                    if(sideExpanded == false) {
                        sideExpanded = true;
                        DisplayScaler.setViewSize(sideLogo, (float)sideButtonExpandedWidth, (float)sideButtonHeight, true, true);
                        sideLogo.setImageResource(R.mipmap.side_btn_on);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, SdkConfig.getInstance(getContext()).helpMailText);
                        intent.setData(Uri.parse("mailto:help@support.example"));
                        getContext().startActivity(intent);
                    }
                } catch (Exception ex) {
                    Logger.logException(Thread.currentThread(), ex);
                }
            }
        });

        //Upper Shadow
        ImageView imageViewUpperShadow = (ImageView)findViewById(R.id.imageView_upper_shadow);
        DisplayScaler.setViewSize(imageViewUpperShadow, 0f, 3f);
        imageViewUpperShadow.setBackgroundColor(Color.parseColor("#36ffffff"));

        LinearLayout linearLayoutUnderContainer = (LinearLayout) findViewById(R.id.linearLayout_under_container);
        DisplayScaler.setViewSize(linearLayoutUnderContainer, (float)dialogWidth, 146, true, false);

        GradientDrawable backgroundShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffe9e9e9, 0xfff4f4f4});
        backgroundShape.setShape(GradientDrawable.RECTANGLE);
        backgroundShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        if(Build.VERSION.SDK_INT >= 16) {
            linearLayoutUnderContainer.setBackground(backgroundShape);
        } else {
            linearLayoutUnderContainer.setBackgroundDrawable(backgroundShape);
        }

        TextView textViewEndTag = (TextView)findViewById(R.id.textView_end_tag);
        DisplayScaler.setTextSize(textViewEndTag, 28f);
        DisplayScaler.setPadding(textViewEndTag, 12f, 8f, 12f, 0f, false, false);
        textViewEndTag.setSelected(true);
        // Passes maxWidth 0, so no width cap is applied. MARQUEE plus single line makes a long
        // ending message scroll instead of wrapping.
        styleText(textViewEndTag, SdkConfig.getInstance(getContext()).endingMessage, 26, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.MARQUEE, false);

        LinearLayout linearLayoutSelectContainer = (LinearLayout)findViewById(R.id.linearLayout_select_container);
        DisplayScaler.setPadding(linearLayoutSelectContainer, 12f, 0f, 12f, 0f);

        TextView textViewCancel = (TextView)findViewById(R.id.textView_cancel);
        // Each button is half the dialog width minus 18. The two buttons, the row's 12 side
        // padding on each end and the 6 margin each button adds then sum to the full width:
        // portrait gives 450/2-18 = 207 per button, and landscape gives 600/2-18 = 282.
        DisplayScaler.setViewSize(textViewCancel, (float)((dialogWidth/2)-18), 76f, false, false);
        DisplayScaler.setMargins(textViewCancel, 0f, 0f, 6f, 0f);
        styleText(textViewCancel, SdkConfig.getInstance(getContext()).cancelText, 30, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);

        TextView textViewFinish = (TextView)findViewById(R.id.textView_finish);
        DisplayScaler.setViewSize(textViewFinish, (float)((dialogWidth/2)-18), 76f, false, false);
        DisplayScaler.setMargins(textViewFinish, 6f, 0f, 0f, 0f);
        styleText(textViewFinish, SdkConfig.getInstance(getContext()).finishText, 30, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);

        // A single drawable instance becomes the background of both buttons, so they share it.
        GradientDrawable buttonBackgroundShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffe9e9e9, 0xfff4f4f4});
        buttonBackgroundShape.setShape(GradientDrawable.RECTANGLE);
        buttonBackgroundShape.setStroke(2, Color.parseColor("#999494"));
        buttonBackgroundShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        buttonBackgroundShape.setCornerRadius(6.0f);

        if(Build.VERSION.SDK_INT >= 16) {
            textViewCancel.setBackground(buttonBackgroundShape);
            textViewFinish.setBackground(buttonBackgroundShape);
        } else {
            textViewCancel.setBackgroundDrawable(buttonBackgroundShape);
            textViewFinish.setBackgroundDrawable(buttonBackgroundShape);
        }

        // The listener field is read at click time, so whatever setCancelListener stored last is
        // the one called.
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(v);
            }
        });

        // Reads finishListener at click time, like the cancel button.
        textViewFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishListener.onClick(v);
            }
        });

        //Under Shadow
        ImageView imageViewUnderShadow = (ImageView)findViewById(R.id.imageView_under_shadow);
        DisplayScaler.setViewSize(imageViewUnderShadow, 0f, 4f);
        imageViewUnderShadow.setBackgroundColor(Color.parseColor("#999494"));

        // Runs after all views are configured, replacing the window attributes with the dimmed,
        // transparent-background setup.
        applyWindowParams();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleanup is posted to the main looper, so it runs after detaching has finished. The
        // WebView is blanked, emptied and destroyed, and then the host activity gets back the
        // orientation saved in onCreate. If any step throws, it is logged and the remaining steps
        // are skipped, including the orientation restore.
        super.onDetachedFromWindow();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    WebView webView = (WebView) findViewById(R.id.webView_content);
                    webView.loadUrl("about:blank");
                    webView.clearDisappearingChildren();
                    webView.removeAllViews();
                    webView.destroy();

                    ActivityUtils.getActivity(getContext()).setRequestedOrientation(originalOrientation);
                } catch (Exception ex) {
                    Logger.logException(Thread.currentThread(), ex);
                }
            }
        });
    }
}
