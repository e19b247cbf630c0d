package com.ads.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.net.URL;

/**
 * Fetches baseUrl + imageName + ".png" and posts the decoded bitmap to handler in msg.obj.
 * Exceptions are printed and nothing is sent.
 */
public final class BitmapLoader$3 implements Runnable {
	final BitmapLoader loader;
	private final Handler handler;
	private final Context context;
	private final String baseUrl;
	private final String imageName;
	
	public BitmapLoader$3(BitmapLoader loader, String baseUrl, String imageName, Context context, Handler handler){
		this.loader = loader;
		this.baseUrl = baseUrl;
		this.context = context;
		this.handler = handler;
		this.imageName = imageName;
	}
	@Override
	public final void run() { 
	    try{    
	    	// baseUrl must end with a slash, e.g. interBaseUrl with "close" gives
	    	// .../inter/close.png.
	    	String fullImageUrl = baseUrl + imageName + ".png";
			int density = context.getResources().getDisplayMetrics().densityDpi;
		switch (density)
			{
		case DisplayMetrics.DENSITY_LOW:
			fullImageUrl = baseUrl + imageName + ".png";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			fullImageUrl = baseUrl + imageName + ".png";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			fullImageUrl = baseUrl + imageName + ".png";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			fullImageUrl = baseUrl + imageName + ".png";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			fullImageUrl = baseUrl + imageName + ".png";
			break;
			}
	    	URL url = new URL(fullImageUrl);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDensity=DisplayMetrics.DENSITY_MEDIUM;
			opts.inTargetDensity=context.getResources().getDisplayMetrics().densityDpi;
			opts.inScaled=true;
	        // Overwrites the shared loader bitmap, so a concurrent load can replace it.
	        loader.bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
	        Message msg = new Message();
			msg.obj = loader.bitmap;
			handler.sendMessage(msg);
	    } catch (Exception e) {
	        e.printStackTrace(); 
	    }
	}
}
