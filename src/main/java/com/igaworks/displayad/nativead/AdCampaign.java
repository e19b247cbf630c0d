package com.igaworks.displayad.nativead;

/**
 * One campaign of a native-ad answer: its contents (the "Data" the app draws), the URL a tap opens
 * and the URL its impression calls.
 */
public class AdCampaign {

	private String key;
	private String name;
	private String redirectUrl;
	private String impressionUrl;
	private String data;

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
