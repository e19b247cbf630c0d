package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.view.View;

import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.OnMTGMediaViewListener;

/**
 * Stand-in for the Mintegral SDK's media view of a native campaign: a plain view, as there is no
 * player here, so the player's options are taken and left unused. A tap reports onVideoAdClicked.
 */
public class MTGMediaView extends View {

	private Campaign campaign;
	private OnMTGMediaViewListener listener;

	public MTGMediaView(Context context) {
		super(context);
		setOnClickListener(view -> {
			if (listener != null) {
				listener.onVideoAdClicked(campaign);
			}
		});
	}

	public void setIsAllowFullScreen(boolean allow) {
	}

	public void setNativeAd(Campaign campaign) {
		this.campaign = campaign;
	}

	public void setAllowVideoRefresh(boolean allow) {
	}

	public void setAllowLoopPlay(boolean allow) {
	}

	public void setAllowScreenChange(boolean allow) {
	}

	public void setOnMediaViewListener(OnMTGMediaViewListener listener) {
		this.listener = listener;
	}

	public void destory() {
		listener = null;
	}
}
