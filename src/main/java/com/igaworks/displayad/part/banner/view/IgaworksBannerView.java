/*
 * Takes a direct item's first image through ImageLoader into a full-size ImageView, and sets up
 * the tap and sends the impression only once a bitmap has arrived. An item with no images, or a
 * load that yields no bitmap, ends in onFailed and leaves the view with no tap handler. release
 * undoes both the tap and the picture.
 */
package com.igaworks.displayad.part.banner.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.image.BitmapCallback;
import com.igaworks.displayad.common.image.ImageLoader;
import com.igaworks.displayad.common.model.DirectAdItem;
import com.igaworks.displayad.common.request.AdRequester;
import com.igaworks.displayad.common.util.ListUtils;
import com.igaworks.displayad.common.util.StringUtils;

/**
 * Shows one direct banner: its first image fills the view, its impression is sent once the image
 * shows, and a tap opens its redirect URL.
 */
public class IgaworksBannerView extends FrameLayout {

	/**
	 * loadAd answers through one of these: onFailed when the item has no images or the bitmap
	 * comes back null, onLoaded otherwise.
	 */
	public interface BannerViewListener {
		void onLoaded();

		void onFailed();
	}

	private final ImageView imageView;

	public IgaworksBannerView(Context context) {
		super(context);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * item and listener are dereferenced without checks, so neither may be null.
	 */
	public void loadAd(final Context context, final DirectAdItem item, final BannerViewListener listener) {
		if (ListUtils.isEmpty(item.getImages())) {
			listener.onFailed();
			return;
		}
		ImageLoader.load(item.getImages().get(0).getImageUrl(), imageView, 0, 0, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				// A null bitmap means the load failed, so no tap handler or impression is set up
				// and the banner stays inert.
				if (bitmap == null) {
					listener.onFailed();
					return;
				}
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty redirect URL makes the tap do nothing; the new-task flag lets
						// the start work when context is not an Activity.
						if (StringUtils.isNotEmpty(item.getRedirectUrl())) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getRedirectUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
					}
				});
				if (StringUtils.isNotEmpty(item.getImpressionUrl())) {
					AdSdk.getInstance().getAdRequester().sendImpression(context, AdRequester.AdType.IMPRESSION, item.getImpressionUrl());
				}
				// Called last, so the impression request has already been issued when the listener
				// hears of success.
				listener.onLoaded();
			}
		});
	}

	/** Lets go of the image and the tap. */
	public void release() {
		setOnClickListener(null);
		imageView.setImageDrawable(null);
	}
}
