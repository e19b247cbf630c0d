/*
 * Fetches ad campaigns and sends impression pings over HTTPS, each on its own background thread,
 * and hands results back to callers on the main thread. requestAd stores one listener per ad type,
 * then starts a RequestThread with that type's endpoint. The thread appends Base64-encoded query
 * parameters from the shared RequestParams, opens the connection, and follows redirects by hand
 * through openFollowingRedirects. It always ends in postResult, which posts to the main looper and
 * calls and then drops the listener saved for that type. Tracking types are sent but never
 * reported to a listener.
 */
package com.igaworks.displayad.common.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.displayad.common.util.Logger;
import com.igaworks.util.IgawBase64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AdRequester {

	/**
	 * Request kinds. IMPRESSION and ENDING_FAILED_TRACKING are tracking calls whose outcome
	 * postResult never passes to a listener.
	 */
	public enum AdType {

		/**
		 * 배너 API
		 */
		GET_BANNER(1),

		/**
		 * 인터스티셜 API
		 */
		GET_INTERSTITIAL(2),

		/**
		 * 팝업광고 API
		 */
		GET_POPUP_AD(3),

		/**
		 * 종료광고 API
		 */
		GET_PORTRAIT_ENDING_AD(4),

		/**
		 * 종료광고 API
		 */
		GET_LANDSCAPE_ENDING_AD(5),

		/**
		 * 임프레션 트래킹
		 */
		IMPRESSION(6),

		/**
		 * 종료광고 실패 트래킹 API
		 */
		ENDING_FAILED_TRACKING(9),

		/**
		 * 원스팟 광고 API
		 */
		GET_ONE_SPOT(12);

		private int code;

		private AdType(int code) {
			this.code = code;
		}
	}

	/**
	 * Bound to the main looper, so every onAdLoaded callback runs on the UI thread whichever
	 * RequestThread finished.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds at most one pending listener per ad type, in insertion order. A listener stays here
	 * until its type's result is delivered in postResult, and is then removed.
	 */
	private LinkedHashMap<AdType, AdLoadListener> listeners;
	
	/**
	 * Registers the listener before starting the thread. For types without a case here, only the
	 * registration takes place and no request is sent.
	 */
	public void requestAd(Context context, AdType adType, String adNetworkName, String spotKey, AdLoadListener listener) {
		this.registerListener(adType, listener);
		switch (adType) {
		case GET_BANNER:
			RequestThread getBannerThread = new RequestThread(context, AdType.GET_BANNER, "https://api.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetBannerCampaignBEQ?qrstr=", adNetworkName, spotKey);
			getBannerThread.start();
			break;
		case GET_ONE_SPOT:
			RequestThread getOneSpotThread = new RequestThread(context, AdType.GET_ONE_SPOT, "https://api.adserver.example/da/adscenter/adscenterservice.svc/getonespotcampaignBEQ?qrstr=", adNetworkName, spotKey);
			getOneSpotThread.start();
			break;

		// Both ending-ad orientations call the same endpoint. They differ only in run, where
		// portrait counts the call and landscape does not.
		case GET_PORTRAIT_ENDING_AD:
			RequestThread getPortraitEndingAdThread = new RequestThread(context, AdType.GET_PORTRAIT_ENDING_AD, "https://api.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ?qrstr=", adNetworkName, spotKey);
			getPortraitEndingAdThread.start();
			break;
		case GET_LANDSCAPE_ENDING_AD:
			RequestThread getLandscapeEndingAdThread = new RequestThread(context, AdType.GET_LANDSCAPE_ENDING_AD, "https://api.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ?qrstr=", adNetworkName, spotKey);
			getLandscapeEndingAdThread.start();
			break;
		case GET_INTERSTITIAL:
			RequestThread getInterstitialThread = new RequestThread(context, AdType.GET_INTERSTITIAL, "https://api.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetInterstitialCampaignBEQ?qrstr=", adNetworkName, spotKey);
			getInterstitialThread.start();
			break;
		case GET_POPUP_AD:
			RequestThread getPopupThread = new RequestThread(context, AdType.GET_POPUP_AD, "https://api.adserver.example/DA/AdsCenter/AdsCenterService.svc/GetPartialInterstitialCampaignBEQ?qrstr=", adNetworkName, spotKey);
			getPopupThread.start();
			break;
		default: // do nothing
		}
	}

	/**
	 * Only IMPRESSION starts a request. The given URL is used whole, because run appends no
	 * parameters for this type, and postResult reports nothing back, so the ping is
	 * fire-and-forget.
	 */
	public void sendImpression(Context context, AdType adType, String getImpressionApi) {
		switch (adType) {

		case IMPRESSION:
			RequestThread impressionThread = new RequestThread(context, adType, getImpressionApi, "", "");
			impressionThread.start();
			break;
		default: // do nothing
		}
	}

	/**
	 * Performs one request. Whatever the outcome, it posts the collected responseBody and timedOut
	 * flag to the main thread.
	 */
	private class RequestThread extends Thread {

		private AdType adType;
		private String url = "";
		/**
		 * Stays empty when the request fails, times out or returns no stream, so listeners then
		 * receive an empty body.
		 */
		private String responseBody = "";
		private String adNetworkName = "";
		private String spotKey = "";
		/**
		 * Set only when a SocketTimeoutException reaches run, including one rethrown from a
		 * redirect hop.
		 */
		private boolean timedOut;
		private Context appContext;

		private RequestThread(Context context, AdType adType, String url, String adNetworkName, String spotKey) {
			this.adType = adType;
			this.url = url;
			this.adNetworkName = adNetworkName;
			this.spotKey = spotKey;
			this.timedOut = false;
			this.appContext = context;
		}

		/**
		 * Runs on the worker thread but does all listener work inside the posted Runnable. The
		 * listener map is therefore read and changed on the main thread.
		 */
		private void postResult() {
			try {

				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (adType != AdType.IMPRESSION && adType != AdType.ENDING_FAILED_TRACKING) {
								if (listeners == null)
									return;

								AdLoadListener listener = listeners.get(adType);

								// Fallback when no listener is saved for this type: the result
								// goes to every listener still in the map, each told the actual
								// adType, and none of them is removed.
								if (listener == null) {
									for (AdType key : listeners.keySet()) {
										listener = listeners.get(key);
										listener.onAdLoaded(adType, responseBody, spotKey, timedOut);
									}

									return;
								}

								// Trace logging only. Each branch dumps the spot key, timeout flag
								// and raw body, plus a pretty-printed form when the body parses as
								// a JSON object. A parse failure is logged and does not stop
								// delivery.
								if (adType == AdType.GET_BANNER) {
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
									Logger.logTrace(Thread.currentThread(), "GET_BANNER");
									Logger.logTrace(Thread.currentThread(), "SpotKey : " + spotKey);
									Logger.logTrace(Thread.currentThread(), "url = " + url);
									Logger.logTrace(Thread.currentThread(), "timeout = " + timedOut);
									Logger.logTrace(Thread.currentThread(), "httpResponseString = " + responseBody);
									try {
										Logger.logTrace(Thread.currentThread(), "JsonFormat : " + new JSONObject(responseBody).toString(2));
									} catch (Exception e) {
										Logger.logException(Thread.currentThread(), e);
									}
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
								} else if (adType == AdType.GET_ONE_SPOT) {
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
									Logger.logTrace(Thread.currentThread(), "GET_ONE_SPOT");
									Logger.logTrace(Thread.currentThread(), "SpotKey : " + spotKey);
									Logger.logTrace(Thread.currentThread(), "url = " + url);
									Logger.logTrace(Thread.currentThread(), "timeout = " + timedOut);
									Logger.logTrace(Thread.currentThread(), "httpResponseString = " + responseBody);
									try {
										Logger.logTrace(Thread.currentThread(), "JsonFormat : " + new JSONObject(responseBody).toString(2));
									} catch (Exception e) {
										Logger.logException(Thread.currentThread(), e);
									}
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
								} else if (adType == AdType.GET_LANDSCAPE_ENDING_AD) {
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
									Logger.logTrace(Thread.currentThread(), "GET_LANDSCAPE_ENDING_AD");
									Logger.logTrace(Thread.currentThread(), "SpotKey : " + spotKey);
									Logger.logTrace(Thread.currentThread(), "timeout = " + timedOut);
									Logger.logTrace(Thread.currentThread(), "httpResponseString = " + responseBody);
									try {
										Logger.logTrace(Thread.currentThread(), "JsonFormat : " + new JSONObject(responseBody).toString(2));
									} catch (Exception e) {
										Logger.logException(Thread.currentThread(), e);
									}
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
								} else if (adType == AdType.GET_PORTRAIT_ENDING_AD) {
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
									Logger.logTrace(Thread.currentThread(), "GET_PORTRAIT_ENDING_AD");
									Logger.logTrace(Thread.currentThread(), "SpotKey : " + spotKey);
									Logger.logTrace(Thread.currentThread(), "url = " + url);
									Logger.logTrace(Thread.currentThread(), "timeout = " + timedOut);
									Logger.logTrace(Thread.currentThread(), "httpResponseString = " + responseBody);
									try {
										Logger.logTrace(Thread.currentThread(), "JsonFormat : " + new JSONObject(responseBody).toString(2));
									} catch (Exception e) {
										Logger.logException(Thread.currentThread(), e);
									}
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
								} else if (adType == AdType.GET_INTERSTITIAL) {
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
									Logger.logTrace(Thread.currentThread(), "GET_INTERSTITIAL");
									Logger.logTrace(Thread.currentThread(), "SpotKey : " + spotKey);
									Logger.logTrace(Thread.currentThread(), "url = " + url);
									Logger.logTrace(Thread.currentThread(), "timeout = " + timedOut);
									Logger.logTrace(Thread.currentThread(), "httpResponseString = " + responseBody);
									try {
										Logger.logTrace(Thread.currentThread(), "JsonFormat : " + new JSONObject(responseBody).toString(2));
									} catch (Exception e) {
										Logger.logException(Thread.currentThread(), e);
									}
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
								} else if (adType == AdType.GET_POPUP_AD) {
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
									Logger.logTrace(Thread.currentThread(), "GET_POPUP_AD");
									Logger.logTrace(Thread.currentThread(), "SpotKey : " + spotKey);
									Logger.logTrace(Thread.currentThread(), "url = " + url);
									Logger.logTrace(Thread.currentThread(), "timeout = " + timedOut);
									Logger.logTrace(Thread.currentThread(), "httpResponseString = " + responseBody);
									try {
										Logger.logTrace(Thread.currentThread(), "JsonFormat : " + new JSONObject(responseBody).toString(2));
									} catch (Exception e) {
										Logger.logException(Thread.currentThread(), e);
									}
									Logger.logTrace(Thread.currentThread(), "------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
								}

								// Delivers the result and then removes the entry, so a later
								// request of the same type has to register its listener again.
								listener.onAdLoaded(adType, responseBody, spotKey, timedOut);
								listeners.remove(adType);
							}
							
						} catch (Exception ex) {
							Logger.logException(Thread.currentThread(), ex);
						}
					}

				});
			} catch (Exception ex) {
				Logger.logException(Thread.currentThread(), ex);
			}
		}

		@Override
		public void run() {
			super.run();
			HttpsURLConnection conn = null;
			InputStream in = null;

			try {
				String paramStr = "";
				
				// Landscape ending ads build parameters with countUp false, so they neither send
				// nor advance callCount. The five other fetch types do both. IMPRESSION matches
				// neither branch and keeps paramStr empty.
				if (this.adType == AdType.GET_LANDSCAPE_ENDING_AD) {
					paramStr = com.igaworks.displayad.common.AdSdk.getInstance().getRequestParams().buildParams(appContext, adNetworkName, spotKey, false);
					paramStr = IgawBase64.encodeString(paramStr);
				} else if (adType == AdType.GET_BANNER || adType == AdType.GET_ONE_SPOT || adType == AdType.GET_PORTRAIT_ENDING_AD || adType == AdType.GET_INTERSTITIAL || adType == AdType.GET_POPUP_AD) {
					paramStr = com.igaworks.displayad.common.AdSdk.getInstance().getRequestParams().buildParams(appContext, adNetworkName, spotKey, true);
					paramStr = IgawBase64.encodeString(paramStr);
				}

				// The endpoints end in "qrstr=", so the Base64 text becomes that single query
				// value.
				this.url = this.url + paramStr;

				URL url = new URL(this.url);

				// The cast requires an https URL. Any other scheme throws here; the exception is
				// logged by the general catch and an empty result is posted.
				conn = (HttpsURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Read and connect each time out after 5000 ms. A timeout surfaces as
				// SocketTimeoutException and sets timedOut.
				conn.setReadTimeout(5000);
				conn.setConnectTimeout(5000);
				// Sends the platform's default HTTP agent string, taken from the http.agent system
				// property.
				conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));

				in = openFollowingRedirects(conn);

				if (in != null) {
					StringBuilder sb = new StringBuilder();
		            String line = null;

		            // readLine drops line terminators, so a multi-line body is joined without
		            // newlines. Bytes are decoded with the platform default charset.
		            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	                while ((line = reader.readLine()) != null) {
	                    sb.append(line);
	                }

		            this.responseBody = sb.toString();
				}

			} catch (SocketTimeoutException ste) {
				timedOut = true;
			} catch (Exception e) {
				Logger.logException(Thread.currentThread(), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// On API levels below 8, keep-alive is switched off for later connections in the
				// process.
				if (Build.VERSION.SDK_INT < 8) {
					System.setProperty("http.keepAlive", "false");
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			// Called outside the try block, so a result is posted on every path, whether success,
			// timeout or exception.
			postResult();
		}
	}

	/**
	 * Public, so it can also be called without starting a request. The listener then waits until a
	 * request of that type completes.
	 */
	public void registerListener(AdType aType, AdLoadListener adLoadListener) {
		if(listeners == null) {
			listeners = new LinkedHashMap<AdType, AdLoadListener>();
		}
		
		if (listeners.size() > 15) {
			AdType oldest = listeners.keySet().iterator().next();
			listeners.remove(oldest);
		}
		
		// Replacing the listener for an existing type keeps that key's original position in the
		// LinkedHashMap's iteration order.
		if(listeners.get(aType) == null || listeners.get(aType) != adLoadListener) {
			listeners.put(aType, adLoadListener);
		}
	}
	
	/**
	 * Follows redirects by hand with automatic following off. Returns null when a redirect has no
	 * Location, points to a non-http(s) scheme, or exceeds the hop limit. Connections opened for a
	 * redirect target get run's timeouts, not its method or User-Agent. An http target is
	 * not status-checked. A timeout is thrown on, so that run reports it as one.
	 */
	private InputStream openFollowingRedirects(URLConnection c) throws SocketTimeoutException {
		int redirects = 0;
		boolean again = false;
		InputStream in = null;

		try {
			do {
				again = false;
				if (c instanceof HttpsURLConnection) {
					((HttpsURLConnection) c).setInstanceFollowRedirects(false);
				}
				in = c.getInputStream();

				if (c instanceof HttpsURLConnection) {
					HttpsURLConnection http = (HttpsURLConnection) c;
					int stat = http.getResponseCode();
					// Follows 300, 301, 302, 303, 305 and 307. It excludes 304 Not Modified and
					// the unused 306; 308 and any other status end the loop.
					if (stat >= 300 && stat <= 307 && stat != 306 && stat != HttpURLConnection.HTTP_NOT_MODIFIED) {
						URL base = http.getURL();
						String loc = http.getHeaderField("Location");
						URL target = null;

						if (loc != null) {
							// A relative Location, such as a bare path, is resolved against the
							// URL of the response that sent it.
							target = new URL(base, loc);
						}

						// Closes the redirecting response before the next hop is opened or the
						// method gives up.
						http.disconnect();

						// The counter is checked before it is raised. Checks at 0 through 4 pass,
						// so five redirects are followed, and a sixth redirect response returns
						// null.
						if (target == null || !(target.getProtocol().equals("http") || target.getProtocol().equals("https")) || redirects >= 5) {
							return null;
						}

						again = true;
						redirects++;
						c = target.openConnection();
						c.setReadTimeout(5000);
						c.setConnectTimeout(5000);
					}
				}
			} while (again);
		} catch (SocketTimeoutException ste) {
			throw ste;
		} catch (Exception ex) {
			// Other failures are logged, and whatever stream was last obtained, possibly null, is
			// returned. run treats null as an empty body.
			Logger.logException(Thread.currentThread(), ex);
		}
		return in;
	}
}
