package com.mopub.volley.toolbox;

import android.content.Context;

import com.mopub.volley.RequestQueue;

/**
 * Stand-in for MoPub's repackaged Volley: creates a started request queue.
 */
public class Volley {

	public static RequestQueue newRequestQueue(Context context) {
		return new RequestQueue();
	}
}
