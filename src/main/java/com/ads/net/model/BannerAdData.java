/*
 * Plain holder for one banner ad: campaign and ad numbers, image location, click behavior and
 * landing URL, size, background color, expiry, and the impression, click and click-tracking API
 * URLs plus optional HTML. It has no logic beyond a multi-line debug dump. BannerAdList collects
 * instances.
 */
package com.ads.net.model;

/**
 * Every field is a string, width and height included, so callers must parse them before doing
 * arithmetic. toString leaves out adGroupNo.
 */
public final class BannerAdData implements DataItem {

	/**
	 * No field has an initializer, so each one is null until assigned.
	 */
	public String cmpNo;
	public String adNo;
	public String imgPath, imgName;
	public String clickOption;
	public String clickActionType;
	public String landingUrl;
	public String bgColor;
	public String width, height;
	public String endDatetime;
	public String impressionApi;
	public String clickApi;
	public String clickTrackingApi;
	public String html;
	public String adGroupNo;
	
	/**
	 * An unassigned field prints as the text "null", because string concatenation converts null
	 * references that way.
	 */
	public String toString() {
        StringBuilder _buf = new StringBuilder();
        _buf.append("DataBannerAD{\n");
        _buf.append("cmp_no : " + cmpNo + "\n");
        _buf.append("ad_no : " + adNo + "\n");
        _buf.append("img_path : " + imgPath + "\n");
        _buf.append("img_name : " + imgName + "\n");        
        _buf.append("click_option : " + clickOption + "\n");
        _buf.append("click_action_type : " + clickActionType + "\n");
        _buf.append("landing_url : " + landingUrl + "\n");
        _buf.append("bg_color : " + bgColor + "\n");
        _buf.append("width : " + width + "\n");
        _buf.append("height : " + height + "\n");
        _buf.append("end_datetime : " + endDatetime + "\n");
        _buf.append("impression_api : " + impressionApi + "\n");
        _buf.append("click_api : " + clickApi + "\n");
        _buf.append("click_tracking_api : " + clickTrackingApi + "\n");
        _buf.append("html : " + html + "\n");        
        _buf.append("}\n");
        return _buf.toString();
	}
}
