package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;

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
}
