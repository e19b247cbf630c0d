package com.facebook.ads;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import standin.AdNetworkFill;

/**
 * Stand-in for Facebook Audience Network's native ad (an ad service, not served here): a load asks
 * the ad-server stand-in for the placement's ad and reports loaded, its fields then read from the
 * answer, or an error.
 */
public class NativeAd implements Ad {

	static final String AD_URL = "http://ads.audiencenetwork.example/native?placement=";

	private final String placementId;
	private AdListener adListener;
	private JSONObject ad = new JSONObject();

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		AdNetworkFill.fetch(AD_URL + placementId, body -> {
			try {
				ad = new JSONObject(body);
				adListener.onAdLoaded(this);
			} catch (JSONException e) {
				adListener.onError(this, AdError.NO_FILL);
			}
		}, () -> adListener.onError(this, AdError.NO_FILL));
	}

	public String getId() {
		return ad.optString("id", null);
	}

	public String getAdTitle() {
		return ad.optString("title", null);
	}

	public String getAdSubtitle() {
		return ad.optString("subtitle", null);
	}

	public Rating getAdStarRating() {
		JSONObject rating = ad.optJSONObject("rating");
		return rating == null ? null : new Rating(rating.optDouble("value"), rating.optDouble("scale"));
	}

	public String getAdSocialContext() {
		return ad.optString("socialContext", null);
	}

	public Image getAdIcon() {
		return image("icon");
	}

	public Image getAdCoverImage() {
		return image("coverImage");
	}

	public String getAdChoicesLinkUrl() {
		return ad.optString("adChoicesLinkUrl", null);
	}

	public Image getAdChoicesIcon() {
		return image("adChoicesIcon");
	}

	public String getAdCallToAction() {
		return ad.optString("callToAction", null);
	}

	public String getAdBody() {
		return ad.optString("body", null);
	}

	private Image image(String name) {
		JSONObject image = ad.optJSONObject(name);
		return image == null ? null : new Image(image.optString("url"), image.optInt("width"), image.optInt("height"));
	}

	/** An image of the ad: its URL and size in pixels. */
	public static class Image {
		private final String url;
		private final int width;
		private final int height;

		Image(String url, int width, int height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/** The advertised app's star rating, out of its scale. */
	public static class Rating {
		private final double value;
		private final double scale;

		Rating(double value, double scale) {
			this.value = value;
			this.scale = scale;
		}

		public double getValue() {
			return value;
		}

		public double getScale() {
			return scale;
		}
	}
}
