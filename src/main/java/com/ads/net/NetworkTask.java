/*
 * Runs one ad request off the UI thread as an AsyncTask. onPreExecute checks connectivity on the
 * UI thread. doInBackground then either cancels when offline or opens a connection: a JSON POST
 * for https URLs and a GET without a body for any other scheme. The outcome becomes a
 * Request.Status (NETWORK_SUCCESS, SERVER_FAIL or TIMEOUT) and is passed with the context and UI
 * Handler to the request itself, so the post-execute callbacks hold no logic. A task cancelled
 * from outside before it reports delivers nothing.
 */
package com.ads.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.a.a.MiscUtils;
import com.ads.net.request.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * AsyncTask exists from API 3. Each run sends one Request and reports the outcome through
 * request.handleResponse on the worker thread.
 */
@TargetApi(android.os.Build.VERSION_CODES.CUPCAKE)
public final class NetworkTask extends AsyncTask<Request, Integer, Request> {
	/**
	 * Read once at class load and joined into every User-Agent as "<MODEL> <RELEASE> Android OS
	 * SampleSDKVer=2.0". Both are public and non-final, so assigning them changes the headers of
	 * later requests.
	 */
	public static String osVersion = android.os.Build.VERSION.RELEASE;
	public static String deviceModel = android.os.Build.MODEL;

	private Context context = null;
	private Handler handler = null;
	public ResultListener listener = null;
	/**
	 * Starts true and is overwritten in onPreExecute on the UI thread before doInBackground reads
	 * it, so connectivity is judged once per run.
	 */
	private boolean enabled = true;
	private boolean keepAlive = false;
	/**
	 * Passed to every handleResponse call; the constructor sets it false and nothing in this class
	 * changes it.
	 */
	private boolean silent = false;

	public NetworkTask(Context context, Handler uiHandler, boolean keepAlive) {
		this.context = context;
		this.handler = uiHandler;
		this.keepAlive = keepAlive;
		this.silent = false;
	}

	@Override
	protected final void onPreExecute() {
		// Check Network
		enabled = MiscUtils.isNetworkAvailable(context);
		
		super.onPreExecute();
	}

	@Override
	protected final Request doInBackground(Request... params) {
		Request request = null;
		HttpURLConnection connection = null;
		OutputStream os = null;

		// Only the first Request is used and any extra arguments are ignored; calling execute with
		// no arguments throws ArrayIndexOutOfBoundsException here.
		request = params[0];

		// Offline means cancel and call listener.cancel, but handleResponse is never called. A
		// task that is already cancelled reports nothing.
		if (!enabled) {
			if (!isCancelled()) {
				cancel(true);
				if (request.listener != null) {
					request.listener.cancel();
				}
			}

			return request;
		}

		try {
			if (!isCancelled()) {
				if (request.getUrl().getProtocol().toLowerCase(Locale.getDefault()).equals("https")) 
				{	//HTTPS
					// Reinstalls a process-wide default TLS socket factory before the connection
					// is opened, so the new connection picks it up.
					SslUtil.initSslContext();

					connection = (HttpsURLConnection) request.getUrl().openConnection();
					((HttpsURLConnection)connection).setHostnameVerifier(SslUtil.HOSTNAME_VERIFIER);
					
					String userAgent = String.valueOf(deviceModel) + " " + String.valueOf(osVersion) + " Android OS SampleSDKVer=2.0";		

					// 3000 ms to connect and 1500 ms to read; going past either raises
					// SocketTimeoutException, which is reported as TIMEOUT below.
					connection.setConnectTimeout(3 * 1000);
					connection.setReadTimeout(1500);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					// Redirects are not followed, so a 3xx status reaches the status check below
					// unchanged.
					connection.setInstanceFollowRedirects(false);
					connection.setRequestProperty("User-Agent", userAgent);
					connection.setRequestProperty("Accept-Charset", "UTF-8");
					connection.setRequestProperty("Content-Type", "application/json");
					connection.setRequestProperty("Cache-Control", "no-cache");

					// Getting the output stream opens the connection, so the body is written here,
					// before connect() and getResponseCode() run.
					os = connection.getOutputStream();

					if (request.body != null) {
						if (!request.body.equals("")) {
							// getBytes() encodes the body with the platform default charset.
							os.write(request.body.getBytes());
							os.flush();
						}
					}
				} else {	//HTTP
					connection = (HttpURLConnection)request.getUrl().openConnection();
					String userAgent = String.valueOf(deviceModel) + " " + String.valueOf(osVersion) + " Android OS SampleSDKVer=2.0";		

					connection.setConnectTimeout(3 * 1000);
					connection.setReadTimeout(1500);
					// Output is not enabled, so request.body is never sent on this path.
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setInstanceFollowRedirects(false);
					connection.setRequestProperty("User-Agent", userAgent);
					connection.setRequestProperty("Accept-Charset", "UTF-8");
					connection.setRequestProperty("Content-Type", "application/json");
					connection.setRequestProperty("Cache-Control", "no-cache");
				}
			}
			
			// connection stays null only when the task was already cancelled at the check above;
			// because cancellation is permanent, the else branch then reports nothing.
			if (connection != null) {
				connection.connect();

	            int responseCode = connection.getResponseCode();

				// Codes 200 through 302 all count as success. For example, a 301 is passed on as
				// NETWORK_SUCCESS with its unfollowed response stream, while a 304 or 404 gives
				// SERVER_FAIL.
				if (responseCode >= 200 && responseCode <= 302) {
					if (!isCancelled()) {
						InputStream is = connection.getInputStream();
						
						// The stream is closed as soon as handleResponse returns, so the request
						// has to read it during the call.
						request.handleResponse(context, is, handler, silent, Request.Status.NETWORK_SUCCESS);
						is.close();
					}
				} else {
					if (!isCancelled()) {
						request.handleResponse(context, null, handler, silent, Request.Status.SERVER_FAIL);
					}
				}
			} else {
				if (!isCancelled()) {
					request.handleResponse(context, null, handler, silent, Request.Status.SERVER_FAIL);
				}
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException extends IOException and is caught first, so timeouts report
			// TIMEOUT rather than SERVER_FAIL. cancel(true) makes AsyncTask run onCancelled
			// instead of onPostExecute.
			if (!isCancelled()) {
				cancel(true);
				request.handleResponse(context, null, handler, silent, Request.Status.TIMEOUT);
				e.printStackTrace();
			}
		} catch (IOException e) {
			// Covers failures in opening, writing, connecting and reading, including
			// openConnection itself.
			if (!isCancelled()) {
				cancel(true);
				request.handleResponse(context, null, handler, silent, Request.Status.SERVER_FAIL);
				e.printStackTrace();
			}
		} finally {
			// The request stream is closed and the connection released on every path, including
			// after an exception.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return request;
	}

	@Override
	protected final void onCancelled() {
		// These overrides only call super; results have already been delivered from
		// doInBackground.
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Request result) {
		super.onPostExecute(result);
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public interface ResultListener {
	}
}
