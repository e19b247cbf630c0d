package com.gomfactory.adpie.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gomfactory.adpie.sdk.videoads.VideoAdPlaybackListener;
import com.gomfactory.adpie.sdk.videoads.VideoAdView;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Stand-in for the AdPie SDK's pre-roll video ad: load asks the network's ad server
 * (https://ad.adpie.example, the ad-server stand-in in tests) for the slot's ad and reports the
 * answer on the main thread. There is no player here: show starts the ad in its view (a plain
 * view) and reports it completed once the ad's duration has passed on the main looper. A tap on
 * the view while the shown ad plays is reported as a click.
 */
public class PrerollVideoAd {

	private static final String SERVER = "https://ad.adpie.example";
	/** onAdFailedToLoad codes: the server had no ad, or could not be asked. */
	private static final int NO_AD = 1;
	private static final int NETWORK_ERROR = -1;

	private final RequestQueue queue;
	private final String slotId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private VideoAdPlaybackListener playbackListener;
	private JSONObject ad;
	private boolean playing;

	public PrerollVideoAd(Context context, String slotId, VideoAdView view) {
		this.queue = Volley.newRequestQueue(context);
		this.slotId = slotId;
		view.setOnClickListener(tapped -> {
			if (playing && adListener != null) {
				adListener.onAdClicked();
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setVideoAdPlaybackListener(VideoAdPlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	public void load() {
		String url = SERVER + "/preroll?mid=" + Uri.encode(AdPieSDK.getInstance().mediaId) + "&sid=" + Uri.encode(slotId);
		queue.add(new JsonObjectRequest(url, null, answer -> {
			ad = answer.optJSONObject("ad");
			if (adListener != null) {
				if (ad != null) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(NO_AD);
				}
			}
		}, error -> {
			if (adListener != null) {
				adListener.onAdFailedToLoad(NETWORK_ERROR);
			}
		}));
	}

	public boolean isLoaded() {
		return ad != null;
	}

	public void show() {
		if (ad == null || playbackListener == null) {
			return;
		}
		playing = true;
		playbackListener.onVideoAdStarted();
		handler.postDelayed(() -> {
			playing = false;
			if (playbackListener != null) {
				playbackListener.onVideoAdCompleted();
			}
		}, ad.optInt("duration") * 1000L);
	}

	/** Stops the ad; nothing more is reported. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		ad = null;
		playing = false;
		adListener = null;
		playbackListener = null;
	}

	public interface AdListener {
		void onAdLoaded();

		void onAdFailedToLoad(int errorCode);

		void onAdClicked();
	}
}
