package com.fsn.cauly;

import android.content.Context;
import android.net.Uri;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Cauly SDK's custom ad, whose views the app draws itself: requestAdData asks the
 * network's ad server (https://ad.cauly.example, the ad-server stand-in in tests) for the app's
 * ads and reports on the main thread what it answered; each ad is a map of the answer's fields.
 * sendImpressInform tells the server that an ad was shown.
 */
public class CaulyCustomAd {

	private static final String SERVER = "https://ad.cauly.example";
	/** onFailedAd codes: the server had no ad, or could not be asked. */
	private static final int NO_AD = 1;
	private static final int NETWORK_ERROR = -1;

	private final RequestQueue queue;
	private CaulyAdInfo adInfo;
	private CaulyCustomAdListener listener;
	private ArrayList<HashMap<String, Object>> adsList;

	public CaulyCustomAd(Context context) {
		queue = Volley.newRequestQueue(context);
	}

	public void setAdInfo(CaulyAdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public void setCustomAdListener(CaulyCustomAdListener listener) {
		this.listener = listener;
	}

	public ArrayList<HashMap<String, Object>> getAdsList() {
		return adsList;
	}

	public void requestAdData(int adType, int count) {
		String url = SERVER + "/native?appcode=" + Uri.encode(adInfo.appCode) + "&adtype=" + adType + "&count=" + count + "&ratio="
				+ Uri.encode(adInfo.adRatio);
		queue.add(new JsonObjectRequest(url, null, answer -> {
			JSONArray ads = answer.optJSONArray("ads");
			if (listener == null) {
				return;
			}
			if (ads == null || ads.length() == 0) {
				listener.onFailedAd(NO_AD, "no ad");
				return;
			}
			adsList = new ArrayList<>();
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.optJSONObject(i);
				HashMap<String, Object> fields = new HashMap<>();
				for (Iterator<String> keys = ad.keys(); keys.hasNext();) {
					String key = keys.next();
					fields.put(key, ad.opt(key));
				}
				adsList.add(fields);
			}
			listener.onLoadedAd(true);
		}, error -> {
			if (listener != null) {
				listener.onFailedAd(NETWORK_ERROR, error.getMessage());
			}
		}));
	}

	public void sendImpressInform(String id) {
		queue.add(new JsonObjectRequest(SERVER + "/impress?appcode=" + Uri.encode(adInfo.appCode) + "&id=" + Uri.encode(id), null, answer -> {
		}, null));
	}

	/** Drops the answer of a request still under way. */
	public void cancel() {
		listener = null;
	}
}
