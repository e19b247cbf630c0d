package com.ads.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.net.URL;

@TargetApi(Build.VERSION_CODES.DONUT)
public final class BitmapLoader {
	
	/**
	 * Shared result slot. The loader runnables also write here, and a non-null value makes
	 * loadLogo skip the fetch.
	 */
	public Bitmap bitmap = null;
	
	@SuppressLint("NewApi")
	public final void loadLogo(final String imageUrl, final Handler handler) {
		// Fetches at most once after a successful decode. A failed decode leaves bitmap null, so a
		// later call retries.
		if(this.bitmap == null){
			new Thread (
					new Runnable(){
						public final void run() { 
						    try{    
						    	// imageUrl must end with a slash, e.g. bannerBaseUrl gives
						    	// .../banner/logo.png.
						    	String fullImageUrl = imageUrl + "logo.png";
						    	URL url = new URL(fullImageUrl);
						        // Runs on the new thread. The handler gets the bitmap in msg.obj,
						        // which may be null; on an exception nothing is sent.
						        bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
				    			Message msg = new Message();
				    			msg.obj = bitmap;
				    			handler.sendMessage(msg);
						    } catch (Exception e) {
						        e.printStackTrace(); 
						    } 
						}
					}
					).start();
		}
	}
	
	/* ========TYPE .png ==================================================*/
	public static final class ImageBaseUrls{
		public static String movieBaseUrl = "http://images.sdk.example/sdk/Image/android/movie/";
		public static String interBaseUrl = "http://images.sdk.example/sdk/Image/android/inter/";
		public static String bannerBaseUrl = "http://images.sdk.example/sdk/Image/android/banner/";
		public static String solidBaseUrl = "http://images.sdk.example/sdk/Image/android/solid/";
	}
	
	/**
	 * Names carry no extension; the loaders append ".png".
	 */
	public static final class ButtonImages {
		public static String closeImage = "close";
		public static String muteImage = "mute";
		public static String onImage = "on";
		public static String logoImage = "logo";
		public static String soundMuteImage = "mute";
		public static String soundOnImage = "on";
		public static String closeIconImage= "close";
	}
}
