/*
 * Loads one Mintegral native video ad and shows it in an MTGMediaView as a MoPub banner, muting
 * the music stream while the ad is shown. loadBanner throttles calls, checks the "p", "m" and "s"
 * keys and an optional Wi-Fi rule, saves the music volume, initializes the SDK once per process,
 * and starts an MtgNativeHandler load. The handler's listener either builds and registers the
 * media view or reports failure. onInvalidate destroys the view, releases the handler and restores
 * the saved volume.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.mintegral.msdk.out.OnMTGMediaViewListener;
import com.mopub.common.util.Views;

import java.util.List;
import java.util.Map;

public class MopubMobvistaNativeVideoBannerAdapter extends CustomEventBanner {
	private final String TAG = "MopubMobvista";
	private CustomEventBannerListener	mBannerListener;
	/**
	 * Static: the SDK is initialized with the first "p" and "m" values seen in the process, and
	 * later loads with other values reuse that setup.
	 */
	private static boolean				isInit					= false;
	/**
	 * Static time of the last accepted request, shared by all instances of this class but separate
	 * from the Cauly adapter's field.
	 */
	private static long					last_banner_request		= 0;
	private MTGMediaView				mMediaview				= null;
	private MtgNativeHandler			mNativeHandle			= null;
	private AudioManager				audioManager			= null;
	private int							mCurrentVolume			= 0;

	@Override
	protected void loadBanner(final Context context, CustomEventBannerListener customEventBannerListener,
							  final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
		mBannerListener = customEventBannerListener;
		try {
			final long current_time = System.currentTimeMillis();
			// A call 600 ms after an accepted one fails with NO_FILL, and the timestamp stays
			// unchanged until a call passes.
			if ((current_time - last_banner_request) < 1000) {
				if (mBannerListener != null)
					mBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
				return;
			}

			last_banner_request = current_time;

			// If any of the three keys is missing, the load fails with NETWORK_NO_FILL rather than
			// a configuration error.
			if (serverExtras.containsKey("p") && serverExtras.containsKey("m") && serverExtras.containsKey("s")) {
				try {
					// When wifi is "1", the load fails unless Wi-Fi is in the enabled state. Any
					// exception from this check is ignored, and the load goes on.
					if (serverExtras.containsKey("wifi") && serverExtras.get("wifi").equals("1")) {
						final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						if (wifiManager != null && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
							if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
							return;
						}
					}
				} catch (Exception e) { }

				try {
					// The current music volume is saved before loading so that onAdLoadError and
					// onInvalidate can restore it after the ad mutes the stream.
					audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager != null)
						mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				} catch (Exception e) { audioManager = null; }

				final String mobvistaAppID = serverExtras.get("p");
				final String mobvistaAppKey = serverExtras.get("m");
				final String mobvistaUnitID = serverExtras.get("s");

				if (!isInit) {
					MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
					Map<String, String> map = sdk.getMTGConfigurationMap(mobvistaAppID, mobvistaAppKey);
					sdk.init(map, context.getApplicationContext());
					isInit = true;
				}

				Map<String, Object> nativeProperties = MtgNativeHandler.getNativeProperties(mobvistaUnitID);
				// Requests one ad with a 300 by 250 video size.
				nativeProperties.put("ad_num", 1);
				nativeProperties.put("native_video_width", 300);
				nativeProperties.put("native_video_height", 250);

				mNativeHandle = new MtgNativeHandler(nativeProperties, context);
		        
		        mNativeHandle.setAdListener(new NativeListener.NativeAdListener() {
					@Override
					public void onAdFramesLoaded(List<Frame> list) { }

					@Override
					public void onAdLoaded(List<Campaign> list, int i) {
						mMediaview = new MTGMediaView(context);
						mMediaview.setIsAllowFullScreen(false);
						// Only the first campaign is used. Full screen, looping and screen changes
						// are turned off.
						mMediaview.setNativeAd(list.get(0));
						mMediaview.setAllowVideoRefresh(true);
						mMediaview.setAllowLoopPlay(false);
						mMediaview.setAllowScreenChange(false);
						mMediaview.setOnMediaViewListener(new OnMTGMediaViewListener() {
							@Override
							public void onEnterFullscreen() { }
							@Override
							public void onExitFullscreen() { }
							@Override
							public void onStartRedirection(Campaign campaign, String s) { }
							@Override
							public void onFinishRedirection(Campaign campaign, String s) { }
							@Override
							public void onRedirectionFailed(Campaign campaign, String s) { }
							@Override
							public void onVideoAdClicked(Campaign campaign) {
								if (mBannerListener != null) mBannerListener.onBannerClicked();
							}
						});

						// Mutes the music stream before the video view is reported.
						if (audioManager != null)
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

						if (mBannerListener != null) {
							try {
								// The view is registered with the handler before MoPub receives
								// it. An exception in either step becomes INTERNAL_ERROR.
								mNativeHandle.registerView(mMediaview, list.get(0));
								mBannerListener.onBannerLoaded(mMediaview);
							} catch (Exception e) {
								mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
							}
						}
					}

					@Override
					public void onAdLoadError(String s) {
						if (audioManager != null)
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);

						if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
					}

					@Override
					public void onAdClick(Campaign campaign) { }
					@Override
					public void onLoggingImpression(int i) { }
				});

				mNativeHandle.load();
			} else {
				if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
			}
		} catch (Exception e) {
			if (mBannerListener != null) mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	protected void onInvalidate() {
		try {
			if (mMediaview != null) {
				Views.removeFromParent(mMediaview);
				mMediaview.destory();
				mMediaview = null;
			}
		} catch (Exception e) { mMediaview = null; }

		try {
			if (mNativeHandle != null) {
				mNativeHandle.release();
				mNativeHandle = null;
			}
		} catch (Exception e) { mNativeHandle = null; }

		// Restores the volume saved by the last loadBanner, whether or not the view and handler
		// were released without error.
		if (audioManager != null)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
	}
}
