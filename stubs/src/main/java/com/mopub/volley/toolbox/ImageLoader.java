package com.mopub.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

/**
 * Stand-in for MoPub's repackaged Volley: fetches an image through a request queue and hands the
 * decoded bitmap to the listener on the main thread.
 */
public class ImageLoader {

	private final RequestQueue queue;

	public ImageLoader(RequestQueue queue) {
		this.queue = queue;
	}

	/**
	 * Volley first calls onResponse at once with isImmediate true and caches bitmaps; this stub
	 * calls it only after decoding, always with false.
	 */
	public ImageContainer get(String requestUrl, final ImageListener listener) {
		final ImageContainer container = new ImageContainer();
		queue.add(new Request<Bitmap>(requestUrl, listener) {
			@Override
			protected Bitmap parseResponse(byte[] body) throws Exception {
				Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
				if (bitmap == null) {
					throw new VolleyError("not an image: " + getUrl());
				}
				return bitmap;
			}

			@Override
			protected void deliverResponse(Bitmap bitmap) {
				container.bitmap = bitmap;
				listener.onResponse(container, false);
			}
		});
		return container;
	}

	public interface ImageListener extends Response.ErrorListener {
		void onResponse(ImageContainer response, boolean isImmediate);
	}

	public static class ImageContainer {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
