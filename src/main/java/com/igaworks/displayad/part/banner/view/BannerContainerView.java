package com.igaworks.displayad.part.banner.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The app's place for a banner: the spot lays it out 50 dp high and puts in it the view of the
 * network that filled.
 */
public class BannerContainerView extends LinearLayout {

	public BannerContainerView(Context context) {
		super(context);
	}
}
