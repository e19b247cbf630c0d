/*
 * Fetches an HTML icon ad over HTTP on a background thread, then shows it in a small WebView
 * pinned to the bottom-left corner of the host activity. loadAd builds a query URL, performs a
 * GET, stores the response body in requestData, sets the static isShow flag and posts the loaded
 * callback back through updateHandler. showAd clears that flag and posts makeAdView, which builds
 * an invisible overlay and a configured WebView, loads the stored HTML and reveals the overlay one
 * second after the page finishes. The page's script closes the ad through the tpmn_android bridge,
 * which hides the overlay and returns the state to READY. Callers should call loadAd, wait for the
 * loaded callback, then call showAd.
 */
package com.torbebex.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 아이콘형 광고를 표시하기 위한 클래스입니다.
 *
 */
public final class TorbebexIconAd {
	/**
	 * Static, so every instance shares it; set when a response body has been fetched and cleared
	 * by showAd, so each fetched page is shown at most once.
	 */
	public static boolean isShow = false;
	
	private final Activity activity;

	private String inventoryId = "";
	private String publisherId = "";
	private String userId = "";
	/**
	 * Gates loadAd, which only starts from READY; it stays LOADING through a successful fetch,
	 * becomes ACTIVE when the page finishes, and returns to READY on failure or close.
	 */
	private InterstitialState interstitialState;
	private WebView mWebView;
	private WebSettings webSettings;

	private static final String adTpmnUrl = "https://ad.tpmn.co.kr/adReqIconAdApp.tpmn";
	private static final String tag = "IconAd";

	private TorbebexAdView.OnAdLoadedListener adLoadListener;
	private TorbebexAdView.OnAdFailedListener adFailedListener;
	private TorbebexAdView.OnAdClosedListener adClosedListener;
	private TorbebexAdView.OnAdClickedListener adClickedListener;
	/**
	 * Static and overwritten by each constructor; sent both as the WebView user agent and as the
	 * HTTP request header.
	 */
	public static String userAgent = "";
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the object must be
	 * created on a thread with a Looper, normally the UI thread, for callbacks posted from the
	 * loader thread to land there.
	 */
	private final Handler updateHandler = new Handler();
	/**
	 * Body of the last HTTP 200 response, with its lines joined without separators; makeAdView
	 * loads it into the WebView.
	 */
	private String requestData = "";

	private boolean useCache = true;
	/**
	 * Filled on the first loadAd from TorbebexUtils.getParams and reused by later requests.
	 */
	private Map<String, Object> adParams = null;

	private int leftMargins = 0;
	/**
	 * In dp, converted to pixels in makeAdView; at density 2.0 the default 80 becomes a 160 px
	 * bottom margin.
	 */
	private int bottomMargins = 80;
	private RelativeLayout mLayout;

	/**
	 * TorbebexIconAd 생성자입니다.
	 *
	 * @param activity
	 * 		Activity입니다. 보통 광고를 표시할 Activity를 넣습니다.
	 */
	public TorbebexIconAd(Activity activity) {
		// A null inventory id becomes "" through nvl in the two-argument constructor.
		this(activity, null);
	}

	/**
	 * TorbebexIconAd 생성자입니다.
	 *
	 * @param activity
	 * 		Activity입니다. 보통 광고를 표시할 Activity를 넣습니다.
	 */
	public TorbebexIconAd(Activity activity, String inventoryId) {
		this.activity = activity;
		this.inventoryId = TorbebexUtils.nvl(inventoryId, "");

		useCache = true;
		interstitialState = InterstitialState.READY;
		// If the lookup throws, the previous static value, initially "", is kept.
		try {
			userAgent = TorbebexUtils.getUserAgent(this.activity);
		} catch (Exception e) {
		}
	}

