/*
 * Builds the query string for ad requests, in the form key=value joined by "&". It joins values
 * set on this object (media key, vendor, advertising ID, coordinates, opt-out flag) with device
 * facts read at call time: model, OS release, carrier, screen size, orientation, locale and a
 * tablet guess. AdRequester's worker thread calls buildParams once per fetch and Base64-encodes
 * the result. The object also keeps a per-instance call counter that advances only when a caller
 * asks it to count.
 */
package com.igaworks.displayad.common.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.igaworks.displayad.common.DisplayAdUpdateLog;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * 광고를 요청하기 위한 파라미터들을 Getter/Setter로 설정하고,
 * HTTP Get Request의 파라미터 형식(ex. key=value&key=value)의 문자열로 리턴해주는 클래스.
 */
public class RequestParams {

	/**
	 * <p>디바이스의 화면 세로 길이</p>
	 */
	private final String heightKey = "height";
	/**
	 * <p>디바이스의 화면 가로 길이</p>
	 */
	private final String widthKey = "width";
	/**
	 * <p>디바이스의 화면 방향 (예: portrait or landscape)</p>
	 */
	private final String orientationKey = "orientation";
	/**
	 * <p>디바이스의 위치 정보 - 위도</p>
	 */
	private final String latitudeKey = "latitude";
	/**
	 * <p>디바이스의 위치 정보 - 경도</p>
	 */
	private final String longitudeKey = "longitude";
	/**
	 * <p>디바이스 유저의 나이</p>
	 */
	private final String ageKey = "age";
	/**
	 * <p>디바이스 유저의 성별</p>
	 */
	private final String genderKey = "gender";
	/**
	 * <p>디바이스의 위치 정보 - 국가</p>
	 */
	private final String countryKey = "country";
	/**
	 * <p>디바이스의 시스템 언어</p>
	 */
	private final String languageKey = "language";
	/**
	 * <p>디바이스의 API 호출 회수</p>
	 */
	private final String callCountKey = "callCount";

	/**
	 * <p>디바이스 식별을 위한 Advertising ID 거부 정보.</p>
	 * <p>android_opt_out_enabled</p>
	 */
	private final String optOutKey = "android_opt_out_enabled";

	private String vendor = "";
	/**
	 * Cached: once filled from shared preferences, later calls skip the preference lookup.
	 */
	private String advertisingId = "";

	/**
	 * Default 0.0 until set, so unset coordinates are sent as "0.0".
	 */
	private double latitude;
	private double longitude;
	/**
	 * Starts at 1, and resetCallCount returns it to 1, so the first counted request reports
	 * callCount=1.
	 */
	private int callCount = 1;
	private boolean optOutEnabled = false;

	private Display getDisplay(Context context) {
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return mWindowManager.getDefaultDisplay();
	}

	public String getLongitude() {
		return "" + longitude;
	}

