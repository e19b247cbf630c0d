/*
 * Gathers app, display, location, network, carrier and locale details and formats them as an
 * "&key=value" query fragment for ad requests. buildParams fills most public fields only while
 * they are blank, so values set by a caller or by an earlier call are kept. gpsFlag and
 * orientation are recomputed on every call, and the network fields are overwritten whenever a
 * connected or connecting network is found. The private helpers read the package manager,
 * telephony and window services. Most of them return "" on failure; the network-type helper
 * returns "0".
 */
package com.dorretec.android.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.a.a.LocationHelper;
import com.a.a.MiscUtils;
import com.dorretec.android.core.AdManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Device Info.
 */
public final class DeviceInfo {
	/**
	 * Element 0, "json", is the default that buildParams gives responseFormat.
	 */
	public String responseFormats[] = { "json", "xml", "html", "js" };
	public String videoMimeTypes[] = { "video/mp4", "video/x-ms-wmv", "video/x-flv" };

	public String appName 		= "";
	public String appVersion 	= "";
	public String appId			= "";
	public String appTag		= "";
	public String appCategory	= "";

	public String adType 		= "";
	public String requestType 	= "";
	public String responseFormat = "";

	public String countryCode 	= "";
	public String sdkPlatform 	= "";

	public String mediaType 	= "";
	public String mediaId 		= "";
	public String sectionId 	= "";

	public String videoWidth	= "";
	public String videoHeight	= "";

	public String adTypeCode 	= "";
	public String adSizeCode 	= "";
	public String contentType 	= "";
	public String sourceTag 	= "";

	public String deviceId 		= "";
	public String osFlag 		= "";
	public String sessionId 	= "";
	public String appKey 		= "";
	public String bannerType 	= "";
	public String geoAccuracy	= "";
	public String geoLat 		= "";
	public String geoLon 		= "";
	public String gpsFlag 		= "";
	public String screenType	= "";
	public String deviceMaker 	= "";
	public String deviceModel 	= "";
	public String networkTypeName 	= "";
	public String networkIndex		= "";
	public String carrierId 	= "";
	public String carrierName 	= "";
	public String osName 		= "Android";
	public String osVersion 	= "";
	public String screenWidth 	= "";
	public String screenHeight 	= "";
	public int densityDpi = 0;
	public String orientation 	= "";
	public String language 		= "";
	public String sdkFlag 		= "1";

	public String mcc = "";
	public String mnc = "";
	public String timezone = "";
	public String locale = "";

	private List<String> items;

	public DeviceInfo() {
		if (items == null)
			items = new ArrayList<String>();
	}

	/**
	 * Get application name.
	 * @param context
	 * @return application name.
	 */
	private static String getAppName(Context context) {
		String applicationName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			// If the package is not found, the label stays "" and encodes to "".
			ApplicationInfo applicationInfo	= packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The label is URL-encoded here; buildParams encodes the network and carrier names and
		// appends the other values as they are.
		return urlEncode(applicationName.trim());
	}

