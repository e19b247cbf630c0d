package com.mopub.volley;

/**
 * Stand-in for MoPub's repackaged Volley: the callbacks a request delivers on the main thread.
 */
public class Response {

	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
