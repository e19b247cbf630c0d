/*
 * Holds one CampaignList entry as AdResponseParser.parseItem fills it, through the setters and the
 * images list. The parser reads the string fields with optString, so a key the answer lacks leaves
 * "" rather than null. The ints fall to 0 and the web flag to false in the same way.
 */
package com.igaworks.displayad.common.model;

import java.util.ArrayList;

/**
 * One direct (own) ad: its images, or for a web ad its HTML, and the URLs a tap opens and its
 * impression calls; a one-spot item also has its format code and, for a video, the video's data.
 */
public class DirectAdItem {

	/**
	 * Read with optBoolean, so an entry without IsWeb counts as not a web ad.
	 */
	private boolean webType;
	/**
	 * Filled in place through getImages, which returns this same list. There is no setter, so the
	 * parser appends each Images entry in answer order, and any change a caller makes to the list
	 * shows in the item.
	 */
	private final ArrayList<Image> images = new ArrayList<Image>();
	private String htmlContents;
	private String iconUrl;
	private String title;
	private String redirectUrl;
	private String impressionUrl;
	/**
	 * Read with optInt, so it is 0 when FormatCode is absent. AdCommon.AdFormat.fromCode maps only
	 * 1 to 6 to a format and returns null for 0 or any other code.
	 */
	private int formatCode;
	private String videoUrl;
	/**
	 * Kept as the server's text, such as "4.5"; it is neither parsed to a number nor range-checked
	 * here.
	 */
	private String rating;
	private String numberOfDownloads;
	private String landscapeImageUrl;
	private String campaignDescription;
	private String iconImageUrl;
	private String clickAction;

	public static class Image {
		/**
		 * Read with getString, so an Images entry without ImageURL throws. That makes
		 * AdResponseParser.parse return null for the whole answer.
		 */
		private final String imageUrl;
		private final int width;
		private final int height;

		/** width and height are the image's size in pixels, 0 when the server gives none. */
		public Image(String imageUrl, int width, int height) {
			this.imageUrl = imageUrl;
			this.width = width;
			this.height = height;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public boolean isWebType() {
		return webType;
	}

	public void setWebType(boolean webType) {
		this.webType = webType;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public String getHtmlContents() {
		return htmlContents;
	}

	public void setHtmlContents(String htmlContents) {
		this.htmlContents = htmlContents;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public int getFormatCode() {
		return formatCode;
	}

	public void setFormatCode(int formatCode) {
		this.formatCode = formatCode;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getNumberOfDownloads() {
		return numberOfDownloads;
	}

	public void setNumberOfDownloads(String numberOfDownloads) {
		this.numberOfDownloads = numberOfDownloads;
	}

	public String getLandscapeImageUrl() {
		return landscapeImageUrl;
	}

	public void setLandscapeImageUrl(String landscapeImageUrl) {
		this.landscapeImageUrl = landscapeImageUrl;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public void setCampaignDescription(String campaignDescription) {
		this.campaignDescription = campaignDescription;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getClickAction() {
		return clickAction;
	}

	public void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}
}
