package com.mopub.volley;

/**
 * Stand-in for MoPub's repackaged Volley: a GET of one URL whose body is parsed on the worker
 * thread and delivered on the main thread.
 */
public abstract class Request<T> {

	private final String url;
	private final Response.ErrorListener errorListener;

	protected Request(String url, Response.ErrorListener errorListener) {
		this.url = url;
		this.errorListener = errorListener;
	}

	public String getUrl() {
		return url;
	}

	/** Turns the response body into the result; throwing reports a VolleyError. */
	protected abstract T parseResponse(byte[] body) throws Exception;

	protected abstract void deliverResponse(T response);

	void deliverError(VolleyError error) {
		if (errorListener != null) {
			errorListener.onErrorResponse(error);
		}
	}
}