	/**
	 * Get application version or package name.
	 * @param context
	 * @param type
	 * @return type(0:applicationVersion, 1:packageName)
	 */
	private static String getAppVersionOrPackage(Context context, int type) {
		// Type 0 returns versionName and any other value returns packageName; a missing package
		// gives "".
		try {
			if (type == 0)
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			else
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * URL-encode
	 * @param string
	 * @return string
	 */
	private static String urlEncode(String string) {
		try {
			// Trimming happens both before and after encoding; spaces become '+', so "My App"
			// becomes "My+App".
			return URLEncoder.encode(string.trim(), "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	/**
	 * Get carrier name.
	 * @param context
	 * @return carrier name.
	 */
	private static String getCarrierName(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null) {
				if(tm.getNetworkOperatorName() != null && tm.getNetworkOperatorName().length() > 0) {
					// Spaces are removed and the name is uppercased in the default locale, so
					// "Sample Tel" becomes "SAMPLETEL"; a missing service or an empty name gives
					// "".
					String carrierName = tm.getNetworkOperatorName().replaceAll(" ", "");
					return carrierName.toUpperCase(Locale.getDefault());
				} else {
					return "";
				}
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The SIM operator string is MCC then MNC: "12345" gives mcc "123" and mnc "45". Only the two
	 * characters after the MCC are taken. A null or too-short operator throws and is caught as "",
	 * and a type other than 0 or 1 also gives "".
	 */
	private static String getMccOrMnc(Context context, int type) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String carrier = tm.getSimOperator();
			if(type == 0) {	//mcc
				return carrier.substring(0, 3);
			} else if(type == 1) { //mnc
				return carrier.substring(3, 5);
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Maps the telephony network-type constant to a request code; unlisted types and any exception
	 * give "0".
	 */
	private static String getNetworkTypeCode(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getNetworkType()) {
			case 9: //HSUPA
			case 10: //HSPA
			case 14: //eHRPD
				return "0";
			case 11: //IDEN
				return "4";
			case 13: //LTE
				return "6";
			case 15: //HSPA+
				return "5";
			case 0: //UNKNOWN
			case 4: //CDMA
			case 5: //EVDO_0
			case 6: //EVDO_A
			case 12: //EVDO_B
			default:
				return "0";
			}
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Build parameter string.
	 * @param context
	 * @return parameter string
	 */
	public final String buildParams(Context context, String flag) {
		// Each isBlank guard keeps an existing value, so a field is read from the system only on
		// the first call that finds it blank.
		if (MiscUtils.isBlank(appName))
			appName = getAppName(context).trim();

		if (MiscUtils.isBlank(appVersion))
			appVersion = getAppVersionOrPackage(context, 0);

		if (MiscUtils.isBlank(appId))
			appId = getAppVersionOrPackage(context, 1);

		if (MiscUtils.isBlank(appTag))
			appTag = "";

		// Flag "4" gives adType "2" and anything else "1"; the same flag later adds i_video_w and
		// i_video_h to the output.
		if (MiscUtils.isBlank(adType))
			adType = "4".equals(flag) ? "2" : "1";

		if (MiscUtils.isBlank(requestType))
			requestType = flag;

		if (MiscUtils.isBlank(responseFormat)) {
			responseFormat = responseFormats[0];
		}

		if (MiscUtils.isBlank(mediaType))
			mediaType = "";

		if (MiscUtils.isBlank(mediaId))
			mediaId= "";

		if (MiscUtils.isBlank(sectionId))
			sectionId= "";

		// d_w and d_h are filled only in this block, from the default display's pixel size,
		// together with the video size.
		if (MiscUtils.isBlank(videoWidth) || MiscUtils.isBlank(videoHeight)) {
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			if(display != null) {
				int width = display.getWidth();
				int height = display.getHeight();
				videoWidth = Integer.toString(width);
				videoHeight = Integer.toString(height);

				screenWidth = Integer.toString(width);
				screenHeight = Integer.toString(height);

				// debug trace, output discarded
				new StringBuilder("i_video_w : ").append(videoWidth);
				new StringBuilder("i_video_h : ").append(videoHeight);
			}
		}

		if (MiscUtils.isBlank(adTypeCode))
			adTypeCode = "";

		if (MiscUtils.isBlank(adSizeCode))
			adSizeCode = "";

		if (MiscUtils.isBlank(contentType))
			contentType = "";

		// Location is used only when the manager's flag is exactly "1"; otherwise gpsFlag is "0"
		// and the geo fields are left untouched.
		if (!"1".equals(AdManager.getInstance().getLocationFlag(context))) {
			gpsFlag = "0";
		} else {
			gpsFlag = "1";

			if (MiscUtils.isBlank(geoAccuracy))
				geoAccuracy = LocationHelper.postalCode;

			if (MiscUtils.isBlank(geoLat))
				geoLat = LocationHelper.latitude;

			if (MiscUtils.isBlank(geoLon))
				geoLon = LocationHelper.longitude;
		}

		if (MiscUtils.isBlank(screenType))
			screenType = "1";

		if (MiscUtils.isBlank(deviceMaker))
			deviceMaker = Build.MANUFACTURER.replaceAll(" ", "");

		if (MiscUtils.isBlank(deviceModel))
			deviceModel = Build.MODEL.replaceAll(" ", "");

		// Wi-Fi is checked first and mobile second, so when both are up the mobile code and
		// subtype name win. With neither up, networkIndex keeps its previous value, which is "" at
		// first. A null mobile info throws inside the try and is ignored.
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connectivityManager != null ) {
			// A device without Wi-Fi has no Wi-Fi network info.
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = wifiInfo != null ? wifiInfo.getState() : null;
			if ( state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING ) {
				networkIndex = "2";
				networkTypeName = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getTypeName();
			}

			try {
				state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if ( state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING ) {
					networkIndex = getNetworkTypeCode(context);
					networkTypeName = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtypeName();
				}
			} catch(Exception e){
			}
		}

		if (MiscUtils.isBlank(carrierName))
			carrierName = getCarrierName(context);

		if (MiscUtils.isBlank(language))
			language = context.getResources().getConfiguration().locale.getLanguage();

		if (MiscUtils.isBlank(osVersion))
			osVersion = Build.VERSION.RELEASE;

		if(MiscUtils.isBlank(mcc))
			mcc = getMccOrMnc(context, 0);

		if(MiscUtils.isBlank(mnc))
			mnc = getMccOrMnc(context, 1);

		// A densityDpi of 0 means it has not been read yet.
		if(densityDpi == 0)
			densityDpi = context.getResources().getDisplayMetrics().densityDpi;

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// ROTATION_90 and ROTATION_270 give "2"; 0 and 180 give "1". This is recomputed on every
		// call.
		int rotation = display.getOrientation();
		switch(rotation)
		{
		    case Surface.ROTATION_90:
		    case Surface.ROTATION_270:
		        orientation = "2";
		        break; //Orientation is LANDSCAPE
		    default:
		        orientation = "1";
		        break; //Orientation is PORTRAIT
		}

		// Apart from the app name, network and carrier, values are appended without encoding.
		StringBuffer sb = new StringBuffer();
		sb.append("&d_app_name=").append(appName);
		sb.append("&d_app_id=").append(appId);
		sb.append("&d_app_ver=").append(appVersion);

		if ("4".equals(flag)) {
			sb.append("&").append("i_video_w=").append(videoWidth);
			sb.append("&").append("i_video_h=").append(videoHeight);
		}

		sb.append("&d_screen=").append(screenType);
		sb.append("&d_maker=").append(deviceMaker);
		sb.append("&d_model=").append(deviceModel);
		sb.append("&d_network_index=").append(networkIndex);
		// Network and carrier names may hold '+', '&' or '=' (e.g. "HSPA+", "AT&T"), so they are encoded.
		sb.append("&d_network=").append(urlEncode(String.valueOf(networkTypeName)));
		sb.append("&d_carrier=").append(urlEncode(carrierName));
		sb.append("&d_os=").append(osName);
		sb.append("&d_osv=").append(osVersion);
		sb.append("&d_w=").append(screenWidth);
		sb.append("&d_h=").append(screenHeight);
		sb.append("&d_densty=").append(densityDpi);
		sb.append("&d_orientation=").append(orientation);
		sb.append("&d_language=").append(language);
		sb.append("&d_mcc=").append(mcc);
		sb.append("&d_mnc=").append(mnc);
		// The SDK version and usage type are fixed values, not fields.
		sb.append("&d_sdk_v=").append("105");
		sb.append("&d_used_type=").append("and_sdk");
		sb.append("&u_gps_flag=").append(gpsFlag);

		// The result starts with "&", so callers append it directly after a parameter value; trim
		// removes only surrounding whitespace.
		return sb.toString().trim();
	}
}
