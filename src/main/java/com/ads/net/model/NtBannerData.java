/*
 * Holds a banner response on top of NtBaseData: rotation time, request id, ad and product type
 * strings, ad count, and a BannerAdList. clear resets the strings and empties the list. toString
 * nests the base dump and, when non-empty, the list dump.
 */
package com.ads.net.model;

public final class NtBannerData extends NtBaseData implements DataItem {
	public String rotateTime;
	public String requestId;
	public String adType;
	public String useSsp;
	public String productType;
	public String productAttr;
	public String product;
	public String adCount;

	/**
	 * Not created here; it stays null until assigned.
	 */
	public BannerAdList bannerList;

	public void clear() {
		super.clearBase();
		
		rotateTime = "";
		requestId = "";
		adType = "";
		useSsp = "";
		productType = "";
		productAttr = "";
		product = "";
		adCount = "";
		
		// The items are cleared and then the list reference is set to null, while bannerList
		// itself is kept. After clear, bannerList.items is null, so a new ArrayList must be
		// assigned before getItem or adding.
		if (bannerList != null) {
			if (bannerList.items != null) {
				bannerList.items.clear();
				bannerList.items = null;
			}
		}
	}

	public String toString() {
		StringBuilder _buf = new StringBuilder();

		_buf.append("DataNTBanner {\n");

		_buf.append(super.toString() + "\n");
		_buf.append("rotatetime : " + rotateTime + "\n");
        _buf.append("request_id : " + requestId + "\n");
        _buf.append("ad_type : " + adType + "\n");
        _buf.append("use_ssp : " + useSsp + "\n");
        _buf.append("product_type : " + productType + "\n");
		_buf.append("product_attr : " + productAttr + "\n");
		_buf.append("product : " + product + "\n");
        _buf.append("ad_count : " + adCount + "\n");

		// An empty or missing list is left out of the dump entirely.
		if (bannerList != null && bannerList.items != null) {
			if (bannerList.items.size() > 0) {
				_buf.append(bannerList.toString() + "\n");
			}
		}

		_buf.append("}\n");

		return _buf.toString();
	}
}
