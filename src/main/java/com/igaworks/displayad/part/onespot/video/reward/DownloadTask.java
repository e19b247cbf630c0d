/*
 * BitmapCache builds a task, calls setDrawable to mark the view as waiting, and starts the thread.
 * run fetches the bytes, decodes them here off the main thread, then posts one runnable to the
 * main looper that fills BitmapCache.memoryCache, the view and the callback. The view's current
 * drawable is compared with this task's drawable, so setDrawable must run before start for the
 * bitmap to be shown. cancel stops that main-thread delivery; the video path never reads the flag.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.igaworks.displayad.common.image.BitmapCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL for BitmapCache off the main thread. An image is decoded (sampled down to the
 * asked size), kept in the memory cache, and on the main looper shown in its view, unless the view
 * has moved on to another task, and handed to the callback (null when it failed). A video is
 * stored in the video cache folder.
 */
class DownloadTask extends Thread {

	final String url;
	/**
	 * Weak, so a slow download does not keep the view or its activity alive.
	 */
	private final WeakReference<ImageView> imageView;
	private final int width;
	private final int height;
	private final BitmapCallback callback;
	private final boolean image;
	/**
	 * Compared by identity on the main thread to tell whether the view still waits for this task.
	 */
	private BitmapCache.TaskDrawable drawable;
	/**
	 * Volatile because cancel runs on another thread than the posted runnable that reads it.
	 */
	private volatile boolean cancelled;

	/**
	 * Video form: no view, no callback and image false, so run writes the bytes to the video cache
	 * folder.
	 */
	DownloadTask(Context context, String url) {
		this(context, url, null, 0, 0, null, false);
	}

	DownloadTask(Context context, String url, ImageView imageView, int width, int height, BitmapCallback callback, boolean image) {
		this.url = url;
		this.imageView = new WeakReference<ImageView>(imageView);
		this.width = width;
		this.height = height;
		this.callback = callback;
		this.image = image;
	}

	/** Marks the view as waiting for this task. */
	void setDrawable(BitmapCache.TaskDrawable drawable) {
		this.drawable = drawable;
		if (imageView.get() != null) {
			imageView.get().setImageDrawable(drawable);
		}
	}

	/**
	 * Setting the flag only suppresses delivery of an image; a video download that finishes is
	 * still stored.
	 */
	void cancel(boolean interrupt) {
		cancelled = true;
		if (interrupt) {
			interrupt();
		}
	}

	@Override
	public void run() {
		byte[] data;
		try {
			// Any failure here, including a timeout or an HTTP error status that makes
			// getInputStream throw, becomes null data.
			data = fetch();
		} catch (Exception e) {
			data = null;
		}
		if (!image) {
			if (data != null) {
				store(data);
			}
			return;
		}
		final Bitmap bitmap = data == null ? null : decode(data);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread, so a cancel made any time before the post runs skips
				// the cache, the view and the callback.
				if (cancelled) {
					return;
				}
				if (bitmap != null) {
					// Cached even when the view has moved on to another task.
					BitmapCache.memoryCache.put(url, bitmap);
				}
				ImageView view = imageView.get();
				if (bitmap != null && view != null && view.getDrawable() == drawable) {
					view.setImageBitmap(bitmap);
				}
				// The callback gets null on a failed fetch or an undecodable image.
				if (callback != null) {
					callback.onBitmapLoaded(bitmap);
				}
			}
		});
	}

	private void store(byte[] data) {
		File dir = new File(Environment.getExternalStorageDirectory(), "igaw/cache/video");
		dir.mkdirs();
		// Written under a ".part" name and renamed only after a full write, so a file under the
		// final md5 name is complete; a failed write returns before the rename.
		File part = new File(dir, BitmapCache.md5(url) + ".part");
		try (FileOutputStream out = new FileOutputStream(part)) {
			out.write(data);
		} catch (Exception e) {
			return;
		}
		part.renameTo(new File(dir, BitmapCache.md5(url)));
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only when both sizes are non-zero: a bounds-only pass reads the image dimensions without
		// allocating pixels, and BitmapCache.computeSampleSize picks the factor from them and the
		// asked size.
		if (width != 0 && height != 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = BitmapCache.computeSampleSize(options, width, height);
		}
		// With no size asked the image decodes at full size; bytes that are not an image decode to
		// null.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private byte[] fetch() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read each give up after 5000 ms.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Runs even when reading throws, so the connection is always released.
			connection.disconnect();
		}
	}
}
