package com.igaworks.displayad.common.unity;

/** What a Unity script hears from its banner. */
public interface IgawDisplayAdUnityCallbackListener {

	void AdLoadSuccess();

	void AdLoadFailed(int errorCode, String errorMessage);
}
