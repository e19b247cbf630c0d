/*
 * Decodes the file at path into banner.bitmap and posts the size on success, without any ad data.
 * finishHandler is always signalled, and then an empty message goes to imageHandler on success or
 * to errorHandler on failure.
 */
package com.dorretec.android.view;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;

final class BitmapDecodeTask implements Runnable {
	private final String path;
	private final int width;
	private final int height;
	final BannerView banner;

	BitmapDecodeTask(BannerView banner, String path, int width, int height) {
		this.banner = banner;
		this.path = path;
		this.width = width;
		this.height = height;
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
				f.delete();
			}
			fis.close();
		} catch (Exception e) {
			// An exception here also calls showError(-900) directly, before the errorHandler
			// message is sent below.
			banner.showError(-900);
			e.printStackTrace();
		}
		banner.finishHandler.sendMessage(new Message());
		Handler h = invalid ? banner.errorHandler : banner.imageHandler;
		h.sendMessage(new Message());
	}
}
