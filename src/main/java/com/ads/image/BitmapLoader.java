/*
 * Downloads PNG images on a new background thread per call and passes each decoded Bitmap to the
 * caller's Handler as the obj of a new Message. loadLogo and requestBitmap both store into the
 * shared bitmap field, so a later download overwrites an earlier one, while loadCloseImage stores
 * into closeBitmap. An exception is only printed, and the handler then gets no message. The nested
 * classes hold public static base URLs, each ending in a slash, and image-name stems without the
 * .png suffix.
 */
package com.ads.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.net.URL;

@TargetApi(Build.VERSION_CODES.DONUT)
public final class BitmapLoader {
	
	/**
	 * loadLogo reads this before it starts a thread. Once either loader has set it to a non-null
	 * value, loadLogo returns without downloading or sending a message.
	 */
	public Bitmap bitmap = null;
	
	/**
	 * Appends "logo.png" directly onto imageUrl, so the base must end in a slash, as every
	 * ImageBaseUrls entry does.
	 */
	@SuppressLint("NewApi")
	public final void loadLogo(final String imageUrl, final Handler handler) {
		if(this.bitmap == null){
			new Thread (
					new Runnable(){
						public final void run() {
						    try{    
						    	String fullImageUrl = imageUrl + "logo.png";
						    	URL url = new URL(fullImageUrl);
						        InputStream stream = url.openConnection().getInputStream();
						        // decodeStream returns null for bytes it cannot decode, and that
						        // null is still stored and sent as msg.obj.
						        bitmap = BitmapFactory.decodeStream(stream);
						        stream.close();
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
	
	/** Close image slot, filled by loadCloseImage. */
	public Bitmap closeBitmap = null;

	/**
	 * Chooses the close image by densityDpi. Low, medium and high share one file, xhigh and xxhigh
	 * each get their own, and any other value keeps the default assigned first.
	 */
	public final void loadCloseImage(final Context context, final Handler handler) {
		new Thread(new Runnable() {
			public final void run() {
				try {
					String fullImageUrl = "http://images.sdk.example/sdk/Image/android/inter/close_exxhigh.png";
					int density = context.getResources().getDisplayMetrics().densityDpi;
					switch (density)
					{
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
					// Marking the image as medium density and targeting the device's densityDpi
					// makes the decoder scale it. For example, a 40-pixel image on a 320 dpi
					// screen decodes 80 pixels wide.
					opts.inDensity=DisplayMetrics.DENSITY_MEDIUM;
					opts.inTargetDensity=context.getResources().getDisplayMetrics().densityDpi;
					opts.inScaled=true;
					// Stored in its own slot, apart from the logo's bitmap; on an exception nothing is sent.
					closeBitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream(),null,opts);
					Message msg = new Message();
					msg.obj = closeBitmap;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches baseUrl + imageName + ".png". For example, interBaseUrl with the stem muteImage
	 * gives mute.png under that base. Every density case builds the same string, and the result
	 * replaces the shared bitmap field.
	 */
	public final void requestBitmap(final Context context, final String baseUrl, final String imageName, final Handler handler) {
		new Thread(new Runnable() {
			public final void run() {
			    try{    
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
			        bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			        Message msg = new Message();
					msg.obj = bitmap;
					handler.sendMessage(msg);
			    } catch (Exception e) {
			        e.printStackTrace(); 
			    }
			}
		}).start();
	}

	/* ========TYPE .png ==================================================*/
	public static final class ImageBaseUrls{
		public static String movieBaseUrl = "http://images.sdk.example/sdk/Image/android/movie/";
		public static String interBaseUrl = "http://images.sdk.example/sdk/Image/android/inter/";
		public static String bannerBaseUrl = "http://images.sdk.example/sdk/Image/android/banner/";
		public static String solidBaseUrl = "http://images.sdk.example/sdk/Image/android/solid/";
	}
	
	public static final class ButtonImages {
		/**
		 * Some stems are shared: muteImage and soundMuteImage name the same file, as do onImage
		 * and soundOnImage, and closeImage and closeIconImage.
		 */
		public static String closeImage = "close";
		public static String muteImage = "mute";
		public static String onImage = "on";
		public static String logoImage = "logo";
		public static String soundMuteImage = "mute";
		public static String soundOnImage = "on";
		public static String closeIconImage= "close";
	}
}
