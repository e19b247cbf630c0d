package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;

import java.io.File;

/** Tells whether the device is rooted: an su binary in one of the usual places. */
public class EnvironmentChecker {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su" };

	public static boolean isCompromised(Context context) {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
