/*
 * Singleton that coordinates ad requests and the advertising id. The id is read from a
 * PreferenceStore under "ad_id"; when it is absent, AdIdTask fetches it and the id is saved back,
 * after which Callback.onReady is posted to the caller's handler. requestAd decides on a
 * background thread between a regular request, a fallback request and an empty result, using
 * stored period values. Handlers made on the calling thread carry each outcome back to that
 * thread. An empty outcome leads to shouldShowAd, which throttles each slot by the time it last
 * showed.
 */
package com.dorretec.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ads.lib.data.AdIdClient.AdResponse;
import com.ads.util.PreferenceStore;
import com.ads.lib.listener.AdInfoListener;
import com.ads.net.request.Request;
import com.dorretec.android.device.DeviceInfo;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class AdManager {

	/**
	 * Set by getInstance on first use and not replaced afterwards.
	 */
	private static AdManager instance = null;
	/**
	 * Starts empty and is set from the store or from a lookup result.
	 */
	public String adId = "";

	/**
	 * Replaced with a new PreferenceStore on each load; AdIdSaveListener writes through it only
	 * once it has been set.
	 */
	public PreferenceStore adStore = null;

	public static interface AdCheckListener {
		public void onResult(Request.Status status);

		public void onCheck(boolean enable);
	}

	public String zoneId = "", slotId = "", appId = "";

	public DeviceInfo deviceInfo = null;

	/**
	 * Creates DeviceInfo on first use. type indexes its responseFormats array, so a type outside
	 * that array throws.
	 */
	public String getResponseFormat(int type) {
		if (deviceInfo == null)
			deviceInfo = new DeviceInfo();

		return "i_response_format=" + deviceInfo.responseFormats[type];
	}

	/**
	 * Reads the saved id on the calling thread. With nothing saved, it returns whatever adId
	 * already holds, which is empty at first.
	 */
	public String loadAdId(final Context context) {
		adStore = new PreferenceStore(context);

		if (adStore != null) {
			if (adStore.contains("ad_id")) {
				adId = adStore.getString("ad_id");
			}
		}
		return adId;
	}

	public Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Resolves the id without blocking the caller. A background thread checks the store and either
	 * posts onReady at once or posts task.execute to handler, so the lookup starts from that
	 * handler's thread.
	 */
	public void loadAdIdAsync(final Handler handler, final Context context,
			final Callback callback) {
		// Built before the store check so the background Runnable can start it; only the branch
		// with no saved id executes it, once.
		final AdIdTask task = new AdIdTask(context,
				new AdInfoListener() {
					@Override
					public void onLoaded(AdResponse adInfo) {
						adStore = new PreferenceStore(context);
						// A null result means the lookup failed; onReady then comes at once, with no
						// id stored, so the ad is requested without one.
						if (adInfo == null) {
							handler.post(new Runnable() {
								public final void run() {
									callback.onReady();
								}
							});
						} else {
							adId = adInfo.adId;

							if (adStore != null) {
								// The write runs off the handler's thread, and onReady is posted
								// from inside this thread after putString returns.
								new Thread(new Runnable() {
									public final void run() {
										adStore.putString("ad_id", adId);
										
										handler.post(new Runnable() {
											public final void run() {
												callback.onReady();
											}
										});
									}
								}).start();
							}

						}
					}
				});

		new Thread(new Runnable() {
			
			public void run() {
				adStore = new PreferenceStore(context);

				if (adStore != null) {
					if (adStore.contains("ad_id")) {
						adId = adStore.getString("ad_id");
						handler.post(new Runnable() {
							public final void run() {
								callback.onReady();
							}
						});
					} else {
						handler.post(new Runnable() {
							public final void run() {
								task.execute();
								
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Must be called on a thread with a Looper, because the Handlers below use the no-argument
	 * constructor and bind to the current thread's looper; listener callbacks arrive on that
	 * thread. The method returns at once, and asyncThread makes the decision.
	 */
	public void requestAd(final Context context, final String appId, final String zoneId,
			final String slotId, final int type, final String tag,
			final AdCheckListener listener) {

		// The shared manager keeps the last request's ids; this request reads its own, since
		// another view's request may come before its handlers run.
		this.appId = appId;
		this.zoneId = zoneId;
		this.slotId = slotId;

		final Handler shouldShowHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				// msg.obj holds the Boolean from shouldShowAd, unboxed here.
				boolean shouldShow = (Boolean) msg.obj;
				listener.onCheck(shouldShow);
				super.dispatchMessage(msg);
			}
		};

		final LoadListener loadListener = new LoadListener() {
			public void onAdResult(final Request.Status status) {
				listener.onResult(status);
			}


			// shouldShowAd reads and writes preferences, so it runs on its own thread, and its
			// answer comes back through shouldShowHandler.
			public void onEmpty() {
				Thread t = new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.obj = shouldShowAd(context, appId, zoneId, slotId, type, tag);
						shouldShowHandler.sendMessage(msg);
					}
				});
				t.start();

			}
		};


		// One requester serves both the regular and the fallback handler; each call sends a
		// message to at most one of them.
		final AdRequester requester = new AdRequester();


		final Handler requestHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				requester.requestAd(context, appId, zoneId, slotId, type, tag,
					new AdRequester.Listener() {
						public final void onEmpty() {
							loadListener.onEmpty();
						}

						public final void onResult(final Request.Status status) {
							loadListener.onAdResult(status);
						}
					});
				
				super.dispatchMessage(msg);
			}
		};

		final Handler fallbackHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				requester.requestFallbackAd(context, appId, zoneId,
					new AdRequester.Listener() {
						public final void onEmpty() {
							loadListener.onEmpty();
						}
						public final void onResult(final Request.Status status) {
							loadListener.onAdResult(status);
						}
					});

				super.dispatchMessage(msg);
			}
		};

		final Handler emptyHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				loadListener.onEmpty();
				super.dispatchMessage(msg);
			}
		};

		
		Thread asyncThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// dconf_period defaults to now, so with no stored conf_period the check below
					// compares now against now, and the regular request is sent. A stored value
					// that is not a number throws, and the catch turns that into a fallback
					// request.
					long dconf_period = 0, cconf_period = 0;
					cconf_period = Calendar.getInstance().getTimeInMillis();
					dconf_period = cconf_period;
					if (AdRequester.getValue(context, "conf_period") != null && !"".equals(AdRequester.getValue(context, "conf_period"))) {
						if(AdRequester.getValue(context, "conf_period").length() > 0) {
							dconf_period = Long.parseLong(AdRequester.getValue(context, "conf_period"));
						}
					}

					// With no app or zone id the thread ends here, and the listener is never
					// called.
					if("".equals(appId) || "".equals(zoneId)) {
						// 앱 아이디 , 존 아이디 미설정
						return;
					}
					
					// Example: a stored conf_period 5000 ms ahead of now makes cconf_period the
					// smaller value, so the package rules below decide instead. Once that time
					// passes, regular requests resume.
					if (cconf_period >= dconf_period) {
						requestHandler.sendEmptyMessage(0);
						return;
					}
					
					new StringBuilder("pkg_target_period : ").append(AdRequester.getValue(context, "pkg_target_period"));
					boolean pkgFlag;
					// pkg_flag counts only while a pkg_target_period is stored.
					if (AdRequester.getValue(context, "pkg_target_period") != null && !"".equals(AdRequester.getValue(context, "pkg_target_period"))) {
						new StringBuilder("pkg_flag : ").append(AdRequester.getFlag(context, "pkg_flag"));
						pkgFlag = AdRequester.getFlag(context, "pkg_flag");
					} else {
						pkgFlag = false;
					}
					
					// Flag set and target time passed gives the fallback request; flag set and
					// time not yet reached gives an empty result; flag unset gives an empty
					// result.
					if(pkgFlag) {
						Calendar cal = Calendar.getInstance();
						// 설정에 있는 만료시간과 현재시간 비교
						if (AdRequester.getValue(context, "pkg_target_period") != null && !"".equals(AdRequester.getValue(context, "pkg_target_period"))) {

							if(cal.getTimeInMillis() > Long.valueOf(AdRequester.getValue(context, "pkg_target_period"))) {
								// 만료 시간이 지났으면 예비광고 요청
								fallbackHandler.sendEmptyMessage(0);
								return;
							} else {
								emptyHandler.sendEmptyMessage(0);
								return;
							}
						} else {
							// 만료시간 미 존재시 예비광고 요청
							fallbackHandler.sendEmptyMessage(0);
						}
					} else {
						emptyHandler.sendEmptyMessage(0);
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					
					// Any failure while reading the stored values leads to the fallback request.
					fallbackHandler.sendEmptyMessage(0);
				}
			}
		});
		asyncThread.start();
	}


	/**
	 * The key joins appId, zoneId, slotId, type and tag, and holds the last show time as text.
	 * With no time stored, it stores now and returns true. Otherwise, if the interval is zero or
	 * less or more whole seconds have passed, it stores now and returns true; if not, it returns
	 * false and keeps the old time. Any exception returns true.
	 */
	private boolean shouldShowAd(final Context context, String appId, String zoneId, String slotId, int type, String tag) {
		boolean result = false;
		SimpleDateFormat sdf = null;
		try {
			// The same pattern and default locale both write and parse the stored time. A string
			// this format can't parse makes parse return null, and the exception that follows
			// yields true.
			sdf = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());

			String curr = sdf.format(new Date());

			final String key = "ad_time" + appId + zoneId + slotId + "_" + type + "_" + tag;

			if("".equals(AdRequester.getValue(context, key))) {
				result = true;
				AdRequester.setValue(context, key, curr);
				return result;
			}
			String date = AdRequester.getValue(context, key);

			if(date == null || "".equals(date)) {
				result = true;
				AdRequester.setValue(context, key, curr);
				return result;
			}
			
			long from = sdf.parse(date, new ParsePosition(0)).getTime();
			long to = Calendar.getInstance().getTime().getTime();

			// Example: interval 60 and a last show 45 seconds ago give diffSec 45, which is not
			// above 60, so the result is false with 15 seconds left. At 70 seconds the result is
			// true and the stored time resets.
			long diffSec = (to - from) / 1000;
			int interval_sec = 0;
			
			new StringBuilder("interval_sec : ").append(appId).append(", ").append(zoneId).append(", ").append(slotId).append(", ").append(type).append(", ").append(tag);
			// The interval arrives as text; a non-numeric value throws, so the method returns
			// true.
			interval_sec = Integer.valueOf(AdRequester.getIntervalSeconds(context, appId, zoneId, slotId, type, tag));
			
			if(interval_sec <= 0 || diffSec > interval_sec) {
				result = true;
			} else {
				long res = interval_sec - diffSec;
				new StringBuilder("It need interval Time (").append(res).append(")sec");
				// the stored time is kept while the interval has not passed yet
				return result;
			}

			AdRequester.setValue(context, key, curr);
			
			return result;
		} catch(Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * For a positive base, steps through base, 2·base and so on, and keeps the last multiple not
	 * above limit. Example: base 50 and limit 320 give 300. If base alone exceeds limit, base
	 * itself is returned.
	 */
	public static float largestMultiple(final int base, final int limit) {
		float ret = base;
		int idx = 1;
		for (;;) {
			final int val = base * idx;
			if (val <= limit) {
				ret = val;
				++idx;
			} else {
				break;
			}
		}
		return ret;
	}

	/**
	 * Both strings are parsed in the same time zone on the same day, so the difference is the
	 * seconds since midnight: "01:02:03" gives 3723. Blank input or a parse failure gives -1.
	 */
	public static long parseSeconds(final String time) {
		if ("".equals(time.trim())) {
			return -1l;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",
				Locale.getDefault());
		Date a;
		Date b;
		try {
			a = sdf.parse("00:00:00");
			b = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return -1l;
		}
		return (b.getTime() - a.getTime()) / 1000;
	}

	/**
	 * Creates the shared instance lazily; every caller then sees the same public fields.
	 */
	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	private final int sdkVersion = 19;

	/**
	 * Writes one string into the named private preferences file; commit writes synchronously
	 * before it returns.
	 */
	public static void savePref(final Context context, final String name,
			final String key, final String value) {
		final SharedPreferences prefs = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Removes every space, so "A B" becomes "AB".
	 */
	public static String getDeviceModel() {
		String model = Build.MODEL;
		model = model.replaceAll(" ", "");
		return model;
	}

	/**
	 * Only a stored "1" returns "1"; a missing key or any other value returns "0".
	 */
	public static String getLocationFlag(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("Loaction",
				Context.MODE_PRIVATE);
		final String locFlag = prefs.getString("Loaction", "");
		if (locFlag != null && "1".equals(locFlag)) {
			return "1";
		}
		return "0";
	}

	public static boolean isNotEmpty(final String str) {
		return (str != null && !"".equals(str));
	}

	/**
	 * Example: model "AB" and release "10" give "AB 10 Android SampleSDKVer=2.0".
	 */
	public static String getUserAgent() {
		final StringBuilder builder = new StringBuilder();
		final String deviceModel = AdManager.getDeviceModel();
		builder.append(deviceModel).append(" ");
		builder.append(Build.VERSION.RELEASE);
		builder.append(" Android SampleSDKVer=2.0");
		return builder.toString();
	}

	/**
	 * Receives either a request status or the empty outcome from requestAd's flow.
	 */
	public static interface LoadListener {
		void onAdResult(final Request.Status status);
		void onEmpty();
	}

	/**
	 * Invoked through the handler passed to loadAdIdAsync once the id step finishes.
	 */
	public static interface Callback {
		void onReady();
	}
}
