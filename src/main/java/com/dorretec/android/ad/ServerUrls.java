package com.dorretec.android.ad;

import android.content.Context;

import com.dorretec.android.core.AdManager;

public final class ServerUrls {

	private static boolean useMtagServer = true;
	private static ServerUrls instance;
	private static String sspServer = "https://ssp.adserver.example";
	private static String mtagServer = "https://mtag.adserver.example";

	private ServerUrls(){
	}

	/**
	 * Created lazily on first call. All other members are static.
	 */
	public static ServerUrls getInstance() {
		if(instance == null) instance = new ServerUrls();
		return instance;
	}

	/**
	 * opt_bridge URL
	 *
	 * @param context
	 * @return opt_bridge에서 사용할 host url
	 */
	public static String getOptBridgeUrl(Context context) {
		// Yields the bridge path followed by "?aid=" and the ad id as loaded.
		return "http://www.adserver.example/Service/opt/opt_bridge"
				+ "?aid=" + AdManager.getInstance().loadAdId(context);
	}

	/**
	 * getSspUrl
	 * @return	rewardad sdk ad request url
	 */
	public static String getSspUrl() {
		String url = null;

		if(useMtagServer) {
			url = sspServer;
		} else {
			url = "http://203.0.113.245";
		}

		url = url + "/ssp.ad";

		return url;
	}

	/**
	 * getSspMezzoUrl
	 * @return	video ad (VAST XML) request url on the ssp server
	 */
	public static String getSspMezzoUrl() {
		String url = getSspUrl();

		return url.substring(0, url.lastIndexOf('/')) + "/ssp.mezzo";
	}

	public static String getMtagUrl() {
		if(useMtagServer) {
			return mtagServer;
		} else {
			return "http://203.0.113.187";
		}
	}
}
