/*
 * Fetches one HTML ad from a JSON endpoint through Volley and shows it in a JavaScript-enabled
 * WebView that is handed to the banner listener. loadBanner throttles requests, requires the p, m
 * and s server extras, configures the WebView and its two clients, builds the request URL from
 * those three values and queues it on a shared static queue. The response listener takes
 * adsinfo.ad[0].html, loads it into the view and reports the view as loaded. Link taps and popup
 * windows are reported as clicks and opened through an ACTION_VIEW intent. onInvalidate destroys
 * the WebView.
 */
package com.mopub.mobileads;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MopubAplusAPIBannerAdapter extends CustomEventBanner {

	private final String TAG = "Mezzo";
	/**
	 * Static, so the one-second throttle applies across all instances; a request within 1000 ms of
	 * the last accepted one fails with NO_FILL and leaves the timestamp unchanged.
	 */
	private static long last_banner_request = 0;
	
	/**
	 * One request queue for every load, started by the first.
	 */
	private static RequestQueue requestQueue;

	private CustomEventBannerListener mBannerListener;
	/**
	 * Holds the view from the most recent load so that onInvalidate can destroy it.
	 */
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, final java.util.Map<String, Object> localExtras,
			final Map<String, String> serverExtras) {

		mBannerListener = customEventBannerListener;

		try {
			long curr_time = System.currentTimeMillis();
			if (curr_time - last_banner_request < 1000) {
				if (mBannerListener != null) {
					mBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
				}
				return;
			}
			last_banner_request = curr_time;

			String publisher = null;
			String media = null;
			String section = null;

			// p, m and s are all required and become the a_publisher, a_media and a_section query
			// values, inserted into the URL as-is.
			if (serverExtras.containsKey("p") && serverExtras.containsKey("m") && serverExtras.containsKey("s")) {

				publisher = serverExtras.get("p");
				media = serverExtras.get("m");
				section = serverExtras.get("s");

				final WebView view = new WebView(context);
				mWebView = view;
				// These headers are sent only by the in-view loadUrl fallback inside
				// shouldOverrideUrlLoading.
				final Map<String, String> headers = new HashMap<String, String>();

				headers.put("X-Requested-With", "");
				view.getSettings().setJavaScriptEnabled(true);
				// With this enabled, new-window requests go to onCreateWindow in the chrome client
				// below instead of loading in place.
				view.getSettings().setSupportMultipleWindows(true); // use _blank in open target
				view.getSettings().setDomStorageEnabled(true);
				view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

				String useAgent = view.getSettings().getUserAgentString();
				// Strips the "; wv" and "Version/x.y" tokens from the default user agent:
				// "...Build/X; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/..."
				// becomes "...Build/X) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/...".
				useAgent = useAgent.replaceAll("; wv\\) ", ") ");
				useAgent = useAgent.replaceAll("\\)\\s*Version/[0-9.]+ ", ") ");
				view.getSettings().setUserAgentString(useAgent);

				view.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// A non-null URL counts as a click and is opened outside the view through
						// a PendingIntent with request code 503. Only when that throws, or the URL
						// is null, is it loaded inside the view with the header map.
						if (url != null) {
							try {
								if (mBannerListener != null) {
									mBannerListener.onBannerClicked();
								}

								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								PendingIntent.getActivity(context, 503, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
								return true;
							} catch (Exception e) {
							}
						}

						view.loadUrl(url, headers);
						return true;
					}
				});

				view.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
						try {

							// Creates a child WebView, hands it back through the WebViewTransport
							// in resultMsg and sends the message so the WebView attaches it as the
							// new window. The child's client then turns every navigation into a
							// click and an external open; returning false on error tells the
							// WebView that no window was created.
							WebView newWebView = new WebView(context);
							view.addView(newWebView);
							WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
							transport.setWebView(newWebView);
							resultMsg.sendToTarget();

							newWebView.setWebViewClient(new WebViewClient() {
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									try {
										if (mBannerListener != null) {
											mBannerListener.onBannerClicked();
										}

										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										PendingIntent.getActivity(context, 503, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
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
							String html = null;
							boolean hasHtml = false;
							// A missing key or an empty ad array makes these getters throw
							// JSONException, which is swallowed and falls through to the
							// NETWORK_NO_FILL report below.
							JSONObject adsInfo = response.getJSONObject("adsinfo");

							if (adsInfo != null) {
								JSONArray ja = adsInfo.getJSONArray("ad");
								if (ja != null && ja.get(0) != null) {

									JSONObject item = (JSONObject) ja.get(0);

									html = item.getString("html");
									if (html != null) {
										hasHtml = true;
									}
								}
							}

							if (hasHtml) {
								// The HTML is loaded with no base URL before the view is reported
								// loaded; the return keeps the success path from also reporting a
								// failure.
								view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
								if (mBannerListener != null) {
									try {
										mBannerListener.onBannerLoaded(view);
									} catch (Exception e) {
										mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
									}
								}
								return;
							}
						} catch (JSONException e1) {
						}

						if (mBannerListener != null) {
							mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mBannerListener != null) {
							mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
						}
					}
				});

				// The queue is built on the application context, so the static field does not keep
				// this load's context.
				if (requestQueue == null) {
					requestQueue = Volley.newRequestQueue(context.getApplicationContext());
				}
				requestQueue.add(jsonRequest);

			} else {
				if (mBannerListener != null) {
					// Missing extras are the only case reported as ADAPTER_CONFIGURATION_ERROR;
					// other failures use NETWORK_NO_FILL.
					mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
				}
			}

		} catch (Exception e) {
			if (mBannerListener != null) {
				mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
			}
		}
	}

	@Override
	protected void onInvalidate() {
		// Clearing the reference makes a second call do nothing.
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
	}
}
