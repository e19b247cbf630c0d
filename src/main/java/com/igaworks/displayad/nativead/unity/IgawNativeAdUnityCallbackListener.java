package com.igaworks.displayad.nativead.unity;

/** What a Unity script hears from its native ad: the fields of the ad's contents, or the error. */
public interface IgawNativeAdUnityCallbackListener {

	void AdLoadSuccess(String title, String iconImgURL, int iconHeight, int iconWidth, String summaryDescription,
			String detailDescription, String screenshotsImgURL, int screenShotsHeight, int screenShotsWidth, String rating,
			String action);

	void AdLoadFailed(int errorCode, String errorMessage);
}
