package com.igaworks.displayad.common.image;

import android.graphics.Bitmap;

/** Hears, on the main thread, the image a loader fetched; null when it could not. */
public interface BitmapCallback {

	void onBitmapLoaded(Bitmap bitmap);
}
