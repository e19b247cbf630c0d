/*
 * Plain holder for one ad's display data: title, description, link, icon, impression URL, a
 * clickable flag and an AdLayout type. Each field starts as null or false and changes only through
 * its setter; nothing is validated or derived.
 */
package com.igaworks.displayad.part.onespot.model;

import com.igaworks.displayad.common.AdCommon.AdLayout;

public class AdItem {

	private String title;
	private String description;
	private String link;
	private boolean clickable;
	private String icon;
	/**
	 * Which AdLayout the ad uses; null until setType is called.
	 */
	private AdLayout type;
	private String impressionUrl;

	public AdItem()
	{
		
	}
	
	public AdLayout getType() {
		return type;
	}

	public void setType(AdLayout type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean isClickable() {
		return clickable;
	}

	public String getDescription() {
		return description;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLink() {
		return link;
	}

	public String getIcon() {
		return icon;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

}
