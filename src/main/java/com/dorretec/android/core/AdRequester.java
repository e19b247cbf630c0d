package com.dorretec.android.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.ads.net.NetworkTask;
import com.ads.net.model.AdGroupData;
import com.ads.net.model.InitInfo;
import com.ads.net.model.PkgAdList;
import com.ads.net.model.Section;
import com.ads.net.request.MessageDataRequest;
import com.ads.net.request.MessageUrlRequest;
import com.ads.net.request.Request;
import com.ads.net.request.RequestCallback;
import com.dorretec.android.ad.AdRequestBuilder;
import com.dorretec.android.ad.ServerUrls;

/**
 * The configuration gate and frequency-cap store that AdManager drives. requestAd fetches the
 * section's init_info and stores when the configuration expires ("conf_period", epoch ms), the
 * section's ad interval and the package-targeting flag ("pkg_flag": the server's pkg_target_use
 * and the app's "Pakage" opt-in). requestFallbackAd fetches the publisher and media's pkginfo and
 * stores, per section, the ad groups whose target packages are installed ("ad_group_no" + ids,
 * joined by '^'), and when that list expires ("pkg_target_period"). Periods come in seconds. The
 * values live in PrefsHelper's storage. Must be called on a Looper thread; the listener is told
 * there.
 */
public final class AdRequester {

	public interface Listener {
		/** The gate is passed: go on to the frequency cap. */
		void onEmpty();

		/** The request failed. */
		void onResult(Request.Status status);
	}

	public void requestAd(Context context, String appId, String zoneId, String slotId, int type, String tag, Listener listener) {
		send(context, "/init_info.mezzo", appId, zoneId, slotId, new Answer(context, appId, zoneId, intervalKey(appId, zoneId, slotId, type, tag), listener));
	}

	public void requestFallbackAd(Context context, String appId, String zoneId, Listener listener) {
		send(context, "/pkginfo.mezzo", appId, zoneId, "", new Answer(context, appId, zoneId, null, listener));
	}

	public static String getValue(Context context, String key) {
		return PrefsHelper.getString(context, key);
	}

	public static void setValue(Context context, String key, String value) {
		new PrefsHelper().putString(context, key, value);
	}

	public static boolean getFlag(Context context, String key) {
		return new PrefsHelper().getBoolean(context, key);
	}

	/**
	 * The minimum seconds between two ads of this slot, as the last init_info gave it; "0" (no
	 * limit) when none is stored.
	 */
	public static String getIntervalSeconds(Context context, String appId, String zoneId, String slotId, int type, String tag) {
		String interval = getValue(context, intervalKey(appId, zoneId, slotId, type, tag));
		return "".equals(interval.trim()) ? "0" : interval.trim();
	}

	private static String intervalKey(String appId, String zoneId, String slotId, int type, String tag) {
		return "ab_interval" + appId + zoneId + slotId + "_" + type + "_" + tag;
	}

	private static void send(Context context, String path, String appId, String zoneId, String slotId, Answer answer) {
		Request request;
		try {
			AdRequestBuilder builder = new AdRequestBuilder(context);
			String url = ServerUrls.getMtagUrl() + path + builder.buildRequestUrl(new StringBuilder(builder.getAdIdParam()),
					"", "", "", "", appId, zoneId, slotId, "", "", 0);
			request = answer.intervalKey != null ? new MessageDataRequest(context, url, null) : new MessageUrlRequest(context, url, null);
		} catch (Exception e) {
			answer.listener.onResult(Request.Status.CODE_ERROR);
			return;
		}
		request.listener = answer;
		new NetworkTask(context, new Handler(), false).execute(request);
	}

	private static long expiry(String seconds) {
		try {
			return System.currentTimeMillis() + Long.parseLong(seconds.trim()) * 1000;
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	/**
	 * True when the group's target packages are installed (all of them when andYn, else one) and
	 * none of its filter packages is.
	 */
	private static boolean targets(Context context, AdGroupData group) {
		int installed = installedCount(context, group.pkgTargetArray);
		boolean target = group.pkgTargetArray == null || (group.andYn ? installed == group.pkgTargetArray.length : installed > 0);
		return target && installedCount(context, group.pkgFilterArray) == 0;
	}

	private static int installedCount(Context context, String[] packages) {
		int count = 0;
		for (int i = 0; packages != null && i < packages.length; i++) {
			try {
				context.getPackageManager().getPackageInfo(packages[i].trim(), 0);
				count++;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return count;
	}

	/** Stores an init_info (intervalKey set) or pkginfo answer, then tells the listener. */
	private final class Answer implements RequestCallback {
		final Context context;
		final String appId;
		final String zoneId;
		final String intervalKey;
		final Listener listener;
		final Handler handler = new Handler();

		Answer(Context context, String appId, String zoneId, String intervalKey, Listener listener) {
			this.context = context;
			this.appId = appId;
			this.zoneId = zoneId;
			this.intervalKey = intervalKey;
			this.listener = listener;
		}

		public void onComplete(Context ctx, Request.Status status, Request request, Message message) {
			if (status != Request.Status.NETWORK_SUCCESS) {
				listener.onResult(status);
			} else if (request.result instanceof InitInfo) {
				InitInfo info = (InitInfo) request.result;
				setValue(context, "conf_period", String.valueOf(expiry(info.confPeriod)));
				setValue(context, intervalKey, info.abInterval);
				setValue(context, "pkg_target_seconds", info.pkgTargetPeriod);
				boolean pkgFlag = "1".equals(info.pkgTargetUse)
						&& "1".equals(context.getSharedPreferences("Pakage", Context.MODE_PRIVATE).getString("Pakage", ""));
				setValue(context, "pkg_flag", pkgFlag ? "1" : "0");
				if (pkgFlag) {
					requestFallbackAd(context, appId, zoneId, listener);
				} else {
					listener.onEmpty();
				}
			} else {
				for (Section section : ((PkgAdList) request.result).listSection.items) {
					StringBuilder groups = new StringBuilder();
					for (AdGroupData group : section.adList.items) {
						if (targets(context, group)) {
							groups.append(groups.length() == 0 ? "" : "^").append(group.adGroupNo);
						}
					}
					setValue(context, "ad_group_no" + section.publisherNo + section.mediaNo + section.sectionNo, groups.toString());
				}
				setValue(context, "pkg_target_period", String.valueOf(expiry(getValue(context, "pkg_target_seconds"))));
				listener.onEmpty();
			}
		}

		/** Offline: called on the request's worker thread. */
		public void cancel() {
			handler.post(new Runnable() {
				public void run() {
					listener.onResult(Request.Status.NETWORK_FAIL);
				}
			});
		}
	}
}
