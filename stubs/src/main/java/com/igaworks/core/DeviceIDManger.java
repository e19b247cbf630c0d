package com.igaworks.core;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the maker's common library (not served by any registry): the device's advertising
 * id, read from Google Play services' client off the caller's thread, and the MD5 helper.
 */
public class DeviceIDManger {

	private static DeviceIDManger instance;
	private volatile AdvertisingIdClient.AdInfo adInfo;

	public static synchronized DeviceIDManger getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceIDManger();
		}
		return instance;
	}

	/**
	 * Returns the id read before, or null, and hands the listener the id, or null when it cannot be
	 * read, on a background thread.
	 */
	public AdvertisingIdClient.AdInfo getAndroidADID(final Context context, final AdvertisingIdClient.ADIDCallbackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
							com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
					adInfo = new AdvertisingIdClient.AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
				} catch (Exception e) {
					adInfo = null;
				}
				if (listener != null) {
					listener.onResult(adInfo);
				}
			}
		}, "adid").start();
		return adInfo;
	}

	/** The lowercase hex MD5 of the text (of "" for null). */
	public static String getMd5Value(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}
}
