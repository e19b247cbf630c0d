package com.igaworks.displayad.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.igaworks.displayad.common.request.AdRequester;
import com.igaworks.displayad.common.request.RequestParams;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.common.util.TimerCallback;

import java.util.ArrayList;

/**
 * The display-ad SDK's state: its initialization, the requester and request parameters every ad
 * kind shares, the refresh time, the user's location, age and gender, and the orientation flag.
 */
public class AdSdk {

	private static AdSdk instance;

	private final AdRequester adRequester = new AdRequester();
	private final RequestParams requestParams = new RequestParams();
	private final ArrayList<TimerCallback> initCallbacks = new ArrayList<TimerCallback>();
	private volatile boolean initialized;
	private int mediationTimeout = 60000;
	/** -1000 means no location was given. */
	private double latitude = -1000.0;
	private double longitude = -1000.0;
	private boolean landscape;
	private boolean logEnabled;
	private MediationManager mediationManager;
	private VideoSession videoSession;
	private VideoEventListener videoEventListener;

	public static synchronized AdSdk getInstance() {
		if (instance == null) {
			instance = new AdSdk();
		}
		return instance;
	}

	/**
	 * Reads the advertising id and the app's media key (its igaworks_app_key meta-data) into the
	 * request parameters off the main thread, then marks the SDK initialized and calls back, once
	 * each, whoever waits for it.
	 */
	public class InitTask extends Thread {
		private final Context context;

		public InitTask(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		public void run() {
			try {
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
				requestParams.setAdvertisingId(info.getId());
				requestParams.setOptOutEnabled(info.isLimitAdTrackingEnabled());
			} catch (Exception e) {
				Logger.logException(Thread.currentThread(), e);
			}
			try {
				Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				if (metaData.containsKey("igaworks_app_key")) {
					requestParams.setMediaKey("" + metaData.get("igaworks_app_key"));
				}
			} catch (Exception e) {
				Logger.logException(Thread.currentThread(), e);
			}
			ArrayList<TimerCallback> waiting;
			synchronized (initCallbacks) {
				initialized = true;
				waiting = new ArrayList<TimerCallback>(initCallbacks);
				initCallbacks.clear();
			}
			for (TimerCallback callback : waiting) {
				callback.onTimeout();
			}
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** The callback runs, on the init thread, when the next InitTask ends. */
	public void addInitCallback(TimerCallback callback) {
		synchronized (initCallbacks) {
			initCallbacks.add(callback);
		}
	}

	public AdRequester getAdRequester() {
		return adRequester;
	}

	public RequestParams getRequestParams() {
		return requestParams;
	}

	/** How long, in ms, a banner stays before the next network or a new request replaces it. */
	public int getMediationTimeout() {
		return mediationTimeout;
	}

	public void setMediationTimeout(int mediationTimeout) {
		this.mediationTimeout = mediationTimeout;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		requestParams.setLatitude(latitude);
		requestParams.setLongitude(longitude);
	}

	/** Whether ads may follow the sensor between both landscape orientations. */
	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	/** The orientation a dialog of the SDK holds while it shows: the one it opened in. */
	public int getOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_LOCKED;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public MediationManager getMediationManager() {
		return mediationManager;
	}

	public void setMediationManager(MediationManager mediationManager) {
		this.mediationManager = mediationManager;
	}

	public VideoSession getVideoSession() {
		return videoSession;
	}

	public void setVideoSession(VideoSession videoSession) {
		this.videoSession = videoSession;
	}

	public VideoEventListener getVideoEventListener() {
		return videoEventListener;
	}

	public void setVideoEventListener(VideoEventListener videoEventListener) {
		this.videoEventListener = videoEventListener;
	}

	/** The user's age as the app stored it in the SDK's parameters, or "". */
	public String getAge(Context context) {
		return context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).getString("age", "");
	}

	/** The user's gender as the app stored it (AdCommon.Gender), or "". */
	public String getGender(Context context) {
		return context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).getString("gender", "");
	}
}
