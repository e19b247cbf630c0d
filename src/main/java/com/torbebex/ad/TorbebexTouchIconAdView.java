/*
 * Shows a floating ad icon over an Activity and opens a full-screen HTML ad when the icon is
 * tapped. The first loadTouchIcon call fetches a category list; parsing it fills the helper's
 * shared static list and starts loadAd. loadAd requests ad HTML on a background thread and posts
 * the result to updateHandler, which builds the ad layer with showAd. Closing the ad brings back
 * the icon and starts a 15-second Timer that rotates the icon image across categories.
 * touchIconStatus (READY, LOADING, ACTIVE) gates loading and rotation, and
 * TorbebexTouchIconHelper.isFirst selects between the first-run path (ad without a close button,
 * auto fade-out) and later runs.
 */
package com.torbebex.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view is added with addContentView to the activity given to the constructor, so an instance
 * must be created and driven from that activity's main thread.
 */
public class TorbebexTouchIconAdView {
	/**
	 * Read in showIcon to place the 70dp icon; while no option is set (alignOption starts null),
	 * showIcon takes its final else branch, which places the icon at the right edge.
	 */
	public enum AlignOption { LEFTTOP, RIGHTTOP, LEFTBOTTOM, RIGHTBOTTOM };

	private static final String tag = "TorbebexTouchIconAd";
	private final Activity hostActivity;
	private final Activity uiActivity;
	/**
	 * Static, so every instance shares it; it is sent both as the WebView user agent and as the
	 * User-Agent header of the HTTP requests.
	 */
	private static String userAgent = "";
	/**
	 * Static flag set when an ad response arrives and cleared by showAd; showAd reports error 4001
	 * when it finds it false.
	 */
	private static boolean isShow = false;
	/**
	 * Base of the ad request that loadAd builds query parameters onto; the category request in
	 * loadAdInfo uses its own literal URL.
	 */
	private static final String adUrl = "https://ad.adnetwork.example/adRequestBannerAdApp.do";

	private String inventoryId;
	private String publisherId;
	private String userId;
	private boolean isIconShow;

	private AlignOption alignOption;
	/**
	 * Set by setMargins; showIcon applies wMargin to the left or right side and hMargin to the top
	 * or bottom, depending on alignOption.
	 */
	private int wMargin;
	private int hMargin;
	/**
	 * Display size in pixels, taken in showIcon and reused by the drag code in the icon's touch
	 * listener to place the close button and clamp the icon.
	 */
	private int dWidth;
	private int dHeight;
	
	/**
	 * Full-screen layer holding the 300x250dp ad WebView; it is replaced each time an ad is built.
	 */
	private RelativeLayout mLayout;
	private ImageView closeBtn;
	private WebView mWebView;
	/**
	 * Holds the settings of whichever WebView was created last, because both factory methods
	 * assign it.
	 */
	private WebSettings webSettings;
	private TorbebexTouchIconAdViewListener listener;

	/**
	 * Full-screen layer holding the 70dp icon WebView and its close button; showIcon rebuilds it
	 * and detaches the old one first.
	 */
	private RelativeLayout iLayout;
	private ImageView iconCloseBtn;
	private WebView iWebView;
	/**
	 * READY allows loadAd and icon rotation, LOADING is set while an ad request runs, and ACTIVE
	 * is set once the ad page finishes loading; closeAdView and every failure path set it back to
	 * READY.
	 */
	private TouchIconStatus touchIconStatus;
	/**
	 * Bound to the looper of the thread that constructs the view, so every Runnable posted here
	 * runs on that thread; destroy clears all its pending work.
	 */
	private final Handler updateHandler = new Handler();
	/**
	 * requestData holds the ad HTML from loadAd, and requestJson holds the category JSON from
	 * loadAdInfo.
	 */
	private String requestData = "";
	private String requestJson = "";
	private boolean useCache = true;
	/**
	 * The icon rotation Timer; it is recreated by iconImageRefresh and cancelled before the icon
	 * is rebuilt, when the icon is tapped or closed, and by destroy.
	 */
	TimerTask timerTask;
	Timer timer;
	/**
	 * Filled lazily on the first request and reused by later requests for ad id, tracking and
	 * package fields.
	 */
	private Map<String, Object> adParams = null;

	/**
	 * Drag state for the icon: clickChk stays true while the finger has moved 15px or less, and
	 * the old* values are the raw and view-local touch points from ACTION_DOWN.
	 */
	boolean clickChk;
	float oldXvalue;
	float oldYvalue;
    float oldviewXvalue;
    float oldviewYvalue;
    private long startClicktime;
	
    //JavaCompatibility
    private static Method mWebView_SetLayerType;
    /**
     * Filled by reflection in initCompatibility; setLayer uses them only when both were found.
     */
    private static Field mWebView_LAYER_TYPE_SOFTWARE;
    
    /**
     * isPause makes each rotation tick return early, and isClick stops rotation from changing the
     * icon once the user has tapped it; closeAdView clears isClick.
     */
    private boolean isLoad = false;
    private boolean isPause = false;
    private boolean isClick = false;
    /**
     * Holds the last category parsed; every parsed category is also appended to the shared helper
     * list.
     */
    TorbebexTouchIconAdInfo  adInfo = null;
    
    Bitmap bitmap;
    
	static{
		// Runs once per class load, so the reflection lookup is shared by every instance.
		initCompatibility();
	}
	
	public TorbebexTouchIconAdView(Activity activity){
		this(activity,null);
		
	}
	
	/**
	 * The key argument is not read; all ids start empty and must be set through the setters before
	 * loadTouchIcon, because the requests include them as they are.
	 */
	public TorbebexTouchIconAdView(Activity activity, String key){	
		wMargin = 0;
		hMargin = 0;
		dWidth = 0;
		dHeight = 0;
		
		isIconShow = false;
		
		inventoryId = "";
		publisherId = "";
		userId = "";
		
		useCache = true; 
		
		hostActivity = activity;
		uiActivity = activity;
		useCache = true;
		touchIconStatus = TouchIconStatus.READY;
		// Any failure leaves userAgent at its previous static value, which is the empty string if
		// it was never set.
		try{
			userAgent = TorbebexUtils.getUserAgent(hostActivity);
			userAgent = TorbebexUtils.getUserAgent(uiActivity);		
		}catch(Exception e){
		}		
	}

