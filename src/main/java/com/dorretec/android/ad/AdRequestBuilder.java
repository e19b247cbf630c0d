/*
 * Builds the query string for an ad request. buildRequestUrl appends user, location, request-id,
 * package ad-group and device parameters to the caller's builder. It then encrypts the whole
 * string and wraps it as the single m_i parameter. The ad-group list is read from preferences
 * under a key built from publisher, media and section, and that entry is cleared when the pkg_flag
 * preference is false. Device parameters come from the DeviceInfo held on the AdManager singleton.
 */
package com.dorretec.android.ad;

import android.content.Context;

import com.a.a.AesCipher;
import com.a.a.LocationHelper;
import com.a.a.MiscUtils;
import com.dorretec.android.core.AdManager;
import com.dorretec.android.core.PrefsHelper;
import com.dorretec.android.device.DeviceInfo;

import java.io.UnsupportedEncodingException;

public final class AdRequestBuilder {
	private Context context;

	public AdRequestBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Returns AesCipher.encryptUrlParam of the text; the decrypt call only feeds a discarded trace
	 * and does not affect the result.
	 */
	public static String encrypt(String text) throws UnsupportedEncodingException {

		// debug trace, output discarded
		new StringBuilder(">>>암호화 적용 전 :").append(text).append("\n\n");

		String encyText = AesCipher.encryptUrlParam(text);

		new StringBuilder(">>>암호화 :").append(encyText).append("\n\n");
		new StringBuilder(">>>복호화 :").append(AesCipher.decryptUrlParam(encyText)).append("\n\n");

		return encyText;
	}

	/**
	 * The stored ad id is concatenated as it is, without URL encoding.
	 */
	public final String getAdIdParam () {
		return "d_adid=" + AdManager.getInstance().loadAdId(context);
	}

	/**
	 * The caller's builder is appended to and then replaced by a new one, so only the returned
	 * string holds the final URL; i_rich_flag must not be null because equals is called on it.
	 */
	public final String buildRequestUrl(StringBuilder url,
			String u_age,
			String m2_ml_email,
			String u_ml_id,
			String u_gender,
			String a_publisher,
			String a_media,
			String a_section,
			String requestType,
			String i_rich_flag,
			int responseFormat) throws UnsupportedEncodingException {

		PrefsHelper pHelper = new PrefsHelper();
		boolean showAGFlag = pHelper.getBoolean(context, "pkg_flag");
		
		//앱기준 설치 파라메터 초기화
		if(!showAGFlag) {
			// Example key: publisher "p1", media "m2", section "s3" gives "ad_group_nop1m2s3".
			String split_ad_group_no = "ad_group_no" + a_publisher + a_media + a_section;
			pHelper.putString(context, split_ad_group_no, "");
		}

		// debug trace, output discarded
		new StringBuilder("★ ad_group_no  [").append(a_publisher).append(" , ").append(a_media).append(" , ")
				.append(a_section).append("] ★ ")
				.append(PrefsHelper.getString(context, "ad_group_no" + a_publisher + a_media + a_section));

		String adGroupList = "";
		if(showAGFlag) {
			adGroupList = PrefsHelper.getString(context, "ad_group_no" + a_publisher + a_media + a_section);
		}
		
		//앱 설치연령이 true이면서, adGroupList.length()가 0보다 클때
		String pkgAgFlag = "";
		// The flag is "1" only when pkg_flag is true and the stored list is non-empty; pkg_flag
		// true with an empty list still gives "0".
		pkgAgFlag = showAGFlag && adGroupList.length() > 0 ? "1" : "0";
		
		AdManager adManager = AdManager.getInstance();
		// The DeviceInfo is created once and shared, so values it caches carry over to later
		// requests.
		if (adManager.deviceInfo == null) {
			adManager.deviceInfo = new DeviceInfo();
		}
		String deviceParams = adManager.deviceInfo.buildParams(context, requestType);

		url.append("&d_os_index=3");
		url.append("&u_age="				+ u_age);
		url.append("&m2_ml_email="		+ m2_ml_email);
		url.append("&u_ml_id="				+ u_ml_id);
		url.append("&u_gender="			+ u_gender);

		url.append("&d_geo_lat="			+ LocationHelper.latitude);
		url.append("&d_geo_lon="			+ LocationHelper.longitude);
		url.append("&i_request_id="		+ MiscUtils.randomUuid());

		//app기준 설치 파라메터
		url.append("&i_pkg_ag_flag="				+ pkgAgFlag);
		// deviceParams begins with "&", so it starts new parameters right after the list value.
		url.append("&i_pkg_ag_list="					+ adGroupList + deviceParams);

		if(!i_rich_flag.equals("")) {
			url.append("&i_rich_flag="			+ i_rich_flag);
		}

		url.append("&").append(AdManager.getInstance().getResponseFormat(responseFormat));
		url.append("&a_publisher=" 	+ a_publisher);
		url.append("&a_media="			+ a_media);
		url.append("&a_section="			+ a_section);
		// Everything appended so far, leading "&" included, is encrypted into m_i; e_version is
		// appended afterwards and stays in clear text.
		url = new StringBuilder("/?m_i=" + encrypt(url.toString()));

		url.append("&e_version=2");

		return url.toString();
	}
}
