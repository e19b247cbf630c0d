/*
 * Fetches native ad JSON over HTTP GET on a new background thread for each request and hands the
 * outcome to a NativeAdCallback on the Android main thread. requestNativeAd builds the URL from
 * nativeAdUrl plus the query string, records the spot key for logging, and starts an
 * HttpGetThread. That thread opens the connection, follows redirects itself through
 * openFollowingRedirects, reads the whole body, then calls deliverResult. deliverResult posts a
 * Runnable to mainHandler, which classifies the body with NativeAdResponseParser and picks the
 * success or failure callback. The spotKey field is shared by all threads of one controller, so it
 * holds whatever the last requestNativeAd call set.
 */
package com.igaworks.displayad.nativead;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.displayad.common.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class NativeAdNetController {

	// Defines a module name.
	public final String logTag = "IgawNativeAdNetController";	
	
	// Defines server connection timeout.
	public final int timeoutMillis = 5000;

	/**
	 * Static, so every controller shares one handler; because it is bound to the main looper,
	 * posted runnables run on the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private String spotKey;

	private final String nativeAdUrl = "http://da.adbrix.igaworks.com/DA/AdsCenter/AdsCenterService.svc/GetNativeAdvertisingBEQ?qrstr=";
	private final String nativeAdMetaUrl = "http://da.adbrix.igaworks.com/DA/AdsCenter/AdsCenterService.svc/GetNativeAdvertisingMetaBEQ?qrstr=";

	/**
	 * Request native ad meta.
	 * @param qrString the qr string
	 * @param callback the callback
	 */
	public void requestNativeAdMeta(final String qrString, final NativeAdCallback callback) {
		new HttpGetThread(1, qrString, callback).start();
	}

	/**
	 * Request native ad.
	 * The request result will be delivered to the given callback.
	 * @param spotKKey the spotKKey
	 * @param qrString the qr string
	 * @param callback the callback
	 */
	public void requestNativeAd(final String spotKKey, final String qrString, final NativeAdCallback callback) {
		// Set before the thread starts so the delivery log shows this key; a second request on the
		// same controller overwrites it even if the first is still running.
		this.spotKey = spotKKey;
		new HttpGetThread(0, nativeAdUrl + qrString, callback).start();
	}

	private class HttpGetThread extends Thread {

		private int requestMode;
		private final String threadTag = "GetHttpThread";
		/**
		 * Starts empty so that a request that never reads a body reaches deliverResult as a
		 * zero-length string, which routes to the timeout or exception failure.
		 */
		private String responseBody = "";
		private String url = "";
		/**
		 * Set only by run's SocketTimeoutException handler; read on the main thread to choose
		 * SERVER_TIMEOUT over EXCEPTION.
		 */
		private boolean timedOut;
		private NativeAdCallback callback;

		private HttpGetThread(final int requestMode, final String url, final NativeAdCallback ___callback) {
			this.requestMode = requestMode;
			this.url = url;
			this.callback = ___callback;
			this.timedOut = false;
		}

		/**
		 * Opens the given <code>urlConnection</code>, following up to
		 * <code>maxRedirects</code> times any redirect issued by the server.
		 * 
		 * @param urlConnection
		 *            An URLConnection pointing to a server URL.
		 * @returns If successful, an input stream open on the connection. A timeout is thrown on,
		 *            so that run reports it as one.
		 */
		private InputStream openFollowingRedirects(URLConnection urlConnection)
				 throws SocketTimeoutException {
			int maxRedirects = 5;
			InputStream inStream = null;
			boolean redirecting = false;
			int redirectCount = 0;
			do {
				try {
					redirecting = false;
					// Automatic following is switched off so each 3xx response comes back here,
					// where its Location can be checked for scheme and hop count.
					if (urlConnection instanceof HttpURLConnection) {
						((HttpURLConnection) urlConnection).setInstanceFollowRedirects(false);
					}
					inStream = urlConnection.getInputStream();
					if (urlConnection instanceof HttpURLConnection) {
						HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
						int responseCode = httpUrlConnection.getResponseCode();
						Logger.logWarning(Thread.currentThread(), "URL status: " + responseCode);

						if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && responseCode <= 307 &&
								responseCode != 306 && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {

							URL base = httpUrlConnection.getURL();
							String location = httpUrlConnection.getHeaderField("Location");
							URL target = null;
							if (location != null) {
								// Resolving against the current URL lets relative Location values
								// work.
								target = new URL(base, location);
							}
							
							httpUrlConnection.disconnect();
							
							// Redirection should be allowed only for HTTP and HTTPS
							// and should be limited to 5 redirections at most.
							if (target == null || !(target.getProtocol().equals("http") || target.getProtocol().equals("https"))
									|| redirectCount >= 5) {
								// After the first connection and five followed hops, redirectCount
								// is 5, so a sixth redirect response ends here with null.
								Logger.logWarning(Thread.currentThread(), "illegal URL redirect");
								return null;
							}
							redirecting = true;
							urlConnection = target.openConnection();
							// The new connection does not inherit the first one's timeouts, so
							// they are set again for each hop.
							urlConnection.setReadTimeout(timeoutMillis);
							urlConnection.setConnectTimeout(timeoutMillis);
							redirectCount++;
						}
					}
				} catch (final SocketTimeoutException e) {
					// Rethrown so that run can set timedOut; every other exception is caught
					// below.
					throw e;
				} catch (final Exception e) {
					// Give back whatever stream was opened before the failure.
					return inStream;
				}
			} while (redirecting && (redirectCount <= maxRedirects));

			return inStream;
		}

		// Reports the request result to the callback on the main thread.
		private void deliverResult() {
			try {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}

				// The post is made from the worker thread, but the runnable body runs on the main
				// thread and reads the fields that run wrote before calling deliverResult.
				mainHandler.post(new Runnable() {

					@Override
					public void run() {

						try {
							switch (requestMode) {
							case 0:
							case 2:
								Logger.logTrace(Thread.currentThread(),
										"------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
								Logger.logTrace(Thread.currentThread(), "GET_NATIVE_AD");
								Logger.logTrace(Thread.currentThread(), "SpotKey : " + spotKey);
								Logger.logTrace(Thread.currentThread(), "url = " + url);
								Logger.logTrace(Thread.currentThread(), "timeout = " + timedOut);
								Logger.logTrace(Thread.currentThread(), "httpResponseString = " + responseBody);
								Logger.logTrace(Thread.currentThread(),
										"------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");

								try {
									// The pretty-print is for the trace only; a body that isn't
									// JSON just logs the exception and still goes on to
									// classification.
									Logger.logTrace(Thread.currentThread(), "JsonFormat : " + new JSONObject(responseBody).toString(2));
								} catch (Exception e) {
									Logger.logException(Thread.currentThread(), e);
								}

								// A non-empty body is judged by its Result flag. For example,
								// {"Result":false,"ResultCode":101} fails with code 101, while a
								// non-JSON body also fails, with code 200 from parseResultCode.
								if (responseBody != null && responseBody.length() > 0) {
									boolean isSuccess = NativeAdResponseParser.isResultSuccess(responseBody);
									if(isSuccess){
										callback.nativeAdSucceededCallback(responseBody);
									}else {
										int errorcode = NativeAdResponseParser.parseResultCode(responseBody);
										callback.nativeAdFailedCallback(new IgawNativeAdErrorCode(errorcode));
									}

								}else {
									// With an empty body, a socket timeout in run reports
									// SERVER_TIMEOUT; any other failure, or an empty reply,
									// reports EXCEPTION.
									if (timedOut) {
										callback.nativeAdFailedCallback(new IgawNativeAdErrorCode(IgawNativeAdErrorCode.SERVER_TIMEOUT));
									}else {
										callback.nativeAdFailedCallback(new IgawNativeAdErrorCode(IgawNativeAdErrorCode.EXCEPTION));
									}
								}

								break;
							case 1:

								break;
							}

						} catch (final Exception e) {
							// Catches exceptions from the parser calls or from the success
							// callback itself, so the caller receives a failure callback in those
							// cases.
							callback.nativeAdFailedCallback(new IgawNativeAdErrorCode(IgawNativeAdErrorCode.EXCEPTION));
						}

					}
				});
			} catch (final Exception e) {

			}
		}

		@Override
		public void run() {
			super.run();
			InputStream httpStream = null;
			HttpURLConnection urlConn = null;

			try {
				Logger.logTrace(Thread.currentThread(), "url = " + url);
				// A malformed URL throws here and ends as an EXCEPTION failure, because
				// responseBody stays empty.
				URL httpUrl = new URL(url);
				urlConn = (HttpURLConnection) httpUrl.openConnection();
				urlConn.setRequestMethod("GET");
				urlConn.setDoInput(true);
				urlConn.setReadTimeout(timeoutMillis);
				urlConn.setConnectTimeout(timeoutMillis);
				// The http.agent system property supplies the device's default User-Agent string.
				urlConn.setRequestProperty("User-Agent", System.getProperty("http.agent"));
				httpStream = openFollowingRedirects(urlConn);

				if (httpStream != null) {
					StringBuilder builder = new StringBuilder();
					// With no charset given, InputStreamReader decodes with the platform default.
					// Lines are appended without separators, so line breaks in the reply are
					// dropped, which JSON parsing tolerates.
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpStream));
					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						builder.append(line);
					}

					responseBody = builder.toString();
				}
			} catch (final SocketTimeoutException s) {
				timedOut = true;
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				if (httpStream != null) {
					try {
						httpStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Build.VERSION.SDK is a string and is parsed to an int. Below API level 8,
				// keep-alive is also switched off process-wide; both branches disconnect the
				// connection.
				if (Integer.parseInt(Build.VERSION.SDK) < 8) {
					System.setProperty("http.keepAlive", "false");
					if (urlConn != null) {
						urlConn.disconnect();
						urlConn = null;
					}
				} else {
					if (urlConn != null) {
						urlConn.disconnect();
						urlConn = null;
					}
				}
			}
			// Reached after the finally block on every path, including timeouts and caught
			// exceptions.
			deliverResult();

		}

	}

}
