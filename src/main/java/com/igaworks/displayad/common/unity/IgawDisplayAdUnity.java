package com.igaworks.displayad.common.unity;

import com.igaworks.displayad.IgawDisplayAd;
import com.igaworks.displayad.part.ending.listener.IEndingAdEventCallbackListener;
import com.igaworks.displayad.part.ending.listener.IEndingAdResultCallbackListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Bridge called from Unity scripts. Every method reads UnityPlayer.currentActivity, so that field
 * must be set before any of them is called.
 */
public class IgawDisplayAdUnity extends UnityPlayerActivity{

	/**
	 * Initializes the display ad SDK on the UI thread.
	 */
    public static void init()  {
    	// init is posted to the UI thread, so this method returns before the SDK has finished
    	// initializing.
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				IgawDisplayAd.init(UnityPlayer.currentActivity);
			}
	    });
    }
    
    /**
     * Sets the user's location for targeted advertising.
     * @param lat latitude : 위도
     * @param len longitude : 경도
     */
    public static void setLocation(double lat, double len) {
    	IgawDisplayAd.setLocation(lat, len);
    }
    
    /**
     * Set the advertising refresh time
     * @param sec AD refresh time
     */
    public static void setRefreshTime(int sec) {
    	IgawDisplayAd.setRefreshTime(sec);
    }
    
    /**
     * Enables or disables the sensor landscape orientation for ads
     * @param isSensorLandscapeEnable landscape view을 enable 할 지의 Flag 값
     */
    public static void setSensorLandscapeEnable(boolean isSensorLandscapeEnable) {
    	IgawDisplayAd.setSensorLandscapeEnable(isSensorLandscapeEnable);
    }
    
    /**
     * Shows the ending ad of the given spot on the UI thread
     * @param spotKey 사용할 Spot의 name 키
     */
	public static void showEndingAd(String spotKey) {
		// Each call gets a new runnable holding its own spot key, so two quick calls each show
		// their own spot.
		UnityPlayer.currentActivity.runOnUiThread((new EndingDisplayRunnable()).start(spotKey));
	}
	
	/**
	 * Shows the ending ad of the spot given to start
	 */
	private static class EndingDisplayRunnable implements Runnable {
		private String spotKey;
		private EndingDisplayRunnable() {
		}
		public void run() {
			IgawDisplayAd.showEndingAd(UnityPlayer.currentActivity, spotKey);
		}
		public Runnable start(String spotKey) {
			this.spotKey = spotKey;
	        return this;
	    }
	}
	
	/**
	 * Releases the display ad resources on the UI thread.
	 */
	public static void destroy() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				IgawDisplayAd.destroy();	
			}
	    });
	}

	/**
	 * Forwards the ending ad button clicks to Unity
     * @param spotKey 사용할 Spot의 name 키
	 */
	public static void setEndingAdEventCallbackListener(String spotKey) {
		IgawDisplayAd.setEndingAdEventCallbackListener(UnityPlayer.currentActivity, spotKey, new IEndingAdEventCallbackListener(){
			@Override
			public void OnBtnClickListener(boolean isFinish) {
				// Unity receives the flag as the string "true" or "false".
				Boolean result = new Boolean(isFinish);
				String message = result.toString();
				// The object name and method name must match the Unity-side GameObject and its
				// handler exactly. Only one string is passed.
				UnityPlayer.UnitySendMessage("IgawDisplayAdPlugin", "OnBtnClickListenerForUnity", message);
			}
		});
	}
	
	/**
	 * Forwards whether the ending ad was shown to Unity
     * @param spotKey 사용할 Spot의 name 키
     */	
	public static void setEndingAdResultCallbackListener(String spotKey) {
		IgawDisplayAd.setEndingAdResultCallbackListener(UnityPlayer.currentActivity, spotKey, new IEndingAdResultCallbackListener(){
			@Override
			public void OnEndingAdFailedToShow() {
				// The payload is fixed for each callback; the method name alone tells Unity which
				// outcome happened.
				String result = "false";
				UnityPlayer.UnitySendMessage("IgawDisplayAdPlugin", "OnEndingAdFailedToShowForUnity", result);
			}
			@Override
			public void OnEndingAdShowed() {
				String result = "true";
				UnityPlayer.UnitySendMessage("IgawDisplayAdPlugin", "OnEndingAdShowedForUnity", result);
			}
		});
	}

}
