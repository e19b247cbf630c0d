/*
 * Holds one ad group's package rules: raw target and filter strings, their list forms, arrays to
 * be filled from them, and an and-flag, with toString dumping the strings and the flag.
 */
package com.ads.net.model;

public final class AdGroupData implements DataItem {
	public String adGroupNo;
	public String pkgTarget, pkgTargetList;
	public String pkgFilter, pkgFilterList;
	
	public String[] pkgTargetArray = null;
	public String[] pkgFilterArray = null;
	
	/**
	 * Regex for a literal caret, as String.split expects: "a^b" splits into "a" and "b".
	 */
	public String separator = "\\^";
	
    public boolean andYn = true;
    
    public String toString() {
        StringBuilder _buf = new StringBuilder();
        _buf.append("DataAD{\n");
        _buf.append("ad_group_no : " + adGroupNo + "\n");        
        _buf.append("pkg_target : " + pkgTarget + "\n");
        _buf.append("pkg_target_list : " + pkgTargetList + "\n");
        _buf.append("pkg_filter : " + pkgFilter + "\n");
        _buf.append("pkg_filter_list : " + pkgFilterList + "\n");
        _buf.append("and_yn : " + andYn + "\n");
        _buf.append("}\n");
        return _buf.toString();
    }
}
