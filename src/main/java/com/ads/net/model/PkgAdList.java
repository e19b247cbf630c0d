/*
 * Holds package-targeting data: version, error code, package info, section count, and a
 * SectionList.
 */
package com.ads.net.model;

public final class PkgAdList implements DataItem {
	public String version;
	public String errorCode;
	public String packageInfo;
	public String sectionCount;

	/**
	 * Never created here; it stays null until assigned, and while null toString leaves it out.
	 */
	public SectionList listSection;

	public PkgAdList() {

	}

	public String toString() {
		StringBuilder _buf = new StringBuilder();

		_buf.append("DataNTPkgAgList {\n");
		_buf.append("version : " + version + "\n");
		_buf.append("error_code : " + errorCode + "\n");
		_buf.append("package_info : " + packageInfo + "\n");
		_buf.append("section_count : " + sectionCount + "\n");

		if (listSection != null) {
			_buf.append("listSection : " + listSection.toString() + "\n");
		}

		_buf.append("}\n");

		return _buf.toString();
	}
}
