package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;

import com.igaworks.util.IgawBase64;

/** The keys a reward video list request is made with: the app key, the user's id and the hash key. */
public class AdpopcornParams {

	private String appKey;
	private String usn;
	private String hashKey;
	private Context context;

	public void setKeys(String appKey, String usn, String hashKey, Context context) {
		this.appKey = appKey;
		this.usn = usn;
		this.hashKey = hashKey;
		this.context = context;
	}

	/**
	 * The reward service's URL for the given method, its query wrapped as RewardUrlBuilder's is;
	 * extra ("&name=value...") is added to the query.
	 */
	public String buildUrl(String method, String extra) {
		return "https://api.reward-service.example/ap/v3/sdk/media/mediaservice.svc/" + method + "?q="
				+ IgawBase64.encodeString(String.format("media_key=%s&usn=%s&version=%s", this.appKey, this.usn, SdkInfo.VERSION) + extra);
	}
}
