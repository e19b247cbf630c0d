/*
 * Loads an HTML interstitial in two phases: loadInterstitial fetches the ad JSON and only stores
 * its HTML, and showInterstitial attaches a prebuilt layout with a WebView and a close image to
 * the current activity's content and loads the HTML there. loadInterstitial requires the p, m and
 * s server extras, can be limited to Wi-Fi with a wifi extra of "1", configures the WebView, and
 * queues the request on a shared static queue. A usable response sets isInterstitiaReady and
 * reports loaded. showInterstitial has to follow a successful load; the close image removes the
 * layout and reports dismissal, and onInvalidate removes it if it is still attached.
 */
package com.mopub.mobileads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aaminer.miner.AAMinerApplication;
import com.aaminer.miner.R;
import com.mopub.common.util.Views;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// XML Layout으로 빌드해서 동적으로 생성해서 넣습니다. mopub의 CustomEventInterstitial 의 Interstitial 이 그리는 부분은 비워둡니다.
public class MopubAplusAPIInterstitialAdapter extends CustomEventInterstitial {

	private CustomEventInterstitialListener mInterstitialListener;
	private RelativeLayout adItemView = null;
	/**
	 * The context from the load, replaced in showInterstitial by globals.h when that is non-null;
	 * showInterstitial casts it to Activity, so it must be one.
	 */
	private Context mContext;
	private WebView mWebView;
	private ImageView closeBtn;
	/**
	 * Cleared at the start of each load and set only when a response has usable HTML, so
	 * showInterstitial refuses a failed or pending load.
	 */
	private boolean isInterstitiaReady = false;
	/**
	 * HTML from the last successful response, held until showInterstitial loads it into the
	 * WebView.
	 */
	private String html;
	/**
	 * One request queue for every load, started by the first.
	 */
	private static RequestQueue requestQueue;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras,
			Map<String, String> serverExtras) {
		this.mInterstitialListener = customEventInterstitialListener;
		this.mContext = context;
		isInterstitiaReady = false;

		try {
			if (serverExtras.containsKey("p") && serverExtras.containsKey("m") && serverExtras.containsKey("s")) {

				try {
					// only wifi options
					if (serverExtras.containsKey("wifi") && serverExtras.get("wifi").equals("1")) {
						WifiManager wifi = (WifiManager) (context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
						if (wifi != null) {
							int wifi_state = wifi.getWifiState();
							if (wifi_state != WifiManager.WIFI_STATE_ENABLED) {
								if (mInterstitialListener != null) {
									mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
								}
								return;
							}
						}
					}
				} catch (Exception e) {

				}

				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				String publisher = serverExtras.get("p");
				String media = serverExtras.get("m");
				String section = serverExtras.get("s");

				// Inflated without a parent so that showInterstitial can attach it later; the
				// layout must contain views with the ids adWebView and close.
				adItemView = (RelativeLayout) mInflater.inflate(R.layout.inter_ad_layout, null);
				mWebView = (WebView) adItemView.findViewById(R.id.adWebView);
				closeBtn = (ImageView) adItemView.findViewById(R.id.close);

				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setSupportMultipleWindows(true); // use _blank in open target
				mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

				String useAgent = mWebView.getSettings().getUserAgentString();
				useAgent = useAgent.replaceAll("; wv\\) ", ") ");
				useAgent = useAgent.replaceAll("\\)\\s*Version/[0-9.]+ ", ") ");
				mWebView.getSettings().setUserAgentString(useAgent);
				// Every navigation is treated as a click and opened externally, and true is
				// returned even when opening fails, so the view never navigates away from the ad.
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url != null) {
							try {
								if (mInterstitialListener != null) {
									mInterstitialListener.onInterstitialClicked();
								}
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								PendingIntent.getActivity(mContext, 503, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
							} catch (Exception e) {
							}
						}

						return true;
					}
				});

				// The popup handling works as in the banner adapter: a child WebView is attached
				// through the transport message, and each of its navigations becomes a click plus
				// an external open.
				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
						try {

							WebView newWebView = new WebView(mContext);
							view.addView(newWebView);
							WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
							transport.setWebView(newWebView);
							resultMsg.sendToTarget();

							newWebView.setWebViewClient(new WebViewClient() {
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									try {
										if (mInterstitialListener != null) {
											mInterstitialListener.onInterstitialClicked();
										}

										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										PendingIntent.getActivity(mContext, 503, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
									} catch (Exception e) {
										Log.getStackTraceString(e);
									}

									return true;
								}
							});
							return true;
						} catch (Exception e) {
							Log.getStackTraceString(e);
						}

						return false;
					}
				});

				String url = "https://mtag.mman.kr/get_ad.mezzo/?e_version=2&a_publisher=" + publisher + "&a_media=" + media + "&a_section=" + section + "&i_response_format=json&d_used_type=api";
				JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

					@Override
					public final void onResponse(JSONObject response) {
						try {
							JSONObject json = null;
							JSONArray ja = null;
							JSONObject item = null;
							String ad_type = null;

							json = response.getJSONObject("adsinfo");

							if (json != null) {
								ad_type = json.getString("ad_type");

								// ad_type "4" 는 사용하지 않음
								if (ad_type != null && !ad_type.equals("4")) {
									ja = json.getJSONArray("ad");
									if (ja != null && ja.get(0) != null) {
										item = (JSONObject) ja.get(0);
										html = item.getString("html");
										// HTML of 20 characters or fewer counts as no ad, so a
										// 15-character string falls through to NETWORK_NO_FILL. A
										// null listener also leaves the ad not ready.
										if (html != null && html.length() > 20 && mInterstitialListener != null) {
											isInterstitiaReady = true;
											mInterstitialListener.onInterstitialLoaded();
											return;
										}
									}
								}
							}
						} catch (Exception e1) {

						}

						if (mInterstitialListener != null) {
							mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mInterstitialListener != null) {
							mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
						}
					}
				});

				// Created lazily on the application context and then shared by every instance.
				if (requestQueue == null) {
					requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
				}
				requestQueue.add(jsonRequest);

			} else {
				// Unlike the banner adapter, missing extras are reported here as NETWORK_NO_FILL.
				if (mInterstitialListener != null) {
					mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
				}
			}
		} catch (Exception ex) {
			mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}

	}

	@Override
	protected void showInterstitial() {
		if (isInterstitiaReady && mContext != null) {

			// fetch activity
			AAMinerApplication globals = (AAMinerApplication) ((Activity) mContext).getApplication();
			// When globals.h is non-null it replaces mContext, and the rest of this method uses it
			// as the Activity to draw on.
			if (globals.h != null) {
				mContext = globals.h;
			}

			ViewGroup container = null;
			// The ad layout is appended as the last child of the first view inside the activity's
			// content frame.
			ViewGroup parent = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);

			container = (ViewGroup) parent.getChildAt(0);

			// Close removes the layout and reports dismissal, leaving adItemView null so that
			// onInvalidate has nothing left to remove.
			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if(adItemView != null) {
						Views.removeFromParent(adItemView);
						adItemView = null;
					}
					
					mInterstitialListener.onInterstitialDismissed();
				}
			});

			container.addView(adItemView);

			// The HTML is loaded only now, after the layout is attached, and the ad is reported
			// shown right after loading starts.
			mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			mInterstitialListener.onInterstitialShown();

		} else {
			// Calling show without a successful load reports NETWORK_NO_FILL instead of showing
			// anything.
			mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	protected void onInvalidate() {
		// Detaches the layout if it is still attached and ignores any error from doing so.
		try {
			if (adItemView != null) {
				Views.removeFromParent(adItemView);
				adItemView = null;
			}
		} catch (Exception e) {

		}
	}
}
