package com.mopub.network;

import android.content.Context;

import com.mopub.volley.toolbox.ImageLoader;
import com.mopub.volley.toolbox.Volley;

/**
 * Stand-in for the MoPub SDK's shared networking: one image loader for the process.
 */
public class Networking {

	private static ImageLoader imageLoader;

	public static synchronized ImageLoader getImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(Volley.newRequestQueue(context));
		}
		return imageLoader;
	}
}
