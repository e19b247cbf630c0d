package support;

import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.List;

/** The listener MoPub hands a custom-event banner: records each call, in order, and the view. */
public class BannerEvents implements CustomEventBanner.CustomEventBannerListener {

	public final List<String> events = new ArrayList<>();
	public View view;

	public void onBannerLoaded(View bannerView) {
		view = bannerView;
		events.add("loaded");
	}

	public void onBannerFailed(MoPubErrorCode errorCode) {
		events.add("failed " + errorCode);
	}

	public void onBannerClicked() {
		events.add("clicked");
	}

	@Override
	public String toString() {
		return events.toString();
	}
}
