package com.mintegral.msdk.out;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Stand-in for the Mintegral SDK's native ad handler: load asks the network's ad server
 * (https://ad.mintegral.example, the ad-server stand-in in tests) for campaigns, with the SDK's
 * init parameters and the handler's properties, and reports the answer on the main thread.
 * registerView tells the server that a campaign is shown.
 */
public class MtgNativeHandler {

	private static final String SERVER = "https://ad.mintegral.example";

	private final Map<String, Object> properties;
	private final RequestQueue queue;
	private NativeListener.NativeAdListener listener;

	public static Map<String, Object> getNativeProperties(String unitId) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("unit_id", unitId);
		return properties;
	}

	public MtgNativeHandler(Map<String, Object> properties, Context context) {
		this.properties = properties;
		this.queue = Volley.newRequestQueue(context);
	}

	public void setAdListener(NativeListener.NativeAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		Uri.Builder url = Uri.parse(SERVER + "/native").buildUpon();
		for (Map.Entry<String, String> entry : MIntegralSDKFactory.getMIntegralSDK().getConfiguration().entrySet()) {
			url.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			url.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
		}
		queue.add(new JsonObjectRequest(url.build().toString(), null, answer -> {
			JSONArray found = answer.optJSONArray("campaigns");
			if (listener == null) {
				return;
			}
			if (found == null || found.length() == 0) {
				listener.onAdLoadError("no fill");
				return;
			}
			List<Campaign> campaigns = new ArrayList<>();
			for (int i = 0; i < found.length(); i++) {
				campaigns.add(new Campaign(found.optJSONObject(i).optString("id")));
			}
			listener.onAdLoaded(campaigns, answer.optInt("template"));
		}, error -> {
			if (listener != null) {
				listener.onAdLoadError(error.getMessage());
			}
		}));
	}

	public void registerView(View view, Campaign campaign) {
		String url = SERVER + "/impression?unit_id=" + Uri.encode(String.valueOf(properties.get("unit_id"))) + "&campaign_id=" + Uri.encode(campaign.id);
		queue.add(new JsonObjectRequest(url, null, answer -> {
		}, null));
	}

	/** Drops the answer of a load still under way. */
	public void release() {
		listener = null;
	}
}
