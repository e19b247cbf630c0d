package com.gomfactory.adpie.sdk.videoads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the AdPie SDK's video view, where a pre-roll ad plays: a plain view, as there is no
 * player here.
 */
public class VideoAdView extends View {

	public VideoAdView(Context context) {
		super(context);
	}
}