	/**
	 * The order of the parameters is fixed, with mediaKey first. The Context is used for shared
	 * preferences, telephony, the window manager and resources.
	 */
	public String buildParams(Context context, String adNetworkName, String spotKey, boolean countUp) {

		String params = "mediaKey=" + getMediaKey();
		params += "&spotKey=" + spotKey;

		// If the preference lookup throws, the androidAdvertisingID parameter is left out of the
		// string entirely rather than sent empty.
		if (advertisingId == null || advertisingId.length() <= 0) {
			try {
				SharedPreferences caches = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
				advertisingId = caches.getString("google_ad_id", "");

				if (advertisingId != null && advertisingId.length() > 0) {
					params += "&androidAdvertisingID=" + advertisingId;
				} else {
					params += "&androidAdvertisingID=";

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			params += "&androidAdvertisingID=" + advertisingId;
		}

		// Appended as the literal text "true" or "false".
		params += "&android_opt_out_enabled=" + optOutEnabled;

		params += "&sdkVersion=" + DisplayAdUpdateLog.SDK_VERSION;

		String deviceModelName = "";
		if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase(""))
			deviceModelName = Build.MODEL;

		params += "&model=" + deviceModelName;

		params += "&platformType=android";

		String osVersion = "";

		if (Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equalsIgnoreCase(""))
			osVersion = Build.VERSION.RELEASE;

		// The release gets an "a_" prefix; for example, release "9" is sent as osVersion=a_9.
		params += "&osVersion=a_" + osVersion;

		if (isTablet(context))
			params += "&deviceType=tablet";
		else
			params += "&deviceType=phone";

		params += "&vendor=" + getVendor();

		String carrierName = "";

		try {
			TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephony != null) {
				carrierName = telephony.getNetworkOperatorName();
			}

			// A null or empty operator name becomes "unknown". If the telephony lookup throws
			// first, the value stays empty.
			if(carrierName == null || carrierName.equalsIgnoreCase("")) {
				carrierName = "unknown";
			}
		} catch (Exception ignore) {}

		// The carrier is encoded with the one-argument URLEncoder form, which uses the platform
		// default charset; a name with a space is sent with "+" in its place.
		params += "&carrier=" + URLEncoder.encode(carrierName);

		Display display = getDisplay(context);

		// Width and height are the current display's pixel sizes, so they swap when the device
		// rotates.
		params += "&height=" + display.getHeight();

		params += "&width=" + display.getWidth();

		try {
			// Any configuration other than portrait, including undefined, is reported as
			// landscape. If reading the configuration throws, rotations of 0 or 180 degrees count
			// as portrait and all others as landscape.
			Configuration configs = context.getResources().getConfiguration();
			if (configs != null && configs.orientation == Configuration.ORIENTATION_PORTRAIT)
				params += "&orientation=portrait";
			else
				params += "&orientation=landscape";

		} catch (Exception e) {
			int rotation = display.getRotation();

			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				params += "&orientation=portrait";
			else
				params += "&orientation=landscape";
		}

		params += "&" + this.latitudeKey + "=" + getLatitude();

		params += "&" + this.longitudeKey + "=" + getLongitude();

		// Age and gender come from the SDK singleton and are appended as returned.
		String age = com.igaworks.displayad.common.AdSdk.getInstance().getAge(context);
		params += "&" + this.ageKey + "=" + age;

		String gender = com.igaworks.displayad.common.AdSdk.getInstance().getGender(context);
		params += "&" + this.genderKey + "=" + gender;

		Locale currentLocale = Locale.getDefault();
		params += "&" + this.countryKey + "=" + currentLocale.getCountry();

		params += "&" + this.languageKey + "=" + currentLocale.getLanguage();

		// Sent only when a network name is given; a null or empty name omits the key.
		if (adNetworkName != null && adNetworkName.length() > 0) {
			params += "&adNetworkName=" + adNetworkName;
		}

		// Sends the current value and then increments it: the first counted call sends 1, the
		// second 2, and so on until resetCallCount.
		if (countUp) {
			params += "&" + this.callCountKey + "=" + getCallCount();
			incrementCallCount();
		}

		return params;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setOptOutEnabled(boolean enabled) {
		optOutEnabled = enabled;
	}

	public String getLatitude() {
		return "" + latitude;
	}

	/**
	 * Worked cases: a 1080 px short side at 480 dpi gives 1080/480 = 2, which is not above 2.0, so
	 * phone. A 1600 px short side at 320 dpi gives 5, so tablet.
	 */
	protected boolean isTablet(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Takes the shorter side so the result does not change with rotation.
		int widthPx = Math.min(metrics.widthPixels,
				metrics.heightPixels);
		int densityDpi = metrics.densityDpi;

		// 짧은 변의 길이(인치, 정수 나눗셈)가 2보다 크면 태블릿
		float heightInch = widthPx / densityDpi;
		boolean isTablet = heightInch > 2.0f;

		return isTablet;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	/**
	 * Sent first in every query string. It is empty until setMediaKey is called.
	 */
	private String mediaKey = "";
	private final String mediaKeyName = "mediaKey";

	public String getMediaKey() {
		return mediaKey;
	}

	public void setMediaKey(String mediaKey) {
		this.mediaKey = mediaKey;
	}

	private final String spotKeyName = "spotKey";
	private final String adNetworkNameKey = "adNetworkName";
	private final String advertisingIdKey = "androidAdvertisingID";
	private final String sdkVersionKey = "sdkVersion";
	private final String modelKey = "model";
	private final String platformKey = "platformType";
	private final String osVersionKey = "osVersion";
	private final String deviceTypeKey = "deviceType";
	private final String vendorKey = "vendor";
	private final String carrierKey = "carrier";

	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}

	public String getAdvertisingId() {
		return this.advertisingId;
	}

	public int getCallCount() {
		return this.callCount;
	}

	public void resetCallCount() {
		this.callCount = 1;
	}

	public void incrementCallCount() {
		this.callCount += 1;
	}

	private String unusedText1 = "";
	private String unusedText2 = "";
}
