package com.igaworks.impl;

import android.content.Context;
import android.util.Log;

import com.igaworks.interfaces.ICommonAPCallbackListener;

/**
 * Stand-in for the maker's analytics framework (a tracking service, not served here): it keeps the
 * session state and logs each event instead of sending it.
 */
public class CommonFrameworkImpl {

	private ICommonAPCallbackListener callbackListener;
	private boolean sessionStarted;

	public void setCommonAPCallbackListener(ICommonAPCallbackListener listener) {
		this.callbackListener = listener;
	}

	public void custom(String group, String event, String version) {
		Log.d("CommonFramework", group + "/" + event + " (" + version + ")");
	}

	public void startSession(Context context) {
		sessionStarted = true;
	}

	public void endSession() {
		sessionStarted = false;
	}
}
