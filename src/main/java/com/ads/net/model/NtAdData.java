/*
 * Holds one ad result on top of NtBaseData's version and error code: creative type, image and
 * landing URLs, size, impression and click URLs, HTML and markup. Most fields start as "" and the
 * size fields as "0", and clear restores those values after resetting the base fields. toString
 * appends these fields after the base dump.
 */
package com.ads.net.model;

public final class NtAdData extends NtBaseData implements DataItem {
	public String adPdAttr = "";
	public String codeType = "";
	public String imgPath = "";
	public String landingUrl = "";
	public String width = "0";
	public String height = "0";
	public String sspImp = "";
	/**
	 * Starts at whatever ClickFlag.DISABLED holds when the object is built; that is "0" unless it
	 * has been reassigned.
	 */
	public String chkSspClick = ClickFlag.DISABLED;
	public String dspImp = "";
	/**
	 * The only field with no initializer, so it is null until assigned or until clear sets it to
	 * "".
	 */
	public String sspClick;
	public String dspClick = "";
	public String html = "";
	public String bgColor = "";
	public String adm = "";

	/**
	 * Mutable static strings naming the two click-flag values, "1" and "0".
	 */
	public static final class ClickFlag {
		public static String ENABLED = "1";
		public static String DISABLED = "0";
	}

	/**
	 * Unlike a fresh object, sspClick becomes "" rather than null. chkSspClick is set to the
	 * literal "0", not read from ClickFlag.DISABLED.
	 */
	public void clear() {
		super.clearBase();

		adPdAttr = "";
		codeType = "";
		imgPath = "";
		landingUrl = "";
		width = "0";
		height = "0";
		sspImp = "";
		chkSspClick = "0";
		dspImp = "";
		sspClick = "";
		dspClick = "";
		html = "";
		bgColor = "";
		adm = "";
	}

	/**
	 * Output starts with the base version and error_code lines; each line here starts with a
	 * space.
	 */
	public String toString() {
		StringBuilder _buf = new StringBuilder();
		_buf.append(super.toString());
		_buf.append(" ad_pd_attr : " + adPdAttr + "\n");
        _buf.append(" code_type : " + codeType + "\n");
        _buf.append(" img_path : " + imgPath + "\n");
        _buf.append(" landing_url : " + landingUrl + "\n");
        _buf.append(" width : " + width + "\n");
        _buf.append(" height : " + height + "\n");
        _buf.append(" ssp_imp : " + sspImp + "\n");
        _buf.append(" chk_ssp_click : " + chkSspClick + "\n");
        _buf.append(" dsp_imp : " + dspImp + "\n");
        _buf.append(" ssp_click : " + sspClick + "\n");
        _buf.append(" dsp_click : " + dspClick + "\n");
		_buf.append(" html : " + html + "\n");
        _buf.append(" bg_color : " + bgColor + "\n");
        _buf.append(" adm : " + adm + "\n");
		return _buf.toString();
	}
}
