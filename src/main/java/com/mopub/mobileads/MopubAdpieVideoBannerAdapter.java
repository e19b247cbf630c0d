/*
 * Loads a preroll video ad into a full-size video view and hands that view to the banner listener
 * as the banner. loadBanner throttles requests with a static timestamp, reads the two ids from the
 * server extras, initializes the SDK once, records the current music volume, then registers load
 * and playback listeners before calling load. The load listener reports loaded, failed or clicked
 * to the banner listener and starts playback. The playback listener mutes the music stream while
 * the ad plays and writes the recorded volume back on completion or skip. onInvalidate destroys
 * the ad, detaches the view and restores the volume.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.ViewGroup;

import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.PrerollVideoAd;
import com.gomfactory.adpie.sdk.videoads.VideoAdPlaybackListener;
import com.gomfactory.adpie.sdk.videoads.VideoAdView;
import com.mopub.common.util.Views;

import java.util.Map;

public class MopubAdpieVideoBannerAdapter extends CustomEventBanner {

	private final String TAG = "MopubAdpie";
	private PrerollVideoAd prerollVideoAd;
	/**
	 * Static, so the one-second throttle spans every instance of this adapter: a request within
	 * 1000 ms of the last accepted one fails at once with NO_FILL.
	 */
	private static long last_banner_request = 0;
	private VideoAdView m_adView = null;
	private AudioManager audioManager = null;
	/**
	 * Music-stream volume captured while the ad view is built, before playback mutes the stream;
	 * every restore path writes this value back.
	 */
	private int mCurrentVolume = 0;
	/**
	 * Kept in a field because the SDK listeners below report through it after loadBanner has
	 * returned.
	 */
	private CustomEventBannerListener mBannerListener;

	@Override
	protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, final java.util.Map<String, Object> localExtras,
			final Map<String, String> serverExtras) {

		mBannerListener = customEventBannerListener;

		try {

			long curr_time = System.currentTimeMillis();
			// For example, a request at t=1500 after one accepted at t=1000 gives 500 < 1000 and
			// is rejected without updating the timestamp, so the window always counts from the
			// last accepted request.
			if (curr_time - last_banner_request < 1000) {
				if (mBannerListener != null) {
					mBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
				}
				return;
			}
			last_banner_request = curr_time;

			// Both mId and sId are required: mId goes to SDK initialization and sId to the ad
			// object; if either is missing the load fails with NETWORK_NO_FILL.
			if (serverExtras.containsKey("mId") && serverExtras.containsKey("sId")) {
				String mId = serverExtras.get("mId");
				String sId = serverExtras.get("sId");

				// Initialization happens once per process and uses the application context rather
				// than the caller's context.
				if (!AdPieSDK.getInstance().isInitialized()) {
					AdPieSDK.getInstance().initialize(context.getApplicationContext(), mId);
				}

				m_adView = new VideoAdView(context);
				m_adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				// 사운드 조정
				try {
					// If reading the audio service throws, audioManager is cleared, so every later
					// volume change is skipped.
					audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager != null) {
						mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					}
				} catch (Exception e) {
					audioManager = null;
				}

				// 프리롤 동영상 광고 생성
				prerollVideoAd = new PrerollVideoAd(context, sId, m_adView);

				prerollVideoAd.setAdListener(new PrerollVideoAd.AdListener() {
					@Override
					public final void onAdLoaded() {
						// The view is reported loaded before show() starts playback, and an
						// exception from either call becomes INTERNAL_ERROR. If isLoaded is false,
						// the volume is restored and NETWORK_NO_FILL is reported instead.
						if (prerollVideoAd.isLoaded()) {
							if (mBannerListener != null) {
								try {
									mBannerListener.onBannerLoaded(m_adView);
									prerollVideoAd.show();
								} catch (Exception e) {
									mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
								}
							}
						} else {
							// 광고를 가져오기 실패시 호출
							if (audioManager != null) {
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
							}
							if (mBannerListener != null) {
								mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
							}
						}
					}

					@Override
					public final void onAdFailedToLoad(int errorCode) {
						// 광고를 가져오기 실패시 호출
						if (audioManager != null) {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
						}
						if (mBannerListener != null) {
							mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
						}
					}

					@Override
					public final void onAdClicked() {
						// 광고 클릭시 호출
						if (mBannerListener != null) {
							mBannerListener.onBannerClicked();
						}
					}
				});

				// 광고 실행에 대한 리스너를 지정합니다.
				prerollVideoAd.setVideoAdPlaybackListener(new VideoAdPlaybackListener() {
					@Override
					public final void onVideoAdStarted() {
						if (audioManager != null) {
							// Flags of 0 change the volume without showing any volume UI.
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
						}
					}

					@Override
					public final void onVideoAdCompleted() {
						if (audioManager != null) {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
						}
					}

					// Paused, stopped and error events do nothing, so the stream stays muted until
					// completion, skip, a load failure or onInvalidate restores it.
					@Override
					public final void onVideoAdPaused() {
					}

					@Override
					public final void onVideoAdStopped() {
					}

					@Override
					public final void onVideoAdError() {
					}

					@Override
					public final void onVideoAdSkipped() {
						if (audioManager != null) {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
						}
					}

				});

				prerollVideoAd.load();
			} else {
				if (mBannerListener != null) {
					mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
				}
			}
		} catch (Exception e) {
			if (mBannerListener != null) {
				mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
			}
		} 
	}

	@Override
	protected void onInvalidate() {
		// Each release step has its own try block, so a failure while destroying the ad still lets
		// the view be detached and the volume restored.
		try {
			if (prerollVideoAd != null) {
				prerollVideoAd.destroy();
				prerollVideoAd = null;
			}
		} catch (Exception e) {
			Log.getStackTraceString(e);
			prerollVideoAd = null;
		}
		try {
			if (m_adView != null) {
				Views.removeFromParent(m_adView);
				m_adView = null;
			}
		} catch (Exception e) {
			Log.getStackTraceString(e);
			m_adView = null;
		}

		// The volume is restored last, whether or not the ad ever started.
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
		}
	}
}
