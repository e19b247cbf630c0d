/*
 * Decodes a cached image file into banner.bitmap and then signals the banner's handlers in order.
 * sizeHandler gets the width and height on success, and finishHandler is always signalled. Last,
 * adHandler gets the NtAdData on success, or errorHandler gets an empty message on failure.
 */
package com.dorretec.android.view;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.ads.net.model.NtAdData;

import java.io.File;
import java.io.FileInputStream;

final class BitmapDecodeAdTask implements Runnable {
	private final String path;
	private final int width;
	private final int height;
	private final NtAdData adData;
	final BannerView banner;

	BitmapDecodeAdTask(BannerView banner, String path, int width, int height,
			NtAdData adData) {
		this.banner = banner;
		this.path = path;
		this.width = width;
		this.height = height;
		this.adData = adData;
	}

	public final void run() {
		// stays true unless the bitmap was decoded successfully
		boolean invalid = true;
		try {
			FileInputStream fis = new FileInputStream(path);
			banner.bitmap = BitmapFactory.decodeStream(fis);
			if (banner.bitmap != null) {
				Message msg = new Message();
				msg.arg1 = width;
				msg.arg2 = height;
				banner.sizeHandler.sendMessage(msg);
				invalid = false;
			} else {
				File f = new File(path);
				// A file that BitmapFactory cannot decode is deleted from disk.
				f.delete();
			}
			fis.close();
		} catch (Exception e) {
			// An exception, such as a missing file, is only printed; invalid stays true, so
			// errorHandler is still signalled below.
			e.printStackTrace();
		}

		banner.finishHandler.sendMessage(new Message());

		if (invalid) {
			banner.errorHandler.sendMessage(new Message());
		} else {
			Message msg = new Message();
			msg.obj = adData;
			banner.adHandler.sendMessage(msg);
		}
	}
}
