package com.mopub.volley.toolbox;

import com.mopub.volley.Request;
import com.mopub.volley.Response;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for MoPub's repackaged Volley: a GET whose body is parsed as a JSON object. The
 * request body argument is kept for the caller's signature; only null (GET) is used here.
 */
public class JsonObjectRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> listener;

	public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, errorListener);
		this.listener = listener;
	}

	@Override
	protected JSONObject parseResponse(byte[] body) throws Exception {
		return new JSONObject(new String(body, StandardCharsets.UTF_8));
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