	/**
	 * Hides the ad and its close button, shows the icon again, and restarts rotation; it is called
	 * from the close button, from the page bridge, and by fadeOutClose.
	 */
	private void closeAdView() {
		if(mLayout != null)
			mLayout.setVisibility(View.GONE);
		if(closeBtn != null)
			closeBtn.setVisibility(View.GONE);

		touchIconStatus = TouchIconStatus.READY;
		
		if(iLayout != null){
			iLayout.setVisibility(View.VISIBLE);
			iconCloseBtn.setVisibility(View.VISIBLE);
		}

		// Status is READY by now, so the new Timer's ticks can rotate the icon instead of
		// cancelling themselves.
		timer = null;
		isClick = false;
		iconImageRefresh();
		
		onCloseTouchIconAd();
	}
	
	/**
	 * Hides the icon layer and stops rotation; the icon's close button calls it and schedules
	 * showTouchIcon 6 seconds later.
	 */
	private void closeTouchIcon() {
		if(iLayout != null)
			iLayout.setVisibility(View.GONE);
		if(iconCloseBtn != null)
			iconCloseBtn.setVisibility(View.GONE);

		if(timer != null)
			timer.cancel();
	}	
	
	/**
	 * Builds the WebView for the icon: JavaScript is enabled, the background is transparent, and
	 * links are sent to doOpenUrl. It differs from createWebView only in its page-finished step
	 * and its error code.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private WebView createIconWebView(Context context){
		// Skips drawing while the view has zero width or height, such as before layout.
		WebView mLocalWebView = new WebView(context){
			@Override
			public void draw(Canvas canvas) { 
				int width = getWidth();
				int height = getHeight();
				if (width > 0 && height > 0){
					super.draw(canvas); 
				}
			}
		};

		/* WebView Settings */
		webSettings = mLocalWebView.getSettings();
		// Multiple windows together with JavaScript window opening route window.open through
		// onCreateWindow below instead of loading in place.
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setSupportMultipleWindows(true);

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setDomStorageEnabled(true);
		}

		// UserAgent 설정
		webSettings.setUserAgentString(userAgent);

		// 기타 옵션
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadsImagesAutomatically(true);   
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);    
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 캐시
		if(useCache){
			// useCache chooses between the normal HTTP cache and no cache; turning it off also
			// clears anything already cached when the view is made.
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);		
			mLocalWebView.setDrawingCacheEnabled(true);
		}
		else {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			mLocalWebView.clearCache(true);			
			mLocalWebView.setDrawingCacheEnabled(false);
		}

		// Exposed to page scripts as "tpmn_android"; its setClose method lets the HTML close the
		// ad.
		TouchIconAdAndroidBridge linkBridge = new TouchIconAdAndroidBridge(hostActivity);
		mLocalWebView.addJavascriptInterface(linkBridge, "tpmn_android");

		// 투명설정
		mLocalWebView.setBackgroundColor(Color.TRANSPARENT);
		setLayer(mLocalWebView);
		// Link handling here matches createWebView; only the page-finished and error callbacks
		// differ.
		mLocalWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Reveals the icon layer one second after its HTML finishes, because showIcon
				// keeps it INVISIBLE until then.
				updateHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						iLayout.setVisibility(View.VISIBLE);						
					}
				}, 1000);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Icon page load errors are reported with code 6000, and ad page errors with 5000.
				onErrorTouchIconAd(6000, "HTTP ERROR: " + description);
			}

			// Any URL starting with "http" (which also covers https) or "market" opens outside the
			// app and counts as a click; other schemes keep loading inside the WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("http") || url.startsWith("market")) {
					doOpenUrl(url);		
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

		mLocalWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {			
				// The popup WebView only captures the target URL: its first navigation is passed
				// to doOpenUrl and never shown in the app.
				WebView newWebView = new WebView(view.getContext());
				newWebView.setWebViewClient(new WebViewClient() {  
					@Override  
					public boolean shouldOverrideUrlLoading(WebView view, String url) {  
						doOpenUrl(url);
						return true;  
					}  
				});  
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;  
				transport.setWebView(newWebView);  
				resultMsg.sendToTarget();

				return true;
			}                                                
		});

		mLocalWebView.setVerticalScrollBarEnabled(false);
		mLocalWebView.setHorizontalScrollBarEnabled(false);	
		return mLocalWebView;
	}
	
	/**
	 * Builds the WebView for the 300x250dp ad. Unlike the icon view, finishing its page marks the
	 * ad ACTIVE, and load errors report code 5000.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private WebView createWebView(Context context){
		WebView mLocalWebView = new WebView(context){ 
			@Override
			public void draw(Canvas canvas) { 
				int width = getWidth();
				int height = getHeight();
				if (width > 0 && height > 0){
					super.draw(canvas); 
				}
			}
		};

		/* WebView Settings */
		webSettings = mLocalWebView.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setSupportMultipleWindows(true);

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setDomStorageEnabled(true);
		}

		// UserAgent 설정
		webSettings.setUserAgentString(userAgent);

		// 기타 옵션
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadsImagesAutomatically(true);   
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);    
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 캐시
		if(useCache){
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);		
			mLocalWebView.setDrawingCacheEnabled(true);
		}
		else {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			mLocalWebView.clearCache(true);			
			mLocalWebView.setDrawingCacheEnabled(false);
		}

		TouchIconAdAndroidBridge linkBridge = new TouchIconAdAndroidBridge(hostActivity);
		mLocalWebView.addJavascriptInterface(linkBridge, "tpmn_android");

		// 투명설정
		mLocalWebView.setBackgroundColor(Color.TRANSPARENT);
		setLayer(mLocalWebView);
		
		mLocalWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);
				// ACTIVE stops loadAd and makes the next rotation tick cancel its Timer until
				// closeAdView sets READY again.
				touchIconStatus = TouchIconStatus.ACTIVE;
				
				updateHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mLayout.setVisibility(View.VISIBLE);						
					}
				}, 1000);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Reported errors do not change touchIconStatus or hide the layer.
				onErrorTouchIconAd(5000, "HTTP ERROR: " + description);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("http") || url.startsWith("market")) {
					doOpenUrl(url);		
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

		mLocalWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {			
				WebView newWebView = new WebView(view.getContext());
				newWebView.setWebViewClient(new WebViewClient() {  
					@Override  
					public boolean shouldOverrideUrlLoading(WebView view, String url) {  
						doOpenUrl(url);
						return true;  
					}  
				});  
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;  
				transport.setWebView(newWebView);  
				resultMsg.sendToTarget();

				return true;
			}                                                
		});

		mLocalWebView.setVerticalScrollBarEnabled(false);
		mLocalWebView.setHorizontalScrollBarEnabled(false);	
		return mLocalWebView;
	}

	/**
	 * Reports the click to the listener before launching, so a failed launch is still counted as a
	 * click; launch exceptions are swallowed.
	 */
	private void doOpenUrl(String url) {
		onClickTouchIconAd();	
		try {
			Intent browse = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// When no browser resolves, getBrowser returns an empty package and the intent stays
			// implicit, letting the system choose the handler.
			String browser = getBrowser(url);
			if(!browser.equals("")) {
				browse.setPackage(browser);
			}
			hostActivity.startActivity(browse);
		}catch (Exception e) {
		}
	}

	/**
	 * Used only on the first ad: after 6 seconds it plays one of three random exit animations on
	 * the ad layer, then closes the ad and shows the icon in the same step.
	 */
	private void fadeOutClose(){
		updateHandler.postDelayed(new Runnable() {
			
			@SuppressLint("NewApi") public void run() {
				Random random = new Random();
				// nextInt(3) gives 0, 1 or 2, so each of the three animation branches below is
				// reachable.
				int randomAction = random.nextInt(3);
				AnimationSet set;
				
				if(randomAction == 0) {
					// Shrinks to half size around the center while fading out, both over 1000ms.
					ScaleAnimation ani = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ani.setDuration(1000);
					ani.setInterpolator(new DecelerateInterpolator());
					
					AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
					alphaAni.setDuration(1000);
					
					set = new AnimationSet(true);
					set.addAnimation(ani);
					set.addAnimation(alphaAni);
					
					mLayout.startAnimation(set);

				}else if (randomAction == 1) {
					// Squashes the width to 5% in 500ms, then the height starting at 500ms;
					// setFillAfter keeps each end state.
					ScaleAnimation ani1 = new ScaleAnimation(1.0f, 0.05f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ani1.setDuration(500);
					ani1.setInterpolator(new AccelerateInterpolator());
					ani1.setFillAfter(true);
					
					ScaleAnimation ani2 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ani2.setDuration(500);
					ani2.setStartOffset(500);
					ani2.setInterpolator(new AccelerateInterpolator());
					ani2.setFillAfter(true);
					
					set = new AnimationSet(true);
					set.addAnimation(ani1);
					set.addAnimation(ani2);
					
					mLayout.startAnimation(set);
				}else {
					AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
					alphaAni.setDuration(1000);
					alphaAni.setFillAfter(false);
					alphaAni.setInterpolator(new AccelerateInterpolator());
					
					// Fades, spins a full turn and shrinks to nothing at once over 1000ms,
					// pivoting on the center.
					RotateAnimation rotaAni = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotaAni.setDuration(1000);
					rotaAni.setFillAfter(false);
					rotaAni.setInterpolator(new AccelerateInterpolator());
					
					ScaleAnimation scaleAni = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAni.setDuration(1000);
					scaleAni.setInterpolator(new AccelerateInterpolator());
					scaleAni.setFillAfter(true);
					
					set = new AnimationSet(true);
					set.addAnimation(alphaAni);
					set.addAnimation(rotaAni);
					set.addAnimation(scaleAni);
					
					mLayout.startAnimation(set);
				}
				
				// closeAdView resets status to READY and restarts rotation; showTouchIcon then
				// rebuilds the icon 500ms later and replaces that Timer.
				closeAdView();
				showTouchIcon();
			}
		}, 6000);
	}
	
	/**
	 * Returns the package of the first activity that resolves a browsable VIEW intent for the URL,
	 * or "" when none resolves.
	 */
	private String getBrowser(String url) {
		String browsePkg = "";
		PackageManager pm = hostActivity.getPackageManager();
		Intent inBrowser = new Intent();
		inBrowser.setAction(Intent.ACTION_VIEW);
		inBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
		inBrowser.setData(Uri.parse(url));
		List<ResolveInfo> browsers = pm.queryIntentActivities(inBrowser, 0);
		if(browsers.size() > 0){
			for(ResolveInfo app: browsers){
				browsePkg = app.activityInfo.applicationInfo.packageName;			
				break;
			}
		}		
		return browsePkg;
	}
	
	/**
	 * Turns dp into pixels with the screen density, truncating the result: 300dp at density 2.0
	 * gives 600, and 25dp at 1.5 gives 37.
	 */
	private int getDensityPixcel(int pixel){
		Resources r = hostActivity.getResources();
		return (int)(pixel * r.getDisplayMetrics().density);
	}
	
	/**
	 * Starts the icon rotation: every 15 seconds a tick picks the next category and a random image
	 * from it, then reloads the icon WebView. A tick that finds the status other than READY
	 * cancels the Timer.
	 */
	private void iconImageRefresh() {
		// A daemon Timer, so its thread does not keep the process alive; ticks run on that thread,
		// not the UI thread.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			boolean chk = true;
			
			@Override
			public boolean cancel() {
				return super.cancel();
			}
			
			@Override
			public void run() {
				// pause() makes ticks return early without cancelling the Timer, so rotation
				// resumes after resume() at the next period.
				if(isPause)
					return;
				
				// The schedule starts at delay 0, so this flag swallows that first tick; the first
				// image change comes at about 15 seconds.
				if(chk)
				{
					chk = false;
					return;
				}

				// View work must run on the UI thread, so the change is posted through
				// runOnUiThread.
				if(touchIconStatus == TouchIconStatus.READY)
				{
					new Thread(new Runnable() {
						
						@Override
						public void run() {		
							uiActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Once the icon has been tapped, ticks stop changing the image
									// until closeAdView clears isClick.
									if(!isClick){ 
										
										// adsRolling is shared and wraps by modulo: with
										// adsRolling 7 and adsCnt 3 the category used is index 1.
										TorbebexTouchIconHelper.adsRolling++;
										
										int iconCnt = TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.get(TorbebexTouchIconHelper.adsRolling % TorbebexTouchIconHelper.adsCnt).getIcon_imgs().size();
										
										Random rnd = new Random();
										// An empty image list gives index 0 and an empty img src
										// instead of a nextInt(0) call.
										TorbebexTouchIconHelper.randomIcon = iconCnt > 0 ? rnd.nextInt(iconCnt) : 0;
										// The image is a fixed 70px square inside a marginless
										// body, matching the 70dp WebView.
										String data = "<html><body style='margin:0; padding:0; text-align:center;'><img width='70px' height='70px' src=\"" + (iconCnt > 0 ? TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.get(TorbebexTouchIconHelper.adsRolling % TorbebexTouchIconHelper.adsCnt).getIcon_imgs().get(TorbebexTouchIconHelper.randomIcon) : "")+ "\" /></body></html>";
										
										AlphaAnimation welAnim = new AlphaAnimation(1f, 0f);
										welAnim.setDuration(2000);
										iLayout.startAnimation (welAnim);
		
										iWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
									
										welAnim = new AlphaAnimation(0f, 1f);
										welAnim.setDuration(2500);
										iLayout.startAnimation (welAnim);
									}
								}
							});
						}
					}).start();
				}
				else
				{
					// Reached when an ad is LOADING or ACTIVE; closeAdView creates a new Timer
					// later.
					timer.cancel();
				}
			}
		};

		// Period 15000ms with no initial delay; the first run is skipped by chk.
		timer.schedule(timerTask, 0, 15000);
	}	

	/**
	 * Finds WebView.setLayerType and LAYER_TYPE_SOFTWARE by reflection so setLayer can call them
	 * without a compile-time reference; when the field is missing, the exception is caught and the
	 * field stays null.
	 */
	private static void initCompatibility() {
		try {
			for(Method m : WebView.class.getMethods()){
				if(m.getName().equals("setLayerType")){
					mWebView_SetLayerType					
					= m;
					break;
				}				
			}
			// NoSuchFieldException here leaves the field null, which makes setLayer do nothing.
			mWebView_LAYER_TYPE_SOFTWARE = WebView.class.getField("LAYER_TYPE_SOFTWARE");
		
		} catch (SecurityException e3) {
		} catch (NoSuchFieldException e) {
		}
	}
	
	private boolean isReady() {
		return touchIconStatus == TouchIconStatus.READY;
	}

	/**
	 * Requests one ad for the current category on a new thread and posts the UI work to
	 * updateHandler. It does nothing unless the status is READY, so overlapping calls fall through
	 * while one is LOADING or ACTIVE.
	 */
	private void loadAd() {
		if(!isReady() ) return;

		// Set before the thread starts, so a second call in the meantime returns at the isReady
		// check.
		touchIconStatus = TouchIconStatus.LOADING;

		new Thread(new Runnable() {		
			public void run() {
				StringBuilder url = new StringBuilder(adUrl);
				url.append("?ii=").append(getInventoryId());
				url.append("&pi=").append(getPublisherId());
				// The category code comes from the shared list at index adsRolling % adsCnt, so
				// the list must already hold parsed categories.
				url.append("&ni_category=").append(TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.get(TorbebexTouchIconHelper.adsRolling % TorbebexTouchIconHelper.adsCnt).getCode());
				url.append("&locale=").append(TorbebexUtils.getLanguage(hostActivity));
				// Both request methods fill adParams on first use; the get calls below read the
				// androidId, limitTracking, packageName, versionCode and versionName keys.
				if(adParams == null) adParams = TorbebexUtils.getParams(hostActivity);
				try {
					url.append("&googleadid=").append(String.valueOf(adParams.get("androidId")));
					url.append("&googlednt=").append(String.valueOf(adParams.get("limitTracking")));
				}catch(Exception e) {					
				}
				url.append("&os=android");
				url.append("&api=").append(TorbebexUtils.apiVersion);
				try {
					url.append("&os_version=").append(android.os.Build.VERSION.RELEASE);
					url.append("&device_model=").append(URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
				}catch(Exception e) {
				}
				// A random number up to 100,000,000 makes each request URL different.
				url.append("&rand=").append(Math.random()*100000000d);
				url.append("&uid=").append(TorbebexUtils.nvl(userId, ""));
				url.append("&connect_type=").append(TorbebexUtils.getConntectType(hostActivity));
				url.append("&package_name=").append(String.valueOf(adParams.get("packageName")));
				url.append("&version_code=").append(String.valueOf(adParams.get("versionCode")));
				url.append("&version_name=").append(String.valueOf(adParams.get("versionName")));

				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					conn.setRequestMethod("GET");
				    conn.setConnectTimeout(10000);
				    conn.setReadTimeout(10000);
				    conn.setRequestProperty("User-Agent", userAgent);
				    // Only 200 is treated as success; other codes become error 3001, and
				    // exceptions, including timeouts after 10 seconds, become 3002.
				    final int resCode = conn.getResponseCode();
				    if (resCode == HttpURLConnection.HTTP_OK) {
				    	StringBuilder builder = new StringBuilder();
				    	BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				    	String line;
				    	while ((line = reader.readLine()) != null) builder.append(line);
				    	reader.close();
				    	requestData = builder.toString();
					    if(requestData != null){			
					    	// Marks a fresh response for showAd to consume.
					    	isShow = true;
					    	updateHandler.post(new Runnable() {						
								public void run() {
									onLoadTouchIconAd();
									// showAd only posts its work, so isFirst is still true when
									// the check below runs for the first ad; that is what selects
									// fadeOutClose there.
									showAd();

									if(TorbebexTouchIconHelper.isFirst)
									{ 
										fadeOutClose();
									}
									else
									{
										// On later ads the icon is hidden while the ad is shown;
										// closeAdView brings it back.
										iLayout.setVisibility(View.GONE);
										iconCloseBtn.setVisibility(View.GONE);
									}
								}
							});
					    }
					    else
					    {
					    	// Failure paths report an error, show the icon the first time, reset
					    	// to READY and restart rotation, so the widget keeps rotating after a
					    	// failed request.
					    	onErrorTouchIconAd(3000, "HTTP ERROR: " + requestData);
					    	
					    	if(TorbebexTouchIconHelper.isFirst)
					    	{
					    		showTouchIcon();
								TorbebexTouchIconHelper.isFirst = false;
					    	}
					    	touchIconStatus = TouchIconStatus.READY;

							timer = null;
							iconImageRefresh();
					    }
				    }
				    else {
				    	updateHandler.post(new Runnable() {						
							public void run() {
								// Same recovery as the branches above, with the HTTP status code
								// in the message.
								onErrorTouchIconAd(3001, "HTTP ERROR: " + resCode);
								
								if(TorbebexTouchIconHelper.isFirst)
						    	{
						    		showTouchIcon();
									TorbebexTouchIconHelper.isFirst = false;
						    	}
								touchIconStatus = TouchIconStatus.READY;

								timer = null;
								iconImageRefresh();
							}
						});
				    }
				} catch (final Exception e) {
					updateHandler.post(new Runnable() {						
						public void run() {					
							onErrorTouchIconAd(3002, "HTTP ERROR: " + e.toString());
							if(TorbebexTouchIconHelper.isFirst)
					    	{
					    		showTouchIcon();
								TorbebexTouchIconHelper.isFirst = false;
					    	}
							touchIconStatus = TouchIconStatus.READY;
							
							timer = null;
							iconImageRefresh();
						}
					});
				}
			}
		}).start();		
	}	

	/**
	 * Fetches the category list once on first use; on success torbebexJsonParser runs on
	 * updateHandler's thread and starts loadAd. HTTP failures report 1000 (status code) or 1001
	 * (exception), and parsing failures 2000.
	 */
	private void loadAdInfo(){
		new Thread(new Runnable() {		
			public void run() {
				StringBuilder url = new StringBuilder("https://ad.adnetwork.example/adnicategory.do");
				url.append("?ii=").append(getInventoryId());
				url.append("&pi=").append(getPublisherId());
				url.append("&locale=").append(TorbebexUtils.getLanguage(hostActivity));
				if(adParams == null) adParams = TorbebexUtils.getParams(hostActivity);
				try {
					url.append("&googleadid=").append(String.valueOf(adParams.get("androidId")));
					url.append("&googlednt=").append(String.valueOf(adParams.get("limitTracking")));
				}catch(Exception e) {					
				}
				url.append("&os=android");
				url.append("&api=").append(TorbebexUtils.apiVersion);
				try {
					url.append("&os_version=").append(android.os.Build.VERSION.RELEASE);
					url.append("&device_model=").append(URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
				}catch(Exception e) {
				}
				url.append("&rand=").append(Math.random()*100000000d);
				url.append("&uid=").append(TorbebexUtils.nvl(userId, ""));
				url.append("&connect_type=").append(TorbebexUtils.getConntectType(hostActivity));
				url.append("&package_name=").append(String.valueOf(adParams.get("packageName")));
				url.append("&version_code=").append(String.valueOf(adParams.get("versionCode")));
				url.append("&version_name=").append(String.valueOf(adParams.get("versionName")));

				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestProperty("User-Agent", userAgent);
					final int resCode = conn.getResponseCode();
					if (resCode == HttpURLConnection.HTTP_OK) {
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) builder.append(line);
						reader.close();
						// The whole body is kept as one string with the line breaks dropped, which
						// JSON parsing tolerates.
						requestJson = builder.toString();
						if(requestJson != null){			
							isShow = true;
							updateHandler.post(new Runnable() {						
								public void run() {
									try{
										// Exceptions thrown while parsing are reported as 2000;
										// torbebexJsonParser itself catches JSON errors and keeps
										// the categories it has already added.
										torbebexJsonParser(requestJson);
									}catch (Exception e) {
										onErrorTouchIconAd(2000, "Parser Error: " + e.toString());
									}
								}
							});
						}
					}
					else {
						updateHandler.post(new Runnable() {						
							public void run() {
								// On category failures touchIconStatus is not touched and no ad
								// request follows.
								onErrorTouchIconAd(1000, "HTTP ERROR: " + resCode);
							}
						});
					}
				} catch (final Exception e) {
					final String errMsg = e.toString();
					updateHandler.post(new Runnable() {						
						public void run() {
							onErrorTouchIconAd(1001, "HTTP ERROR: " + errMsg);
						}
					});
				}
			}
		}).start();		
	}
	
	/**
	 * Builds the first ad layer: a 300x250dp WebView centered in a full-screen layer with no close
	 * button; fadeOutClose later closes it.
	 */
	private void makeAdView() {
		mLayout = new RelativeLayout(hostActivity);	
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				mLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}catch(Exception e) {
				
			}
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mWebView = createWebView(hostActivity);
		// 300x250 is in dp, so it becomes 600x500 pixels at density 2.0.
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(getDensityPixcel(300), getDensityPixcel(250));
		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		mLayout.addView(mWebView, webViewParams);
		// Kept INVISIBLE until one second after the page finishes loading, when the WebView client
		// reveals it.
		mLayout.setVisibility(View.INVISIBLE);
		mWebView.loadDataWithBaseURL(null,requestData, "text/html", "utf-8", null);
		// A full-screen layer is placed over the activity's content.
		hostActivity.addContentView(mLayout, params);
	}
	
	/**
	 * Builds later ad layers like makeAdView, plus a 25dp close button whose image is downloaded
	 * on its own thread; tapping it calls closeAdView.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void makeAdViewClose() {
		// Detaches the previous ad layer so repeated ads do not stack up over the activity.
		if(mLayout != null && mLayout.getParent() != null)
			((ViewGroup) mLayout.getParent()).removeView(mLayout);
		mLayout = new RelativeLayout(hostActivity);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				mLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}catch(Exception e) {
				
			}
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(params);
		mWebView = createWebView(hostActivity);
		// The id lets the close button's RelativeLayout rules refer to the WebView.
		mWebView.setId(1);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(getDensityPixcel(300), getDensityPixcel(250));
		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		mWebView.setLayoutParams(webViewParams);		
		mLayout.setVisibility(View.INVISIBLE);
		mWebView.loadDataWithBaseURL(null,requestData, "text/html", "utf-8", null);
		
		closeBtn = new ImageView(hostActivity);
		
		// Network access must stay off the main thread, so the image is fetched here and set on
		// the UI thread through updateHandler; a failed download leaves the button without an
		// image.
		Thread t = new Thread() { 
		    public void run() { 
		    	try { 		    			        	
		    		URL url = new URL("http://static.adnetwork.example/ti/close.png");
	    			HttpURLConnection conn= (HttpURLConnection)url.openConnection();         
		            conn.setDoInput(true); 
			        conn.connect();
			            
			        InputStream is = conn.getInputStream(); 
			        bitmap = BitmapFactory.decodeStream(is);
			        updateHandler.post(new Runnable() {
			        	public void run() {
			        		closeBtn.setImageBitmap(bitmap);
			        	}
			        });
		    	} catch (Exception ex) {}           
		    	
		    } 
		}; 
		
		t.start();
		
		RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(getDensityPixcel(25), getDensityPixcel(25));
		// Puts the button just above the WebView and right-aligned with it (ALIGN_END for
		// right-to-left layouts).
		closeBtnParams.addRule(RelativeLayout.ABOVE, mWebView.getId());
		closeBtnParams.addRule(RelativeLayout.ALIGN_RIGHT, mWebView.getId());
		closeBtnParams.addRule(RelativeLayout.ALIGN_END, mWebView.getId());
		closeBtn.setLayoutParams(closeBtnParams);
		closeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				closeAdView();	
			}
		});
		
		mLayout.addView(mWebView);
		mLayout.addView(closeBtn);
		
		hostActivity.addContentView(mLayout, params);
	}

	/**
	 * Each listener wrapper returns early when no listener is set.
	 */
	private void onClickTouchIconAd() {
		if(listener == null) return;
		if(listener != null) listener.onTouchIconAdClicked();
	}

	private void onCloseTouchIconAd(){
		if(listener == null) return;
		if(listener != null) listener.onTouchIconAdClosed();
	}

	private void onErrorTouchIconAd(int errorCode, String errorString) {
		if(listener == null) return;
		if(listener != null) listener.onTouchIconAdFailed(errorCode, errorString);		
	}

	private void onLoadTouchIconAd() {
		if(listener == null) return;
		// isLoad is set only when a listener is present, because of the early return above.
		isLoad = true;
		if(listener != null) listener.onTouchIconAdLoaded();
	}

	/**
	 * Asks for a software layer through reflection, which is needed for a transparent WebView to
	 * draw correctly on some devices; any reflection failure is ignored.
	 */
	private static void setLayer(WebView webView) {
		if(mWebView_SetLayerType != null && mWebView_LAYER_TYPE_SOFTWARE != null){
			try {
				// getInt is passed the class, which is ignored for a static field.
				mWebView_SetLayerType.invoke(webView, mWebView_LAYER_TYPE_SOFTWARE.getInt(WebView.class) , null);
			} catch (Exception e) {
				// Failed to work with webview layer. but no problems
			} 
		}
	}

	/**
	 * Consumes isShow and builds the ad layer on updateHandler: the first ad uses makeAdView and
	 * clears isFirst, later ads use makeAdViewClose. Build failures report 4000 and reset to
	 * READY.
	 */
	private void showAd() {
		if(isShow)  {
			isShow = false;
			updateHandler.post(new Runnable() {						
				public void run() {
					try {
						// This runs one post later than loadAd's own runnable, so loadAd has
						// already checked isFirst by the time it is cleared here.
						if(TorbebexTouchIconHelper.isFirst)
						{ 
							makeAdView();
							TorbebexTouchIconHelper.isFirst = false;
						}
						else 
						{
							makeAdViewClose();
						}
					}
					catch (Exception e) {
						onErrorTouchIconAd(4000, "ERROR: " + e.toString());
						touchIconStatus = TouchIconStatus.READY;
					}
				}
			});
		}
		else {
			updateHandler.post(new Runnable() {						
				public void run() {
					onErrorTouchIconAd(4001, "NOT READY");
				}
			});	
			
			// Without a fresh response, the status is reset right away, while the 4001 report is
			// posted.
			touchIconStatus = TouchIconStatus.READY;
		}
	}
	
	/**
	 * Rebuilds the icon layer from scratch: a 70dp WebView showing a random image of the current
	 * category, a 25dp close button, and a touch listener that both drags the icon and treats a
	 * short tap as a click.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void showIcon(){
		// icon view init
		if(iLayout != null && iLayout.getParent() != null)
			((ViewGroup) iLayout.getParent()).removeView(iLayout);
		// The icon layer is built on uiActivity, while sizes and display metrics come from
		// hostActivity; the constructor sets both to the same activity.
		iLayout = new RelativeLayout(uiActivity);		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				iLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}catch(Exception e) {			
			}
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		iLayout.setLayoutParams(params);
		
		iWebView = createIconWebView(uiActivity);
		iWebView.setId(1);

		// 70dp square, matching the 70px image in the HTML; at density 2.0 that is 140 pixels.
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(getDensityPixcel(70), getDensityPixcel(70));
		
		// Captures the display size in pixels for the margin math below and for the drag code.
		Display display = hostActivity.getWindowManager().getDefaultDisplay();
		Point outPoint = new Point();
		display.getSize(outPoint);

		dWidth = outPoint.x;
		dHeight = outPoint.y;
		
		// The icon is always bottom-aligned; the TOP options push it up with a bottom margin.
		if(getAlignOption() == AlignOption.LEFTTOP){	    	
			webViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// With dHeight 1280, (int)(1280*0.28125) is 360, so the bottom margin is 920 pixels.
			webViewParams.setMargins(wMargin, hMargin, 0, dHeight - (int)(dHeight*0.28125));
		}else if (getAlignOption() == AlignOption.RIGHTTOP) {
			webViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			webViewParams.setMargins(0, hMargin, wMargin, dHeight - (int)(dHeight*0.28125));
		}else if (getAlignOption() == AlignOption.LEFTBOTTOM) {
	    	webViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			webViewParams.setMargins(wMargin, 0, 0, hMargin);
		}else if (getAlignOption() == AlignOption.RIGHTBOTTOM) {
			webViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			webViewParams.setMargins(0, 0, wMargin, hMargin);
		}else {	    
			webViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The default branch uses fixed margins of 10 pixels and ignores wMargin and hMargin.
			webViewParams.setMargins(0, 10, 10, dHeight - (int)(dHeight*0.28125));
	    }	

		iWebView.setLayoutParams(webViewParams);
		
		// Stays INVISIBLE until the icon WebView's page-finished callback reveals it one second
		// later.
		iLayout.setVisibility(View.INVISIBLE);
		int iconCnt = TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.get(TorbebexTouchIconHelper.adsRolling % TorbebexTouchIconHelper.adsCnt).getIcon_imgs().size();
		
		Random rnd = new Random();
		TorbebexTouchIconHelper.randomIcon = iconCnt > 0 ? rnd.nextInt(iconCnt) : 0;
		String data = "<html><body style='margin:0; padding:0; text-align:center;'><img width='70px' height='70px' src=\"" + (iconCnt > 0 ? TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.get(TorbebexTouchIconHelper.adsRolling % TorbebexTouchIconHelper.adsCnt).getIcon_imgs().get(TorbebexTouchIconHelper.randomIcon) : "")+ "\" /></body></html>";
		
		iWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		
		// Fades the icon layer in over 2 seconds.
		AlphaAnimation welAnim = new AlphaAnimation(0f, 1f);
		welAnim.setDuration(2000);
		iLayout.startAnimation (welAnim);
	
		iconCloseBtn = new ImageView(uiActivity);

		Thread t = new Thread() { 
		    public void run() { 
		    	try { 		    			        	
		    		URL url = new URL("http://static.adnetwork.example/ti/close.png");
	    			HttpURLConnection conn= (HttpURLConnection)url.openConnection();         
		            conn.setDoInput(true); 
			        conn.connect();
			            
			        InputStream is = conn.getInputStream(); 
			        bitmap = BitmapFactory.decodeStream(is);
			        updateHandler.post(new Runnable() {
			        	public void run() {
			        		iconCloseBtn.setImageBitmap(bitmap);
			        	}
			        });
		    	} catch (Exception ex) {}           
		    	
		    } 
		}; 
		
		t.start();
		
		RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(getDensityPixcel(25), getDensityPixcel(25));
		closeBtnParams.addRule(RelativeLayout.ABOVE, iWebView.getId());
		closeBtnParams.addRule(RelativeLayout.ALIGN_RIGHT, iWebView.getId());
		closeBtnParams.addRule(RelativeLayout.ALIGN_END, iWebView.getId());
		iconCloseBtn.setLayoutParams(closeBtnParams);
		// Closing hides the icon and stops rotation; after 6 seconds showTouchIcon rebuilds it and
		// restarts rotation.
		iconCloseBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//TouchIcon hidden
				closeTouchIcon();

				//After 6 seconds shows
				updateHandler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						showTouchIcon();						
					}
				}, 6000);

			}
		});
		
		iLayout.addView(iWebView);
		iLayout.addView(iconCloseBtn);
		
		// Consumes every touch event, so the WebView gets no touches of its own and the icon
		// responds only to this listener.
		iWebView.setOnTouchListener(new View.OnTouchListener() {
			        @Override
		        public boolean onTouch(View view, MotionEvent event) {
				
			        // The largest x and y that keep the icon inside its parent layer; they are
			        // used to clamp on release.
			        int maxX = ((ViewGroup)view.getParent()).getWidth() - view.getWidth();
			        int maxY = ((ViewGroup)view.getParent()).getHeight() - view.getHeight();
			        // Records the start point, and hides the close button while the finger is
			        // down.
			        if(event.getAction() == MotionEvent.ACTION_DOWN)
			        {
				      clickChk = true;
				      startClicktime = System.currentTimeMillis();
				      oldXvalue = event.getRawX();
				      oldYvalue = event.getRawY();
				      oldviewXvalue = event.getX();
				      oldviewYvalue = event.getY();
				      iconCloseBtn.setVisibility(View.GONE);
				      return true;
			        }
			        else if (event.getAction() == MotionEvent.ACTION_MOVE) 
			        {
				      // Movement is measured as the sum of the absolute x and y offsets of the raw
				      // position.
				      float x = Math.abs(event.getRawX() - oldXvalue);
				      float y = Math.abs(event.getRawY() - oldYvalue);
		              
		              // Over 15px counts as a drag; for example 10px right and 8px down gives 18
		              // and turns the tap into a drag.
		              if(x + y > 15) {
						 clickChk = false;
						 
						 // Keeps the finger over the same point of the icon: raw x 300 with a
						 // touch at local x 20 puts the icon's left at 280.
						 view.setX((event.getRawX() - oldviewXvalue)) ;
			             // The vertical offset also subtracts the view height minus the close
			             // button height.
			             view.setY((event.getRawY() - (oldviewYvalue + view.getHeight() - iconCloseBtn.getHeight())));

				         return true;
					  }
		              clickChk = true;
    				  return true;
			        }
		
			        else if (event.getAction() == MotionEvent.ACTION_UP) 
			        {        	
		              // A release with no drag counts as a tap: rotation stops and loadTouchIcon
		              // requests an ad, since the icon is already showing.
		              if(clickChk){
			             // 이벤트 호출 
		            	isClick = true;	

		            	if(timer != null)
		            		timer.cancel();
			             
			             loadTouchIcon();
				      } 
					  // Corner cases first: an icon past two edges snaps into that corner; top
					  // corners use (int)(dHeight*0.0390625), which is 50 for dHeight 1280,
					  // instead of 0.
					  if(view.getX() > maxX && view.getY() > maxY){
					     view.setX(maxX);
					     view.setY(maxY);
				      }
				      else if (view.getX() < 0 && view.getY() > maxY){
					     view.setX(0);
					     view.setY(maxY);
				      }
				      else if(view.getX() > maxX && view.getY() < 0){
					     view.setX(maxX);
					     view.setY((int)(dHeight*0.0390625));
				      }
				      else if(view.getX() < 0 && view.getY() < 0){
					     view.setX(0);
					     view.setY((int)(dHeight*0.0390625));
				      }
				      else if (view.getX() < 0 || view.getX() > maxX) { //세로
					     // Past only the left or right edge, x snaps to that edge and y becomes
					     // the finger's vertical travel minus the view height.
					     if(view.getX() < 0) {
						    view.setX(0);
					     } else {
					        view.setX(maxX);
					     }
					     // The remaining branch handles icons past only the top or bottom edge,
					     // setting x from the horizontal travel since ACTION_DOWN.
					     view.setY((event.getRawY() - oldYvalue) - view.getHeight());
				      }
				      else if (view.getY() < 0 || view.getY() > maxY) { //가로
					     if(view.getY() < 0) {
					        view.setX((event.getRawX() - oldXvalue));
					        view.setY((int)(dHeight*0.0390625));
				         } else {
						    view.setX((event.getRawX() - oldXvalue));
					        view.setY(maxY);
				         }
				      }

				      // The close button follows the icon, offset right by (int)(dWidth*0.125) and
				      // up by (int)(dHeight*0.0390625); with 720x1280 that is 90 right and 50 up.
				      iconCloseBtn.setX(view.getX() + ((int)(dWidth*0.125)));
			          iconCloseBtn.setY(view.getY() - ((int)(dHeight*0.0390625)));

			          iconCloseBtn.setVisibility(View.VISIBLE);
				      return true;
			        }
			        else
			        {
				      return true;
			        }
		        }
		});

		uiActivity.addContentView(iLayout, params);
	}
	
	/**
	 * After 500ms, cancels any rotation Timer, rebuilds the icon with showIcon, marks it shown,
	 * and starts a new rotation Timer; exceptions are swallowed.
	 */
	private void showTouchIcon() {
		updateHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {			
					if	(timer != null)		
						timer.cancel();

					showIcon();
					
					isIconShow = true;
					iconImageRefresh();
				} catch (Exception e) {
					// The error text is built and then dropped, so failures here are silent.
					new StringBuilder("Error: ").append(e.toString());
				}				
				
			}
		}, 500);
		

	}
	
	/**
	 * Parses {"category":[{"code","name","icon_imgs":[...]}]} and appends a category record for
	 * each entry to the shared list; a JSON error ends the loop, keeping the entries already
	 * added.
	 */
	private void torbebexJsonParser(String json){		
		try {
			JSONObject jsonOBject = new JSONObject(json);	
			JSONArray categorys = jsonOBject.getJSONArray("category");
			
			for (int i = 0; i < categorys.length(); i++) {
				JSONObject category = categorys.getJSONObject(i);
				JSONArray icon_imgs = category.getJSONArray("icon_imgs");
				
				List<String> iconList = new ArrayList<String>();
				
				for(int j = 0; j < icon_imgs.length(); j++) {
					iconList.add(icon_imgs.get(j).toString());
				}

				// The list is shared and static, and only appended to here, so a second parse
				// would add the categories again.
				adInfo = new TorbebexTouchIconAdInfo();
				adInfo.setCode(category.getString("code"));
				adInfo.setName(category.getString("name"));
				adInfo.setIcon_imgs(iconList);

				TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.add(adInfo);
			}
		} catch (Exception e) {
		}

		// An empty list means no category and no ad request, so nothing is shown.
		if(TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.size() > 0){
			Random rnd = new Random();
			// adsCnt is the modulo base for adsRolling everywhere a category is picked, which is
			// why it is set before the first use below.
			TorbebexTouchIconHelper.adsCnt = TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.size(); //카테고리 카운팅

			int iconCnt = TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.get(TorbebexTouchIconHelper.adsRolling % TorbebexTouchIconHelper.adsCnt).getIcon_imgs().size();
			TorbebexTouchIconHelper.randomIcon = iconCnt > 0 ? rnd.nextInt(iconCnt) : 0;
			loadAd();
		}
	}
	
	/**
	 * Page-script bridge; its methods are called off the main thread, so they post their view work
	 * to a Handler.
	 */
	public class TouchIconAdAndroidBridge {
		/**
		 * Created while a WebView is being built, so it posts to that thread's looper.
		 */
		private final Handler handler = new Handler();  
		private final Activity iadActivity;

		public TouchIconAdAndroidBridge(Activity activity) {
			iadActivity = activity;
		}
		
		/**
		 * Lets the ad's HTML close the ad; the message argument is not used.
		 */
		@JavascriptInterface
		public void setClose(final String message) {
			handler.post(new Runnable() {
				public void run() {
					closeAdView();
				}
			});		
		}
		
		@JavascriptInterface 
		public void setError(final String message) {
			handler.post(new Runnable() {
				public void run() {
				
				}
			});		
		}
	}
	
	/**
	 * Hides and drops both layers, cancels rotation, and removes every pending Runnable on
	 * updateHandler, such as delayed reveals, the fade-out close and icon re-shows.
	 */
	public void destroy(){		
		if(mLayout != null){
			mLayout.setVisibility(View.GONE);
		}

		if(closeBtn != null){
			closeBtn.setVisibility(View.GONE);
		}

		mLayout = null;

		if(iLayout != null){
			iLayout.setVisibility(View.GONE);
		}

		if(iconCloseBtn != null){
			iconCloseBtn.setVisibility(View.GONE);
		}

		iLayout = null;

		if(timer != null){
			timer.cancel();
		}
		
		timer = null;
		// A null token removes all callbacks and messages on this handler, not just some of them.
		updateHandler.removeCallbacksAndMessages(null);
	}	
	
	public AlignOption getAlignOption() {
		return alignOption;
	}
	
	public String getInventoryId() {
		return inventoryId;
	}
	
	public String getPublisherId() {
		return publisherId;
	}
	public boolean isUseCache() {
		return useCache;
	}
	
	/**
	 * Public entry point: the first call fetches categories, which then chains into loadAd; later
	 * calls show the icon when it is not yet shown, and otherwise request an ad.
	 */
	public void loadTouchIcon() {
		if(TorbebexTouchIconHelper.isFirst)
		{
			loadAdInfo();
		}
		else
		{
			// isFirst is already known to be false here, so only isIconShow decides the branch.
			if(!TorbebexTouchIconHelper.isFirst && !isIconShow)
			{
				showTouchIcon();
			}
			else
			{
				loadAd();
			}
		}
	}

	/**
	 * Only pauses icon rotation; requests already in flight and pending handler posts keep
	 * running.
	 */
	public void pause() {
		isPause = true;
	}

	public void resume() {
		isPause = false;
	}

	public void setAlignOption(AlignOption alignOption) {
		this.alignOption = alignOption;
	}

	public void setInventoryId(String inventoryId) {
		this.inventoryId = inventoryId;
	}

	public void setListener(TorbebexTouchIconAdViewListener listener) {
		this.listener = listener;
	}

	/**
	 * left and top are applied by showIcon; for the bottom alignments top is used as the bottom
	 * margin.
	 */
	public void setMargins(int left, int top) {
		wMargin = left;
		hMargin = top;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}
	
	public void setUseCache(boolean use) {
		this.useCache = use;
	}

	/**
	 * Lifecycle of a single ad: READY, then LOADING in loadAd, then ACTIVE when the ad page
	 * finishes, then back to READY on close or failure.
	 */
	static enum TouchIconStatus { READY, LOADING, ACTIVE };
}
