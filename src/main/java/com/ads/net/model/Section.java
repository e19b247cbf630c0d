/*
 * Holds one section's publisher, media and section numbers, its ad count, and its AdGroupList.
 */
package com.ads.net.model;

public final class Section implements DataItem {
	public String publisherNo;
	public String mediaNo;
	public String sectionNo;
	
	public String adCount;
	
	/**
	 * Null until assigned; toString prints it only when present.
	 */
	public AdGroupList adList;

	public String toString() {
		StringBuilder _buf = new StringBuilder();
		_buf.append("DataSection {\n");
		_buf.append("publisher_no : " + publisherNo + "\n");
        _buf.append("media_no : " + mediaNo + "\n");
        _buf.append("section_no : " + sectionNo + "\n");
        _buf.append("ad_count : " + adCount + "\n");
        
        if (adList != null) {
        	_buf.append("listAD : " + adList.toString() + "\n");
		}
        
        _buf.append("}\n");
        
		return _buf.toString();
	}

}
