package com.ads.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.net.URL;

/**
 * Fetches the close image picked by screen density and posts the decoded bitmap to handler in
 * msg.obj.
 */
public final class BitmapLoader$1 implements Runnable {

	final BitmapLoader loader;
	private final Context context;
	private final Handler handler;
	
	public BitmapLoader$1(BitmapLoader loader, Context context, Handler handler){
		this.loader = loader;
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		try {
			// Any density not matched below keeps this xxhigh image.
			String fullImageUrl = "http://images.sdk.example/sdk/Image/android/inter/close_exxhigh.png";
			int density = context.getResources().getDisplayMetrics().densityDpi;
			switch (density)
			{
			// Low, medium and high densities all share one image.
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
			case DisplayMetrics.DENSITY_HIGH:
				fullImageUrl = "http://images.sdk.example/sdk/Image/android/inter/close_high.png";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				fullImageUrl = "http://images.sdk.example/sdk/Image/android/inter/close_exhigh.png";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				fullImageUrl = "http://images.sdk.example/sdk/Image/android/inter/close_exxhigh.png";
				break;
			}
			URL url = new URL(fullImageUrl);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The image is treated as 160 dpi and scaled to the screen, e.g. on a 320-dpi screen a
			// 30-pixel image becomes 60 pixels.
			opts.inDensity=DisplayMetrics.DENSITY_MEDIUM;
			opts.inTargetDensity=context.getResources().getDisplayMetrics().densityDpi;
			opts.inScaled=true;
			// Replaces the shared loader bitmap before posting; on an exception nothing is sent.
			this.loader.bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream(),null,opts);
			Message msg = new Message();
			msg.obj = this.loader.bitmap;
			this.handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
