/*
 * Caches downloaded images as files on external storage, named by an MD5 hex of the URL, and keeps
 * decoded bitmaps in a static weak-keyed map. load promotes the URL in recentUrls, then tries
 * memory, then decodes the cached file at a power-of-two sample size, and otherwise starts a
 * DownloadTask tied to the ImageView through a TaskDrawable. The static context must be set first:
 * path lookups read it, and with it null they fail inside their catch and return null. download
 * prefetches videos into a separate subdirectory.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.igaworks.displayad.common.image.BitmapCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public class BitmapCache{
	/**
	 * Keys are held weakly, so an entry can disappear once nothing else references its URL string.
	 */
	public static WeakHashMap<String, Bitmap> memoryCache = new WeakHashMap<String, Bitmap>();
	/**
	 * URLs ordered most recent first, so the last element is the one evicted when the cache grows
	 * past 70.
	 */
	public static ArrayList<String> recentUrls = new ArrayList<String>();
	public static Context context;
	public static int defaultSampleSize = 1;
	/**
	 * Doubles from defaultSampleSize while both halved dimensions still exceed the request; for
	 * 1000x800 with a 200x200 request it stops at 2, because 400/2 is not above 200.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = defaultSampleSize;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	/**
	 * Returns null when the file is absent, so load falls through to a download; zero width or
	 * height skips bounds decoding and keeps the default sample size.
	 */
	private static Bitmap decodeBitmap(String url, int width, int height,boolean isReDecode,boolean outBitmap){
		try {
			String path = getCacheFilePath(url,false);
			if (path==null) return null;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			int sampleSize = defaultSampleSize;
			if (width !=0 && height !=0) {
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set this only fills outWidth and outHeight, so the later
				// call does the real decode.
				BitmapFactory.decodeFile(path, options);
				// Calculate inSampleSize
				options.inJustDecodeBounds = false;
				sampleSize = computeSampleSize(options, width, height);
			}
			options.inSampleSize = sampleSize;
			options.inPreferredConfig = Bitmap.Config.RGB_565; // 메모리 절약 16
																			// BIT
			if (outBitmap) {
				return BitmapFactory.decodeFile(path, options);
			} else{
				// This decode ignores the options, so neither the sample size nor RGB_565 applies.
				return BitmapFactory.decodeFile(path);
			}
		} catch (OutOfMemoryError e) {
			try {
				e.printStackTrace();
				// WeakHashMap order is unspecified, so an arbitrary single entry is evicted. It is not
				// recycled, since a view may still show it.
				Iterator<String> keys = memoryCache.keySet().iterator();
				if (keys != null && keys.hasNext()) {
					String keyName = keys.next();
					Bitmap obj = memoryCache.get(keyName);
					if (obj != null) {
						memoryCache.remove(keyName);
					}
				}
				System.gc();
				// isReDecode limits recovery to one retry after an OutOfMemoryError.
				if (!isReDecode) {
					return decodeBitmap(url, width, height, true, outBitmap);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the view shows anything other than a TaskDrawable or when its task has
	 * been garbage collected.
	 */
	private static DownloadTask getDownloadTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof TaskDrawable) {
				return ((TaskDrawable) drawable).getTask();
			}
		}
		return null;
	}

	/**
	 * Returns a path only when the file already exists; it never creates the file, but it does
	 * create the directory and a .nomedia marker as side effects.
	 */
	public static String getCacheFilePath(String url,boolean isVideo) {
		try {
			
			boolean isPermission = false;
			int result =0;
			if (Build.VERSION.SDK_INT>=23) {
				result = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}else{
				result = context.getPackageManager().checkPermission (Manifest.permission.WRITE_EXTERNAL_STORAGE , context.getPackageName());
			}
			if (result == PackageManager.PERMISSION_GRANTED){
				isPermission = true;
				RewardLogger.logSimple(context, "APDownloader", "checkPermission : PERMISSION_GRANTED",Log.DEBUG);
			} else{
				isPermission = false;
				RewardLogger.logSimple(context, "APDownloader", "checkPermission : PERMISSION_DENIED",Log.DEBUG);
			}
			if (!isPermission) {
				return null;
			}
			File cacheDir = null;
			if (isVideo) {
				cacheDir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/igaw/cache/video");
			} else{
				cacheDir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/igaw/cache");
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// Hide cached files from the media scanner
			try {
				File noMediaFile = new File(cacheDir, ".nomedia");
				if (!noMediaFile.exists()) {
					noMediaFile.createNewFile();
				}
			} catch (Exception e) {
			}
			
			// A null digest, as md5 gives for a null URL, skips the lookup and ends with null.
			String md5Url = md5(url);
			if (md5Url != null && md5Url.length() > 0) {
				File cacheFile = new File(cacheDir, md5Url);
				if (cacheFile.exists()) {
					return cacheFile.getAbsolutePath();
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Skips the download when the video is already cached.
	 */
	public static void download(String url) {
		if (getCacheFilePath(url,true) != null)
			return;
		RewardLogger.logSimple(context, "APDownloader", "Video downloading...",Log.DEBUG);
		new DownloadTask(context, url).start();
	}

	public static void load(final String url, final ImageView imageView, int width,
			int height, final BitmapCallback callback) {
		try {
			boolean isReDecode = false;
			if (memoryCache == null) {
				memoryCache = new WeakHashMap<String, Bitmap>();
			}
			try {
				if (recentUrls == null) {
					recentUrls = new ArrayList<String>();
				}
				// Removing before inserting keeps each URL listed once.
				int index = recentUrls.indexOf(url);
				if (index >= 0) {
					recentUrls.remove(index);
				}
				recentUrls.add(0, url);
			} catch (Exception e) {
			}

			Bitmap bitmap = memoryCache.get(url);
			// init new image
			if (bitmap == null) {
				// Marks a memory miss, so trimming below runs only after one.
				isReDecode = true;
				bitmap = decodeBitmap(url, width, height,false,true);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
			}
			if (bitmap != null) {
				if (callback != null)
					callback.onBitmapLoaded(bitmap);
				if (imageView != null) {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageBitmap(bitmap);
				}
			} else if (cancelOldTask(url, imageView)) {
				if (memoryCache.size() > 70) {
					memoryCache.clear();
				}
				if (imageView != null) {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setBackgroundColor(Color.TRANSPARENT);
				}
				
				// The drawable holds the task only weakly, and the task keeps the drawable, so
				// getDownloadTask can later find it through the view.
				DownloadTask task = new DownloadTask(context, url, imageView, width, height, callback,true);
				TaskDrawable taskDrawable = new TaskDrawable(task);
				task.setDrawable(taskDrawable);

				task.start();
			}
			if (isReDecode) {
				// Past 70 entries the least recent URL leaves both structures; an empty list makes
				// get(-1) throw, which is caught here.
				if (memoryCache.size() > 70) {
					// Cache array remove
					try {
						int last = recentUrls.size()-1;
						Bitmap lastByte = memoryCache.get(recentUrls.get(last));
						if (lastByte != null) {
							memoryCache.remove(recentUrls.get(last));
						}
						recentUrls.remove(last);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels a pending task for a different URL and returns true; it returns false only when the
	 * view's task targets the same URL.
	 */
	private static boolean cancelOldTask(String url, ImageView imageView) {
		DownloadTask oldTask = getDownloadTask(imageView);
		if (oldTask != null) {
			if (oldTask.url == null
					|| (oldTask.url != null && !oldTask.url.equals(url))) {
				oldTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Transparent placeholder, color 0, that lets an ImageView point back at its pending
	 * DownloadTask.
	 */
	static class TaskDrawable extends ColorDrawable {
		private final WeakReference<DownloadTask> task;

		public TaskDrawable(DownloadTask task) {
			super(0);
			this.task = new WeakReference<DownloadTask>(task);
		}

		public DownloadTask getTask() {
			return task.get();
		}
	}

	public static String md5(String url) {
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(url.getBytes());
			byte[] messageDigest = digest.digest();

			// Formatter treats negative bytes as unsigned, so each byte gives exactly two
			// uppercase hex digits and the name is always 32 characters.
			String md5 = String
					.format("%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X",
							messageDigest[0], messageDigest[1],
							messageDigest[2], messageDigest[3],
							messageDigest[4], messageDigest[5],
							messageDigest[6], messageDigest[7],
							messageDigest[8], messageDigest[9],
							messageDigest[10], messageDigest[11],
							messageDigest[12], messageDigest[13],
							messageDigest[14], messageDigest[15]);

			return md5;
		} catch (Exception e) {
		}

		return null;
	}

}
