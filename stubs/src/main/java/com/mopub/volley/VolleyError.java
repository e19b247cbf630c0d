package com.mopub.volley;

/**
 * Stand-in for MoPub's repackaged Volley: the error handed to a request's error listener.
 */
public class VolleyError extends Exception {

	public VolleyError(String message) {
		super(message);
	}

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