	private WebView createWebView(Context context) {
		// Skips drawing while the view has zero width or height.
		WebView mWebView = new WebView(context) {
			@Override
			public void draw(Canvas canvas) {
				if (getWidth() > 0 && getHeight() > 0) {
					super.draw(canvas);
				}
			}

		};

		WebSettings settings = mWebView.getSettings();
		this.webSettings = settings;
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			settings.setDomStorageEnabled(true);
		}
		settings.setUserAgentString(userAgent);
		settings.setSavePassword(false);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setLoadsImagesAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// useCache is read only here, so setUseCache affects only WebViews built by later showAd
		// calls.
		if (useCache) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			mWebView.setDrawingCacheEnabled(true);
		} else {
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.clearCache(true);
			mWebView.setDrawingCacheEnabled(false);
		}

		// The page script reaches IconAdAndroidBridge as tpmn_android and calls setClose or
		// setError to dismiss the ad.
		mWebView.addJavascriptInterface(new IconAdAndroidBridge(activity),
				"tpmn_android");
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		// Requests a software layer through reflection; does nothing if initCompatibility could
		// not find the method or constant.
		setLayer(mWebView);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The overlay was added INVISIBLE in makeAdView and is revealed one second after
				// this point.
				interstitialState = InterstitialState.ACTIVE;

				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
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
				// Reports the failure only; neither the state nor the overlay's visibility changes
				// here.
				notifyAdFailed(
						TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED,
						"AD_DOWNLOAD_ERROR_HTTPFAILED"
				);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http, https and market links open in an external app through doOpenUrl, which
				// also reports a click; any other scheme keeps the WebView's default handling.
				if (url.startsWith("http") || url.startsWith("market")) {
					doOpenUrl(url);

					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});



		// javascript에서 window.open을 처리하기 위한 ChromeClient 설정
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
										  boolean isUserGesture, Message resultMsg) {
				// A window.open call gets a detached WebView whose navigations are all diverted to
				// doOpenUrl; this view is never added to the layout.
				WebView newWebView = new WebView(view.getContext());
				newWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {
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

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		return mWebView;
	}

	/**
	 * The click listener fires before the intent is sent, even if no activity can handle the URL,
	 * and ActivityNotFoundException is swallowed.
	 */
	private void doOpenUrl(String url) {
		if (adClickedListener != null) adClickedListener.OnAdClicked();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Runs on the handler thread when the page calls setClose or setError; resetting to READY is
	 * what allows the next loadAd.
	 */
	private void endAnimation() {
		if (adClosedListener != null) adClosedListener.OnAdClosed();
		mLayout.setVisibility(View.GONE);
		interstitialState = InterstitialState.READY;

	}

	public final int getBottomMargins() {
		return bottomMargins;
	}

	/**
	 * 인벤토리 아이디를 반환합니다.
	 *
	 * @return 인벤토리 아이디
	 */
	public final String getInventoryId() {
		return inventoryId;
	}

	public final int getLeftMargins() {
		return leftMargins;
	}

	/**
	 * Converts dp to pixels, truncating toward zero; 15 dp at density 1.5 gives 22.5, which
	 * becomes 22.
	 */
	private int getDensityPixcel(int val) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (val * scale);
	}

	/**
	 * 퍼블리셔 아이디를 반환합니다.
	 *
	 * @return 퍼블리셔 아이디
	 */
	public final String getPublisherId() {
		return publisherId;
	}

	/**
	 * 사용자 아이디를 반환합니다.
	 *
	 * @return 사용자 아이디
	 */
	public final String getUserId() {
		return userId;
	}

	/**
	 * 광고 준비상태를 반환합니다. loadAd 함수를 호출하면 이 함수는 False를 반환하기 시작합니다.
	 *
	 * @return 준비상태. (true = 광고를 요청할 수 있는 상태)
	 */
	public final boolean isReady() {
		return (interstitialState == InterstitialState.READY);
	}

	public final boolean isUseCache() {
		return useCache;
	}

	public final void loadAd() {
		// Calls made while LOADING or ACTIVE are dropped without any callback.
		if (!isReady()) return;

		interstitialState = InterstitialState.LOADING;

		Thread t = new Thread(new Runnable() {

			public void run() {
				// Values are concatenated unencoded, except the device model, which is URL-encoded
				// below.
				String url = adTpmnUrl + "?ii=" + inventoryId;
				url += "&pi=" + publisherId;
				url += "&locale=" + TorbebexUtils.getLanguage(activity);

				if (adParams == null) adParams = TorbebexUtils
						.getParams(activity);

				// A missing map key appends the text "null"; an exception here leaves out both
				// advertising parameters and the request continues.
				try {
					url += "&googleadid="
							+ adParams.get("androidId");
					url += "&googlednt="
							+ adParams.get("limitTracking");
				} catch (Exception e) {
				}

				url += "&os=android";
				url += "&api=" + TorbebexUtils.apiVersion;

				try {
					url += "&os_version=" + Build.VERSION.RELEASE;
					url += "&device_model="
							+ URLEncoder.encode(Build.MODEL, "UTF-8");
				} catch (Exception e) {
				}

				// Appends a double such as 12345678.9012, so each request URL is distinct.
				url += "&rand="
						+ Math.random() * 1E08;

				url += "&uid=" + TorbebexUtils.nvl(userId, "");
				url += "&connect_type="
						+ TorbebexUtils.getConntectType(activity);
				url += "&package_name="
						+ adParams.get("packageName");
				url += "&version_code="
						+ adParams.get("versionCode");
				url += "&version_name="
						+ adParams.get("versionName");

				URL urlData;
				HttpURLConnection conn = null;
				try {
					urlData = new URL(url);
					conn = (HttpURLConnection) urlData.openConnection();
					conn.setRequestMethod("GET");
					// Connect and read each time out after 10 seconds; a timeout lands in the
					// catch block below.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);

					conn.setRequestProperty("User-Agent", userAgent);

					// Only a 200 response is treated as an ad; any other code posts a failure and
					// resets the state to READY.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						StringBuilder builder = new StringBuilder();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(conn.getInputStream())
						);
						String line;
						// readLine drops line terminators, so the stored HTML has no newlines.
						while ((line = in.readLine()) != null) {
							builder.append(line);
						}
						in.close();

						requestData = builder.toString();

						if (requestData != null)
						{
							// Set on the loader thread before the loaded callback is posted; the
							// state stays LOADING until the page finishes or a failure resets it.
							isShow = true;

							updateHandler.post(new Runnable() {
								@Override
								public void run() {
									notifyAdLoaded();
								}
							});
						}
					} else {
						updateHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyAdFailed(
										TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED,
										"AD_DOWNLOAD_ERROR_HTTPFAILED"
								);
							}
						});
						// The state is reset directly on the loader thread while the failure
						// callback runs later on the handler thread.
						interstitialState = InterstitialState.READY;
					}
				} catch (Exception e) {
					updateHandler.post(new Runnable() {
						@Override
						public void run() {
							notifyAdFailed(
									TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED,
									"AD_DOWNLOAD_ERROR_HTTPFAILED"
							);
						}
					});
					interstitialState = InterstitialState.READY;
				}
			}
		});

		t.start();
	}

	public final void setBottomMargins(int bottomMargins) {
		this.bottomMargins = bottomMargins;
	}

	/**
	 * 인벤토리 아이디를 설정합니다.
	 *
	 * @param inventoryId
	 * 		인벤토리 아이디
	 */
	public final void setInventoryId(String inventoryId) {
		this.inventoryId = inventoryId;
	}

	public final void setLeftMargins(int leftMargins) {
		this.leftMargins = leftMargins;
	}

	/**
	 * 광고를 클릭했을때 이벤트를 받기 위한 리스너를 설정합니다.
	 *
	 * @param adClickedListener
	 * 		리스너
	 */
	public final void setOnAdClickedListener(
			TorbebexAdView.OnAdClickedListener adClickedListener
	) {
		this.adClickedListener = adClickedListener;
	}

	/**
	 * 광고가 닫혀졌을때 이벤트를 받기 위한 리스너를 설정합니다.
	 *
	 * @param adClosedListener
	 * 		리스너
	 */
	public final void setOnAdClosedListener(TorbebexAdView.OnAdClosedListener adClosedListener) {
		this.adClosedListener = adClosedListener;
	}

	/**
	 * 광고를 받아오는데 실패했을때 이벤트를 받기 위한 리스너를 설정합니다.
	 *
	 * @param adFailedListener
	 * 		리스너
	 */
	public final void setOnAdFailedListener(TorbebexAdView.OnAdFailedListener adFailedListener) {
		this.adFailedListener = adFailedListener;
	}

	/**
	 * 광고를 받아와서 화면에 표시할 준비가 되었을때 이벤트를 받기 위한 리스너를 설정합니다. 이 이벤트는 loadAd 함수 실행후 광고를
	 * 서버로부터 얻어왔을때 호출됩니다. 즉 loadAd 함수 실행 이전에 이 함수를 적용해 놓습니다.
	 *
	 * @param adLoadListener
	 * 		리스너
	 */
	public final void setOnAdLoadedListener(TorbebexAdView.OnAdLoadedListener adLoadListener) {
		this.adLoadListener = adLoadListener;
	}

	/**
	 * 퍼블리셔 아이디를 설정합니다.
	 *
	 * @param publisherId
	 * 		퍼블리셔 아이디
	 */
	public final void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * 광고를 받아오거나 받아와서 화면에 표시할때 이전에 캐쉬된 히스토리를 사용할 것인지 아닌지를 설정합니다.
	 * 기본값은 사용합니다(true)입니다.
	 *
	 * @param useCache
	 * 		설정값
	 */
	public final void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * 사용자 아이디를 설정합니다.
	 *
	 * @param userId
	 * 		사용자 아이디
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 로드된 광고를 화면에 표시합니다.
	 */
	public final void showAd() {
		// When no fetched page is pending, a NOTREADY failure is posted and the state goes back to
		// READY, so loadAd can be retried.
		if (isShow) {
			isShow = false;
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						makeAdView();
					} catch (Exception e) {
						notifyAdFailed(
								TorbebexAdError.AD_DOWNLOAD_ERROR_HTTPFAILED,
								"AD_DOWNLOAD_ERROR_HTTPFAILED"
						);
						// Also covers errors thrown while building or adding the views.
						interstitialState = InterstitialState.READY;
					}
				}
			});
		} else {
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyAdFailed(
							TorbebexAdError.AD_DOWNLOAD_ERROR_NOTREADY,
							"AD_DOWNLOAD_ERROR_NOTREADY"
					);
				}
			});
			interstitialState = InterstitialState.READY;
		}

	}

	private void notifyAdFailed(TorbebexAdError ae, String errMsg) {
		if (adFailedListener != null) adFailedListener.OnAdFailed(ae, errMsg);
	}

	private void notifyAdLoaded() {
		if (adLoadListener != null) adLoadListener.OnAdLoaded();
	}

	/**
	 * Builds a full-screen RelativeLayout overlay holding a 100 by 100 dp WebView aligned
	 * bottom-left; the margins are converted from dp at build time.
	 */
	private void makeAdView() {
		mLayout = new RelativeLayout(this.activity);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
		}


		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);

		mWebView = createWebView(activity);

		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				getDensityPixcel(100),
				getDensityPixcel(100)
		);
		webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		webViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		webViewParams.setMargins(
				getDensityPixcel(leftMargins),
				0,
				0,
				getDensityPixcel(bottomMargins)
		);

		mLayout.addView(mWebView, webViewParams);

		// 페이지 로딩이 끝난 뒤 onPageFinished에서 표시됩니다
		mLayout.setVisibility(View.INVISIBLE);
		// Renders the already fetched HTML string without a second request; the null base URL
		// leaves the page without an origin of its own.
		mWebView.loadDataWithBaseURL(null, requestData, "text/html", "utf-8", null);

		// Adds the overlay on top of the activity's existing content; it remains invisible until
		// onPageFinished schedules it to be shown.
		activity.addContentView(mLayout, layoutParams);

	}

	/**
	 * Both are resolved once in the static initializer and stay null if the lookup fails.
	 */
	private static Method mWebView_SetLayerType;
	private static Field mWebView_LAYER_TYPE_SOFTWARE;

	/**
	 * Takes the first public method named setLayerType and the LAYER_TYPE_SOFTWARE constant; only
	 * SecurityException and NoSuchFieldException are caught.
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
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}
	}

	private static void setLayer(WebView webView) {
		if (mWebView_SetLayerType == null || mWebView_LAYER_TYPE_SOFTWARE == null) return;
		try {
			// getInt reads a static field, so the WebView.class argument is ignored and the
			// constant's value is passed.
			mWebView_SetLayerType.invoke(
					webView,
					mWebView_LAYER_TYPE_SOFTWARE.getInt(WebView.class),
					null
			);
		} catch (Exception e) {
		}
	}

	static {
		// Runs once when the class is initialized, before any WebView is created.
		initCompatibility();
	}

	/**
	 * Inner class, so it can call endAnimation; its Handler binds to the thread that runs
	 * createWebView, where makeAdView is posted.
	 */
	public class IconAdAndroidBridge {
		private final Activity iadActivity;
		private final Handler handler = new Handler();

		public IconAdAndroidBridge(Activity activity) {
			iadActivity = activity;
		}

		/**
		 * JavaScript interface methods run on a WebView background thread, so the close is posted
		 * to the handler; the message is ignored.
		 */
		@JavascriptInterface
		public void setClose(String message) {
			handler.post(new Runnable() {
				public void run() {
					endAnimation();
				}
			});
		}

		@JavascriptInterface
		public void setError(String message) {
			handler.post(new Runnable() {
				public void run() {
					endAnimation();
				}
			});
		}
	}

	/**
	 * READY accepts loadAd, LOADING covers the fetch until the page finishes, and ACTIVE lasts
	 * until the page closes the ad.
	 */
	enum InterstitialState {
		READY, LOADING, ACTIVE
	}
}
