/*
 * A plain holder for an IGAW native ad's contents: one private field per value, each with a getter
 * and a setter that store and return it unchanged. A field never set stays null, or 0 for the
 * sizes.
 */
package com.igaworks.displayad.nativead;

/** The fields of an IGAW native ad's contents (IgawJSONConverter reads them from the "Data" JSON). */
public class IgawNativeAdModel {

	private String title;
	private String iconImgURL;
	/**
	 * The icon's size as ints; 0 until set, so a reader cannot tell an unset size from a zero one.
	 */
	private int iconHeight;
	private int iconWidth;
	private String summaryDescription;
	private String detailDescription;
	/**
	 * One URL string, not a list, so only a single screenshot is carried.
	 */
	private String screenshotsImgURL;
	/**
	 * The screenshot's size, with the same 0-until-set rule as the icon's size.
	 */
	private int screenShotsHeight;
	private int screenShotsWidth;
	/**
	 * Kept as a String, unlike the int sizes, so it is neither parsed nor range-checked here.
	 */
	private String rating;
	private String action;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconImgURL() {
		return iconImgURL;
	}

	public void setIconImgURL(String iconImgURL) {
		this.iconImgURL = iconImgURL;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public String getSummaryDescription() {
		return summaryDescription;
	}

	public void setSummaryDescription(String summaryDescription) {
		this.summaryDescription = summaryDescription;
	}

	public String getDetailDescription() {
		return detailDescription;
	}

	public void setDetailDescription(String detailDescription) {
		this.detailDescription = detailDescription;
	}

	public String getScreenshotsImgURL() {
		return screenshotsImgURL;
	}

	public void setScreenshotsImgURL(String screenshotsImgURL) {
		this.screenshotsImgURL = screenshotsImgURL;
	}

	public int getScreenShotsHeight() {
		return screenShotsHeight;
	}

	public void setScreenShotsHeight(int screenShotsHeight) {
		this.screenShotsHeight = screenShotsHeight;
	}

	public int getScreenShotsWidth() {
		return screenShotsWidth;
	}

	public void setScreenShotsWidth(int screenShotsWidth) {
		this.screenShotsWidth = screenShotsWidth;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
