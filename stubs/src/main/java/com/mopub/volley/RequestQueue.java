package com.mopub.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for MoPub's repackaged Volley: runs each added request on a worker thread (an HTTP
 * GET) and delivers its result or error on the main looper.
 */
public class RequestQueue {

	private static final int TIMEOUT_MS = 2500;

	private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "volley-worker");
		thread.setDaemon(true);
		return thread;
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public <T> Request<T> add(final Request<T> request) {
		// Each request runs at once on its own pooled worker, with no cache, retry or cancel,
		// unlike Volley, which uses four network threads, a response cache and a retry policy.
		workers.execute(() -> {
			try {
				final T result = request.parseResponse(fetch(request.getUrl()));
				mainHandler.post(() -> request.deliverResponse(result));
			} catch (Exception e) {
				final VolleyError error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
				mainHandler.post(() -> request.deliverError(error));
			}
		});
		return request;
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new VolleyError("HTTP " + status + " from " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			}
		} finally {
			connection.disconnect();
		}
	}
}
