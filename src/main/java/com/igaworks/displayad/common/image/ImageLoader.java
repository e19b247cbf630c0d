package com.igaworks.displayad.common.image;

import android.widget.ImageView;

import com.igaworks.displayad.part.onespot.video.reward.BitmapCache;

/** The display ads' name for the SDK's one image loader, BitmapCache.load. */
public class ImageLoader {

	public static void load(String url, ImageView imageView, int width, int height, BitmapCallback callback) {
		BitmapCache.load(url, imageView, width, height, callback);
	}
}
