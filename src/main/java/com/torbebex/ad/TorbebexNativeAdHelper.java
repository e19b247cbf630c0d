/*
 * Keeps, for each list container and position, a native ad object plus a new RelativeLayout to
 * host it, in static maps shared through the single instance from newInstance. add stores them,
 * getAdView attaches the ad to its layout on first request and checks impressions, and
 * isAdPlacement reports whether a position holds an ad. The two getImage overloads download a
 * bitmap over HTTP on a worker thread, one waiting for it, one handing it to an ImageView.
 */
package com.torbebex.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TorbebexNativeAdHelper {
	
	/**
	 * Created lazily by newInstance along with both maps; until that call, add, getAdView and
	 * isAdPlacement return early.
	 */
	static TorbebexNativeAdHelper torbebexNativeAdHelper;
	static Map<ViewGroup, HashMap<Integer, TorbebexNativeAdView>> sNativeAdMap; // 广告信息
	/**
	 * Keyed by the same containers and positions as sNativeAdMap, holding the layout each ad is
	 * attached into.
	 */
	static Map<ViewGroup, HashMap<Integer, RelativeLayout>> sViewMap; // 广告的显示view
	Bitmap bitmap;

	public static TorbebexNativeAdHelper newInstance() {
		if (torbebexNativeAdHelper == null) {
			torbebexNativeAdHelper = new TorbebexNativeAdHelper();
			sNativeAdMap = new HashMap<ViewGroup, HashMap<Integer, TorbebexNativeAdView>>();
			sViewMap = new HashMap<ViewGroup, HashMap<Integer, RelativeLayout>>();
		}
		return torbebexNativeAdHelper;
	}

	/**
	 * 保存广告数据和view
	 * @param context
	 * @param viewGroup
	 * @param position
	 * @param torbebexNativeAdView
	 */
	public void add(Context context, ViewGroup viewGroup, int position,
			TorbebexNativeAdView torbebexNativeAdView) {
		if (sNativeAdMap == null) {
			return;
		}
		// The first ad for a container creates both inner maps together, so sViewMap has an entry
		// whenever sNativeAdMap does.
		if (!sNativeAdMap.containsKey(viewGroup)) {
			HashMap<Integer, TorbebexNativeAdView> hashMap = new HashMap<Integer, TorbebexNativeAdView>();
			sNativeAdMap.put(viewGroup, hashMap);
			// 添加view
			HashMap<Integer, RelativeLayout> viewMap = new HashMap<Integer, RelativeLayout>();
			sViewMap.put(viewGroup, viewMap);
		}
		// With a null context the container is still registered, but nothing is stored for this
		// position.
		if (context == null) {
			return;
		}
		// Each call builds a new host layout, replacing any earlier layout at the same position.
		RelativeLayout relativeLayout = new RelativeLayout(context);
		sViewMap.get(viewGroup).put(position, relativeLayout);

		HashMap<Integer, TorbebexNativeAdView> hashMap = sNativeAdMap
				.get(viewGroup);
		// An ad already at this position is destroyed before being replaced, leaving one live ad
		// per container and position.
		if (hashMap.containsKey(position)) {
			hashMap.get(position).destroy();
		}
		hashMap.put(position, torbebexNativeAdView);

	}

	/**
	 * 获取广告view
	 * @param viewGroup
	 * @param position
	 * @param convertView
	 * @param torbebexNativeAdView 该广告view的实例，用于检查曝光
	 * @return 广告的显示view，没有时为null
	 */
	public View getAdView(ViewGroup viewGroup, int position,
			View convertView, TorbebexNativeAdView torbebexNativeAdView) {
		if (sNativeAdMap == null) {
			return null;
		}

		if (!sNativeAdMap.containsKey(viewGroup)) {
			return null;
		}
		HashMap<Integer, TorbebexNativeAdView> hashMap = sNativeAdMap
				.get(viewGroup);
		HashMap<Integer, RelativeLayout> viewMap = sViewMap.get(viewGroup);
		if (hashMap == null) {
			return null;
		}
		if (viewMap == null) {
			return null;
		}

		// Null when this position was never added.
		RelativeLayout view = viewMap.get(position);

		// The isAttach check means attachToViewGroup runs once per stored ad, although adapters
		// request the same position many times.
		if (hashMap.containsKey(position)) {
			if (!hashMap.get(position).isAttach) {
				hashMap.get(position).attachToViewGroup(view);
			}
		}
		
		// Runs on every call, on the ad passed in rather than the stored one.
		torbebexNativeAdView.checkImpression();
		
		return view;
	}
	
	public Bitmap getImage(final String url) {
		// Cleared first so a failed download returns null instead of an earlier image.
		bitmap = null;
		Thread t = new Thread() {
			public void run() {
				try {
					URL imgUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
				} catch (Exception e) {

				}
			};
		};
		t.start();
		try {
			// Blocks the caller until the download ends, so the bitmap returned comes from it.
			t.join();
		} catch (InterruptedException e) {
		}

		return bitmap;
	}
	
	/**
	 * Returns at once; the image appears only if the download and decode succeed.
	 */
	public void getImage(final ImageView iv, final String url){
		Thread t = new Thread() {
			
			public void run() {
				try {
					URL imgUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					final Bitmap image = BitmapFactory.decodeStream(is);
					// Set on the main thread once downloaded; the caller does not wait for it.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							iv.setImageBitmap(image);
						}
					});
				} catch (Exception e) {
					
				}
			}
		};
		t.start();
	}
	/**
	 * @return 判断是否有广告占位
	 */
	public boolean isAdPlacement(ViewGroup vg, int position){
		boolean isAd = false;
		if (sNativeAdMap == null) {
			return isAd;
		}

		if (!sNativeAdMap.containsKey(vg)) {
			return isAd;
		}
		HashMap<Integer, TorbebexNativeAdView> hashMap = sNativeAdMap.get(vg);
		// True for any position stored through add with a non-null context.
		if (hashMap != null && hashMap.containsKey(position)) {
			isAd = true;
		}
		
		return isAd;
	}

}
