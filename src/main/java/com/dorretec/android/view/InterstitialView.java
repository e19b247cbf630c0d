/*
 * Shows a full-screen ad activity whose content comes from Intent extras: mediatype 1 decodes an
 * image file into an ImageView, and 0 or 2 loads an HTML string into a WebView. onCreate builds a
 * root layout holding a dim layer and a content layout. In dialog mode it sizes the content layout
 * to the ad's aspect ratio. Load, error, click, chargeable and finish events go out as broadcast
 * intents. Impression and click tracking URLs are fired through NetworkTask requests. A page-load
 * timeout, a delayed close button and a logo positioned after layout share state through
 * Handler-posted Runnables on the main thread.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.dorretec.android.core.AdManager;
import com.dorretec.android.ad.ServerUrls;
import com.a.a.CallThrottle;
import com.a.a.MiscUtils;
import com.ads.util.DisplayUtils;
import com.ads.image.BitmapLoader;
import com.ads.net.NetworkTask;
import com.ads.net.model.NtAdData;
import com.ads.net.request.Request;
import com.ads.net.request.RequestCallback;
import com.ads.net.request.SimpleMessageRequest;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

public class InterstitialView extends Activity{
	/**
	 * Static, so it is shared by every instance; it holds the i_request_key of the last SSP click
	 * that succeeded, and sendSspClick uses it to skip a click whose key matches.
	 */
	private static String requestKey = "";
	
	/**
	 * Pixel size of the display, read in onCreate after setContentView and used only for
	 * dialog-mode sizing.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Only the most recently started tracking request; each sendRequest or sendSspClick call
	 * replaces it, so onDestroy can cancel only that one.
	 */
	private NetworkTask requestTask;

	//root lay
	private RelativeLayout rootLayout;
	RelativeLayout dimLayout;
	RelativeLayout contentLayout;

	//close the advertising
	ImageView closeImage;

	//logo
	ImageView logoImage;

	//banner
	private ImageView bannerImage;

	//Web
	WebView webView;
	
	private BitmapLoader imageLoader;

	//banner url
	String landingUrl;

	//html or image file path
	String viewInfo = "";

	//bitmap
	Bitmap bitmap = null;

	//type
	private int mediaType = 0;

	/**
	 * Ad dimensions from the Intent; only their ratio matters, and when either is 0 the dialog
	 * sizing keeps the full-screen default.
	 */
	private int adWidth;
	private int adHeight;
	private String bgColor = "#000000";

	//click?
	boolean clicked = false;

	//If the response time is 3 seconds or more, the page load fail
	int responseTime = 3000;
	/**
	 * Close and logo positions take 1 to 8 (corners, centres of the top and bottom edges, left and
	 * right middles); any other value falls to the right-top default.
	 */
	int closePosition = 3;
	int logoPosition = 1;
	
	/**
	 * 1 (the default) darkens the dim layer and sizes the content to the ad; any other value
	 * leaves the content layout without dialog sizing.
	 */
	private int isDialog=1;
	
	private String sspimp;
	private String dspimp;
	private String dspclick;
	private String sspclick;
	/**
	 * When this equals NtAdData.ClickFlag.ENABLED, sendSspClick sends nothing.
	 */
	private String chksspclick;
	String product_attr;

	/**
	 * Listener with no overrides, attached to every NetworkTask this activity starts.
	 */
	private NetworkTask.ResultListener requestListener = new NetworkTask.ResultListener() {};

	// render
	@Override
	protected void onCreate(Bundle savedInstanceState) {     	
		Intent intent = getIntent(); 		
		// Drops any pending page-load timeout before a new load is set up.
		cancelTimeout();
			
		isDialog = intent.getIntExtra("isdialog", 1);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Transparent window background, so with the dim layer the screen behind shows through
		// around a dialog-sized ad.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		mediaType = intent.getIntExtra("mediatype", 0);
		responseTime = intent.getIntExtra("response_time", 3000);
		viewInfo = intent.getStringExtra("viewinfo");
		adWidth = intent.getIntExtra("width", 0);
		adHeight = intent.getIntExtra("height", 0);
		closePosition = intent.getIntExtra("closePostion", 3);
		
		imageLoader = new BitmapLoader();

		// Resetting the shared key means the first SSP click of this ad is never treated as
		// already sent.
		requestKey = "";
	
		if(intent.getStringExtra("sspimp")!=null)sspimp = intent.getStringExtra("sspimp");
		if(intent.getStringExtra("dspimp")!=null)dspimp = intent.getStringExtra("dspimp");
		if(intent.getStringExtra("landingurl")!=null)landingUrl = intent.getStringExtra("landingurl");
		if(intent.getStringExtra("dspclick")!=null)dspclick = intent.getStringExtra("dspclick");
		if(intent.getStringExtra("sspclick")!=null)sspclick = intent.getStringExtra("sspclick");
		if(intent.getStringExtra("chksspclick")!=null)chksspclick = intent.getStringExtra("chksspclick");
		if(intent.getStringExtra("product_attr")!=null)product_attr = intent.getStringExtra("product_attr");
		if(intent.getStringExtra("bgcolor")!=null)bgColor = intent.getStringExtra("bgcolor");
		
		if(intent.getStringExtra("logoposition")!=null){
			String logopositon = intent.getStringExtra("logoposition");
			// A blank logoposition extra keeps the default of 1 (left top).
			if(logopositon.trim().length()>0)logoPosition = Integer.valueOf(logopositon);
		}
	
		// requestWindowFeature and the window background are set before super.onCreate and before
		// any content view, because a window feature must be requested before content is added.
		super.onCreate(savedInstanceState);

		rootLayout = new RelativeLayout(InterstitialView.this);		
		RelativeLayout.LayoutParams rootMainParam = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, 
			LayoutParams.MATCH_PARENT
		);
		rootLayout.setLayoutParams(rootMainParam);
		
		dimLayout = new RelativeLayout(InterstitialView.this);		
		RelativeLayout.LayoutParams dimMainParam = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, 
			LayoutParams.MATCH_PARENT
		);
		dimLayout.setLayoutParams(dimMainParam);
		dimLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// The dim colour is applied only in dialog mode, but the layer itself stays GONE until
		// onPageFinished shows it, so the image branch never shows it.
		if(isDialog==1){
            if(dimLayout!=null){
                try{
                    final String darkness ="#88000000";
                    if(darkness!=null&&darkness.length()>0&&darkness.trim().length()>0){
                        new StringBuilder("bgcolor : ").append(bgColor);
                        dimLayout.setBackgroundColor(Color.parseColor(MiscUtils.normalizeColor(darkness.trim())));
                    }else{
                        dimLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }catch(Exception e){
                	
                }
            }
        }
		rootLayout.addView(dimLayout);
		
		contentLayout = new RelativeLayout(InterstitialView.this);
		rootLayout.addView(contentLayout);
		// Hidden until the HTML page has fully loaded.
		dimLayout.setVisibility(View.GONE);
		
		// Any mediatype other than 0, 1 or 2 matches no case, so the content layout stays empty
		// and only the dialog sizing below runs.
		switch(mediaType){
			case 1: 
				
				int bannerImageSize = LayoutParams.MATCH_PARENT;
				RelativeLayout.LayoutParams bannerParams =
					new RelativeLayout.LayoutParams(bannerImageSize, bannerImageSize);
				
				//banner
				bannerImage = new ImageView(getApplicationContext());
				// FIT_XY stretches the decoded bitmap to fill the content layout, so the dialog
				// sizing below fixes its aspect.
				bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
				bannerImage.setBackgroundColor(Color.TRANSPARENT);
				bannerImage.setLayoutParams(bannerParams);
				contentLayout.addView(bannerImage);

				//logo
				if(contentLayout != null){

					logoImage = new ImageView(getApplicationContext());

					//Set bitmap logo and logo layout
					imageLoader.loadLogo(BitmapLoader.ImageBaseUrls.interBaseUrl, new Handler(){
						@Override
						public void dispatchMessage(Message msg) {
							Bitmap bitmap = (Bitmap)msg.obj;
							final ImageView logoView = logoImage;		
							BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);

							if(logoView != null){
								// Kept hidden until onGlobalLayout has computed its position, so
								// it never shows in the wrong place.
								logoImage.setVisibility(View.GONE);
								logoView.setImageDrawable(bmpDrawable);

								ViewTreeObserver vto = logoView.getViewTreeObserver();
								vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){						
									@Override
									public void onGlobalLayout() {
										ViewTreeObserver obs = logoView.getViewTreeObserver();
										int sdk = Build.VERSION.SDK_INT;
										if(sdk>=Build.VERSION_CODES.JELLY_BEAN){
											// The listener removes itself at once so the position
											// is computed only on the first layout pass;
											// JELLY_BEAN is where removeOnGlobalLayoutListener
											// first appears.
											obs.removeOnGlobalLayoutListener(this);
										}else{
											obs.removeGlobalOnLayoutListener(this);
										}
										
										// The logo is a fixed 20 dp square, converted to pixels
										// for the current density.
										final int width = DisplayUtils.scaleToDensity(InterstitialView.this.getApplicationContext(), 20);
										final int height = DisplayUtils.scaleToDensity(InterstitialView.this.getApplicationContext(), 20);
										
										int centerWidth = contentLayout.getWidth()/2;
										int centerHeight = contentLayout.getHeight()/2;
										
										int margin = 25;
										final int left;
										final int top;
										final int right;
										int rule1;
										int rule2;
										
										// Example: a 40-pixel logo in a 1000x800 content layout
										// gives bottomY = 800-40-25 = 735, centerX = 500-20 = 480
										// and centerY = 400-20 = 380.
										int bottomY = contentLayout.getHeight() - height - margin;
										int centerX = centerWidth - width/2;
										int centerY = centerHeight - height/2; 
										
										switch (logoPosition) {

											case 1: // LEFTTOP
												rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
												rule2 = RelativeLayout.ALIGN_TOP;

												left = margin;
												top = margin;
												right = 0;
												break;

											case 2: // CENTERTOP
												rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
												rule2 = RelativeLayout.ALIGN_TOP;

												left = centerX;
												top = margin;
												right = 0;
												break;

											case 3: // RIGHTTOP
												rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
												rule2 = RelativeLayout.ALIGN_TOP;

												left = 0;
												top = margin;
												right = margin;
												break;

											case 4: // LEFTMIDDLE
												rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
												rule2 = RelativeLayout.ALIGN_TOP;

												left = margin;
												top = centerY;
												right = 0;
												break;

											case 5: // RIGHTMIDDLE
												rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
												rule2 = RelativeLayout.ALIGN_TOP;

												left = 0;
												top = centerY;
												right = margin;
												break;

											case 6: // LEFTBOTTOM
												rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
												rule2 = RelativeLayout.ALIGN_BOTTOM;

												left = margin;
												top = bottomY;
												right = 0;
												break;

											case 7: // CENTERBOTTOM
												rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
												rule2 = RelativeLayout.ALIGN_BOTTOM;

												left = centerX;
												top = bottomY;
												right = 0;
												break;

											case 8: // RIGHTBOTTOM
												rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
												rule2 = RelativeLayout.ALIGN_BOTTOM;

												left = 0;
												top = bottomY;
												right = margin;
												break;

											default:// RIGHTTOP
												rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
												rule2 = RelativeLayout.ALIGN_TOP;

												left = 0;
												top = margin;
												right = margin;
												break;
										}              

										// Left, top and right become margins; the bottom margin is
										// always 0, so bottom placement rests on the top margin
										// bottomY.
										RelativeLayout.LayoutParams layoutParams = sizedParams(rule1, rule2, left, top, right, width, height);
										logoImage.setLayoutParams(layoutParams);
										logoImage.setVisibility(View.VISIBLE);
									}
								});

								contentLayout.addView(logoView);
							}

							// OPT Logo Link
							logoImage.setOnClickListener(new OnClickListener() {		        	
								@Override
								public void onClick(View v) {
									// The logo tap starts an ACTION_VIEW Intent for the URL from
									// ServerUrls.getOptBridgeUrl; FLAG_ACTIVITY_NEW_TASK is added,
									// and unlike the ad clicks it does not finish this activity.
									CallThrottle.runThrottled(new Callable<Boolean>() {
										@Override
				                        public Boolean call() {
											new Thread(new Runnable() {
												@Override
												public void run() {
													Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrls.getOptBridgeUrl(getApplicationContext())));
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(intent);
												}
											}).start();												
											return true;
				                        }
				                    });
								}
							});	
							super.dispatchMessage(msg);
						}						
					});
				}

				// Decodes the file named by viewInfo off the main thread; impHandler runs only
				// when decoding gives a bitmap, so a missing or undecodable file sends no
				// impression and shows no banner.
				new Thread(new Runnable() {
					@Override 				
					public void run(){
						try {
							 FileInputStream fin = new FileInputStream(viewInfo);
							 bitmap = BitmapFactory.decodeStream(fin);
							 if(bitmap != null){
								 impHandler.sendEmptyMessage(0);					 							
							 }
						fin.close();
						}catch (Exception e){
							e.printStackTrace();
						}					
					}										
				}).start();		
				
				// For images the close button goes on the root layout straight away; the web
				// branch adds it to the content layout only after the page finishes.
				loadCloseImage(rootLayout);
				break;		
			case 0:
			case 2:
				// WebView				
				int webViewSize = LayoutParams.MATCH_PARENT;				
				RelativeLayout.LayoutParams webParams =
					new RelativeLayout.LayoutParams(webViewSize, webViewSize);
				
				webView = new WebView(getApplicationContext()); 
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setLayoutParams(webParams);
								
				contentLayout.addView(webView);	
				
				// An empty or missing HTML string closes the activity at once.
				if(viewInfo!=null&&viewInfo.length()>0){
					final String info = viewInfo;
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setVerticalScrollbarOverlay(true);
					webView.getSettings().setGeolocationEnabled(true);
					webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	     	   		webView.getSettings().setLoadsImagesAutomatically(true);
	     	   		// Pages may run JavaScript, open windows and request geolocation; caching is
	     	   		// off, so each showing loads every resource again.
	     	   		webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
	     	   		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

					webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					webView.getSettings().setRenderPriority(RenderPriority.HIGH);
					
					// Hardware layering from KitKat on, software layering below it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
						webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					} else {
						webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
						
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public void onLoadResource(WebView view, String url) {
							super.onLoadResource(view, url);
							// Each resource loaded while progress is under 100 adds seven
							// asterisks to pageLog, which the progress text is built from.
							int ProgressCnt = view.getProgress();
							new StringBuilder("\u2605 ").append(pageLog).append(view.getProgress()).append("( % )");
							if (ProgressCnt < 100) {
								pageLog = pageLog + "*******";
							}
						}
						
			            @Override
			            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			            	// Returning true below stops the WebView from navigating itself: every
			            	// link tap fires the SSP click, broadcasts ADCLICK unless the URL
			            	// contains "opt_bridge", then hands the URL to another activity.
			            	CallThrottle.runThrottled(new Callable<Boolean>() {
			            		@Override
								public Boolean call() {
							    	clicked = true;
							    	
							    	sendSspClick();   	
							    	
							    	if(!url.contains("opt_bridge")){
							    		Intent intent_adclick = new Intent("com.dorretec.android.action.ADCLICK");
										sendBroadcast(intent_adclick);
							    	}
						    		
									new Thread(new Runnable() {
										@Override
										public void run() {
											try{	
												new StringBuilder("shouldOverrideUrlLoading : url : ").append(url);
										    	// URLs with the listed schemes become ACTION_VIEW
										    	// Intents; intent: URLs are parsed with
										    	// URI_INTENT_SCHEME so their extras and package
										    	// survive.
										    	if (url.startsWith("intent:") || url.startsWith("kakaolink:") || url.startsWith("market:")) {	
										    		Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										    		if (url.startsWith("intent:")) {
										    			// As in a browser, an intent link names its target but no component.
										    			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
										    			intent.setComponent(null);
										    			intent.setSelector(null);
										    		}
											    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											    	startActivity(intent);									    
										    	} else {
													final Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											    	startActivity(it);
										    	}
										    	// The activity finishes only after startActivity
										    	// returns; if it throws, clicked is reset and the ad
										    	// stays open.
										    	finish();	
											} catch (final Exception e){
												clicked = false;
												e.printStackTrace();
										    }													
										}
									}).start();	
			            		return true;
			            	}
			        	});
			            return true;
			        }					
						
						@Override
						public void onPageFinished(WebView view, String url) {
							if(webView!=null){
								// With no network, pageLoading stays true, so the pending timeout
								// will close the ad with error -900.
								if(!MiscUtils.isNetworkAvailable(InterstitialView.this)){
									pageLoading = true;
								}else if(webView.getProgress() >= 100){
									pageLoading = false;
									// Only a full load (progress at least 100) shows the close
									// button and dim layer and broadcasts ADERROR with type 0 and
									// CHARGEABLE; a finish event below 100 does nothing.
									loadCloseImage(contentLayout);
									
									//Set the visibility
									dimLayout.setVisibility(View.VISIBLE);
									sendAdError(0);
									sendChargeableBroadcast();			
								}
							}
							super.onPageFinished(view, url);
						}	
						
						@Override
					    public void onReceivedError(WebView view, int errorCode,
					    		String description, String failingUrl) {
					        super.onReceivedError(view, errorCode, description, failingUrl);
					    }								
					
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							// Each page start arms a new timeout of responseTime milliseconds
							// (3000 by default); if pageLoading is still true when it fires,
							// ADERROR -900 is broadcast and the activity finishes.
							timeoutRunnable = new Runnable() {
		                        public void run() {
		                        	if(product_attr != null){
		                        		// When product_attr is "4", the timeout never finishes the
		                        		// activity, however long the page takes.
		                        		if(product_attr.equals("4")){
		                        			new StringBuilder("product_attr('FRONT MOVIE' doesn't use 'TIMEOUT'!) : ").append(product_attr);
		                        		} else if(pageLoading){
		                        			sendAdError(-900);
		                        			finish();
		                        		}
		                        	} else{
		                        		if(pageLoading){
		                        			sendAdError(-900);
		                        			finish();
		                        		}                        		
		                        	}
		                        	cancelTimeout();
		                        }
		                    };
		                    pageLoading = true;
		                    timeoutHandler.postDelayed(timeoutRunnable, responseTime);    

							super.onPageStarted(view, url, favicon);
						}							
					});
					
					//Send the imp
					if(sspimp!=null&&!"".equals(sspimp)){	
						Message msg = new Message();
						msg.obj = "Ssp_imp";
						sendRequest(sspimp, msg);
					}

			        webView.setWebChromeClient(new InterstitialChromeClient());

					// The load is posted 100 ms later on a Handler on the main thread; the HTML is
					// Base64-encoded from UTF-8 so loadData treats characters such as '#' and '%'
					// as content and not URL syntax.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							try {
								byte[] binaryData = info.getBytes("UTF-8");
								String base64Data = Base64.encodeToString(binaryData, Base64.DEFAULT);
								
								webView.getSettings().getUserAgentString();
								new StringBuilder("myWebView : ").append(info);
								webView.loadData(base64Data, "text/html; charset=utf-8", "base64");
							} catch (Exception err) {
								err.getMessage();	
								// Any failure while encoding or loading closes the ad.
								finish();	
							}
						}
					},100);
				}else{
					finish();	
				}
				break;
		}
		
	
		setContentView(rootLayout);
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		// Only dialog mode sizes the content box; otherwise the layout is left as built above.
		if(isDialog != 1){
			return;
		}
		
		int baseW = 160;
		int baseH = 240;
		
		int imgW = adWidth;
		int imgH = adHeight;
		
		float rateW = 0;
		float rateH = 0;
		
		float realW = 0;
		float realH = 0;
		
		// Default: content centred at full screen size, used when either ad dimension is not
		// positive.
		RelativeLayout.LayoutParams contentParams
			= centerParams(screenWidth, screenHeight);
		
		if(screenWidth<screenHeight){ //portrait
			if(imgW>0&&imgH>0){
				// Portrait fixes the width from AdManager.largestMultiple(160, screenWidth) and
				// derives the height; e.g. if it returns 960 for a 320x480 ad, realH =
				// round(960/320*480) = 1440.
				rateW = AdManager.largestMultiple(baseW, screenWidth);
				realW = rateW;
				realH = Math.round(realW/imgW*imgH);
				
				contentParams = centerParams(Math.round(realW), Math.round(realH));
			}
		}else{ //landscape
			if(imgW>0&&imgH>0){
				// Landscape fixes the height from AdManager.largestMultiple(240, screenHeight) and
				// derives the width the same way; realH is a float, so realH/imgH keeps its
				// fraction.
				rateH = AdManager.largestMultiple(baseH, screenHeight);
				realH = rateH;
				realW = Math.round(realH/imgH*imgW);
				
				contentParams = centerParams(Math.round(realW), Math.round(realH));
			}
		}
		new StringBuilder("realW : ").append(DisplayUtils.pxToDp(getApplicationContext(), realW));
		new StringBuilder("realH : ").append(DisplayUtils.pxToDp(getApplicationContext(), realH));
		contentLayout.setLayoutParams(contentParams);
	}
	
	// CLOSE
	@SuppressLint("HandlerLeak")
	private void loadCloseImage(final RelativeLayout root){
		// A show Runnable still pending from an earlier call is cancelled so it cannot reveal a
		// stale close view.
		if(showCloseRunnable != null){
			showCloseHandler.removeCallbacks(showCloseRunnable);
			showCloseRunnable = null;
		}
				
		if(root != null){
			closeImage = new ImageView(this);
			// INVISIBLE, not GONE, so the view is still measured in layout and getMeasuredWidth
			// below gives its real size.
			closeImage.setVisibility(View.INVISIBLE);
		
			// Receives the close bitmap as msg.obj, sets it, positions the view once laid out, and
			// wires the tap to broadcast FINISH with value 0 and finish.
			Handler closeHandler = new Handler(){
				@Override
				public void dispatchMessage(Message msg) {
					Bitmap bitmap = (Bitmap)msg.obj;
					final ImageView closeView = closeImage;
					BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
					
					if(closeView != null){
						closeView.setImageDrawable(bmpDrawable);
						ViewTreeObserver vto = closeView.getViewTreeObserver();
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){							
							@Override
							public void onGlobalLayout() {
								ViewTreeObserver obs = closeView.getViewTreeObserver();
								int sdk = android.os.Build.VERSION.SDK_INT;
								if(sdk>=android.os.Build.VERSION_CODES.JELLY_BEAN){
									obs.removeOnGlobalLayoutListener(this);
								}else{
									obs.removeGlobalOnLayoutListener(this);
								}
									
								// Unlike the logo, the close button keeps its measured bitmap size
								// and uses a 30-pixel margin, measured against the layout passed
								// in as root.
								final int width = closeView.getMeasuredWidth();
								final int height = closeView.getMeasuredHeight();
									
								int centerWidth = root.getWidth()/2;
								int centerHeight = root.getHeight()/2;
								int margin = 30;
									
								final int left;
								final int top;
								final int right;
									
								int rule1;
								int rule2;
									
								int bottomY = root.getHeight() - height - margin;
								int centerX = centerWidth - width/2;
								int centerY = centerHeight - height/2;     
								
								switch(closePosition){
								// LEFTTOP
								case 1:
									rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
									rule2 = RelativeLayout.ALIGN_TOP;
										
									left = margin;
									top = margin;
									right = 0;
									break;
								// CENTERTOP
								case 2:
									rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
									rule2 = RelativeLayout.ALIGN_TOP;
										
									left = centerX;
									top = margin;
									right = 0;
									break;
								// RIGHTTOP
								case 3:
									rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
									rule2 = RelativeLayout.ALIGN_TOP;
										
									left = 0;
									top = margin;
									right = margin;
									break;
								// LEFTMIDDLE
								case 4:
									rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
									rule2 = RelativeLayout.ALIGN_TOP;
										
									left = margin;
									top = centerY;
									right = 0;
									break;
								// RIGHTMIDDLE
								case 5:
									rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
									rule2 = RelativeLayout.ALIGN_TOP;
										
									left = 0;
									top = centerY;
									right = margin;
									break;
								// LEFTBOTTOM
								case 6:
									rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
									rule2 = RelativeLayout.ALIGN_BOTTOM;
										
									left = margin;
									top = bottomY;
									right = 0;
									break;
								// CENTERBOTTOM
								case 7:
									rule1 = RelativeLayout.ALIGN_PARENT_LEFT;
									rule2 = RelativeLayout.ALIGN_BOTTOM;
										
									left = centerX;
									top = bottomY;
									right = 0;
									break;
								// RIGHTBOTTOM
								case 8:
									rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
									rule2 = RelativeLayout.ALIGN_BOTTOM;
										
									left = 0;
									top = bottomY;
									right = margin;
									break;
								default://RIGHTTOP
									rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
									rule2 = RelativeLayout.ALIGN_TOP;
										
									left = 0;
									top = margin;
									right = margin;
									break;
								}
									
								RelativeLayout.LayoutParams layoutParams = marginParams(rule1, rule2, left, top, right);
								closeImage.setLayoutParams(layoutParams);
									
								// The close button is shown 10 ms after positioning, so it appears
								// only with its final layout params.
								showCloseRunnable = new Runnable() {
									@Override
									public void run() {
										closeImage.setVisibility(View.VISIBLE);
										if(showCloseRunnable != null){
											showCloseHandler.removeCallbacks(showCloseRunnable);
											showCloseRunnable = null;
										}									
									}
								};
								showCloseHandler.postDelayed(showCloseRunnable, 10);
							}
						});
						root.addView(closeView);
					}
						
					// CLOSE Link
					closeImage.setOnClickListener(new OnClickListener() {		        	
						@Override
						public void onClick(View v) {	
							sendFinishBroadcast();
							finish();					
						}
					});	
				
					super.dispatchMessage(msg);
				}					
			};
			// the close bitmap is loaded on a worker thread only while the loader holds none
			if(imageLoader.closeBitmap == null){
				imageLoader.loadCloseImage(this, closeHandler);
			}
		}		
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		
		// The close bitmap is recycled and its drawable callback cleared when the activity goes
		// away.
		if(closeImage != null){
			Drawable d = closeImage.getDrawable();
		    if (d != null){          
                if (d instanceof BitmapDrawable)
				{
					BitmapDrawable bd = (BitmapDrawable) d;
					Bitmap b = bd.getBitmap(); 
					
					if (b != null){
						b.recycle();
					}
				}				
		      	d.setCallback(null);
		    }
			
			closeImage.setBackgroundDrawable(null);
		}
		
		// Prevents the pending show Runnable from touching closeImage after destroy.
		if(showCloseRunnable != null){
			showCloseHandler.removeCallbacks(showCloseRunnable);
			showCloseRunnable = null;
		}
		
		if(webView != null){
			webView.clearCache(true);
		}
		
		// After a click, the latest tracking request is left to run, so click tracking can still
		// reach the server after the ad closes.
		if(!clicked && requestTask!=null){
			requestTask.cancel(true);
		}
		
		clicked = false;
		cancelTimeout();	
		 
		//Send the finish
		Intent intent_adfinish = new Intent("com.dorretec.android.action.FINISH");
		intent_adfinish.putExtra("adfinish_value", 1);
		sendBroadcast(intent_adfinish);
	}
	
	@Override
	protected void onPause() {
		// The WebView is paused and resumed here only below API 23.
		if (Build.VERSION.SDK_INT < 23 ) {
			if(webView != null){
		    	webView.onPause();		    	
			}
		}
		overridePendingTransition(0, 0);
		super.onPause();			
	}
	
	@Override
	protected void onResume() {
		// Coming back to the ad clears the click state, so onDestroy will again cancel an
		// outstanding request unless a new click happens.
		clicked = false;

		if (Build.VERSION.SDK_INT < 23 ) {
			if(webView != null){
		    	webView.onResume();
			}
		}
		overridePendingTransition(0, 0);
		super.onResume();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	Runnable showCloseRunnable = null;
	/**
	 * Created with the main looper when the activity is constructed, so its Runnables run on the
	 * UI thread.
	 */
	Handler showCloseHandler = new Handler();
	
	@SuppressLint("HandlerLeak")
	Handler impHandler = new Handler(){
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void dispatchMessage(Message msg) { 	
        	// One Message object carries both labels in turn, so each sendRequest reads the label
        	// current at its call.
        	Message impMsg = new Message();
        	if(sspimp!=null&&!"".equals(sspimp)){	
    			impMsg.obj = "Ssp_imp";
    			sendRequest(sspimp, impMsg);
    		}
    		if(dspimp!=null&&!"".equals(dspimp)){
    			impMsg.obj = "Dsp_imp";
    			sendRequest(dspimp, impMsg);
    		}

    		// Showing the decoded bitmap counts as success for image ads: ADERROR with type 0 and
    		// CHARGEABLE are broadcast here.
    		bannerImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    		sendAdError(0);	
    		sendChargeableBroadcast();
            bannerImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A banner tap always broadcasts ADCLICK and finishes; SSP and DSP clicks fire
					// and the landing page opens only when a landing URL is present.
					CallThrottle.runThrottled(new Callable<Boolean>() {
	            		@Override
	            		public Boolean call() {			    	
			            	//Send the click		            	
			            	clicked = true;												
							//ADCLICK
							Intent intent_adclick = new Intent("com.dorretec.android.action.ADCLICK");
							sendBroadcast(intent_adclick);
							
							if (landingUrl!=null && !"".equals(landingUrl)){ 	
								clicked = true;
								sendSspClick();
								
								if (dspclick!=null && !"".equals(dspclick)){	
									Message clickMsg = new Message();
									clickMsg.obj = "Dsp_click";
									sendRequest(dspclick, clickMsg);
								}
								new Thread(new Runnable() {
							        @Override
							        public void run() {
							            try {
							            	final Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(it);
										} catch (final Exception e){
											clicked = false;
											e.printStackTrace();
							            }
							        }
								}).start();
							}
							finish();
							return true;
	            		}
					});
				}
			});	
	    }
	};   	
	
	/**
	 * True from each page start until a full load; the timeout Runnable reads it to decide whether
	 * to give up.
	 */
	boolean pageLoading = true;
	Runnable timeoutRunnable;
	Handler timeoutHandler = new Handler();
	String pageLog = "";
	
	/**
	 * msg.obj must be a String or null, as it is cast to one for the label; a new NetworkTask is
	 * made per call and replaces requestTask.
	 */
	public final void sendRequest(String apiUrl, Message msg) {
		final String url = apiUrl;

		final String label = (String) msg.obj;	
		new StringBuilder("sendapi -->").append(label).append(" : request");

		requestTask = new NetworkTask(InterstitialView.this, new Handler(), false);
		requestTask.listener = requestListener;

		Request request = new SimpleMessageRequest(InterstitialView.this, url, msg);
		request.listener = new RequestCallback() {
			@Override
			public void onComplete(Context context, Request.Status resultCode, Request request, Message msg) {
				if (resultCode == Request.Status.NETWORK_SUCCESS) {
					new StringBuilder("sendapi -->").append(label).append(" : success");
				} else {
					new StringBuilder("sendapi -->").append(label).append(" : fail");
				}				
			}
			
			@Override
			public void cancel() {
				new StringBuilder("sendapi -->").append(label).append(" : onInternetNotSupport");
			}
		};
		requestTask.execute(request);
	}

	/**
	 * Sends the SSP click at most once per i_request_key across instances; requestKey is updated
	 * only when the request succeeds, so a failed send lets the next click try again.
	 */
	final void sendSspClick() {
		if(sspclick!=null&&!"".equals(sspclick)){		
			if(!NtAdData.ClickFlag.ENABLED.equals(chksspclick)){			
				final String url = sspclick;
				final String key = Uri.parse(sspclick).getQueryParameter("i_request_key");
				new StringBuilder("SAVEREQUESTKEY -->").append(requestKey).append(" : request");
				new StringBuilder("request_key -->").append(key).append(" : request");
				new StringBuilder("sendapi -->").append(sspclick).append(" : request");

				// A key equal to the one stored after a successful send means this click was
				// already counted, so nothing is sent.
				if(!requestKey.equals(key)){
					requestTask = new NetworkTask(InterstitialView.this, new Handler(), false);
					requestTask.listener = requestListener;
					
					Request request = new SimpleMessageRequest(InterstitialView.this, url, null);
					request.listener = new RequestCallback() {
						@Override
						public void onComplete(Context context, Request.Status resultCode, Request req, Message msg) {
							if (resultCode == Request.Status.NETWORK_SUCCESS) {
								new StringBuilder("sendapi -->").append(sspclick).append(" : success");
								requestKey = key;
							} else {
								new StringBuilder("sendapi -->").append(sspclick).append(" : fail");
							}
						}
						
						@Override
						public void cancel() {
							new StringBuilder("sendapi -->").append(sspclick).append(" : onInternetNotSupport");
						}
					};
					requestTask.execute(request);
				}
				else{				
					new StringBuilder("sendapi -->").append(sspclick).append(" : 이미 보냈음 안보냄");
				}	
			}
		}
	}
	
	/**
	 * Removes the posted timeout and forgets it; onCreate and the timeout's own run call it, and
	 * so does onDestroy.
	 */
	public final void cancelTimeout(){
	    if(timeoutRunnable != null){
	    	timeoutHandler.removeCallbacks(timeoutRunnable);
	    	timeoutRunnable = null;
	    }
	}
	
	/**
	 * 0 reports a shown ad; the web timeout reports -900.
	 */
	private void sendAdError(int nError) {
		Intent intent_aderror = new Intent("com.dorretec.android.action.ADERROR");
		intent_aderror.putExtra("aderror_type", nError);
		sendBroadcast(intent_aderror);
	}
	
	private void sendFinishBroadcast() {		
		Intent intent = new Intent("com.dorretec.android.action.FINISH");
		intent.putExtra("adfinish_value", 0);
		sendBroadcast(intent);
	}

	@Override
	public void onBackPressed() {			 
		// Back first walks the WebView history; only with none left does it broadcast FINISH 0 and
		// close.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			sendFinishBroadcast();
			super.onBackPressed();
		}
	}
	
	final void sendChargeableBroadcast() {
		Intent intent = new Intent("com.dorretec.android.action.CHARGEABLE");
		sendBroadcast(intent);
	}
	
	// Chrome client that shows JavaScript alerts and confirms as dialogs of this activity (the
	// WebView has the application context, on which a dialog cannot show)
	public final class InterstitialChromeClient extends WebChromeClient {
		
		@Override
		public boolean onConsoleMessage (ConsoleMessage consoleMessage) {
			new StringBuilder(String.valueOf(consoleMessage.message())).append('\n')
				.append(consoleMessage.messageLevel()).append('\n')
				.append(consoleMessage.sourceId());
			return super.onConsoleMessage(consoleMessage);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
			new AlertDialog.Builder(InterstitialView.this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.create()
				.show();
			
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
			new AlertDialog.Builder(InterstitialView.this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.create()
				.show();
			
			return true;
		}
	}
	
	/**
	 * Centres a box of the given pixel size in its parent; used for the dialog-mode content
	 * layout.
	 */
	private static LayoutParams centerParams(int width, int height) {
		RelativeLayout.LayoutParams params = 
			new RelativeLayout.LayoutParams(
				width,
				height
			);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
	
	/**
	 * Wrap-content params for the close button; the two rules and three margins come from the
	 * position switch, and the bottom margin is always 0.
	 */
	static RelativeLayout.LayoutParams marginParams(int rule1, int rule2, int left, int top, int right) {
		RelativeLayout.LayoutParams params = 
			new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
			);
		params.addRule(rule1);
		params.addRule(rule2);
		params.setMargins(left, top, right, 0);
		return params;
	}
	
	/**
	 * Like marginParams but with a fixed pixel size, used for the 20 dp logo.
	 */
	static RelativeLayout.LayoutParams sizedParams(int rule1, int rule2, int left, int top, int right, int width, int height) {
		RelativeLayout.LayoutParams params = 
			new RelativeLayout.LayoutParams(
				width,
				height
			);
		params.addRule(rule1);
		params.addRule(rule2);
		params.setMargins(left, top, right, 0);
		return params;
	}
}
