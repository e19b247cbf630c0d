/*
 * Holds initialization settings as strings: version, package-target use, info version and period,
 * config period, and an interval.
 */
package com.ads.net.model;

public final class InitInfo implements DataItem {

	public String version;
	public String pkgTargetUse;
	public String pkgTargetInfoVer;
	public String pkgTargetPeriod;
	public String confPeriod;
	public String abInterval;

	public String toString() {

		StringBuilder buf = new StringBuilder();
		
		buf.append("version : " + version + "\n");
		buf.append("pkg_target_use : " + pkgTargetUse + "\n");
		buf.append("pkg_target_info_ver : " + pkgTargetInfoVer + "\n");
		buf.append("pkg_target_period : " + pkgTargetPeriod + "\n");
		buf.append("conf_period : " + confPeriod + "\n");
		buf.append("ab_interval : " + abInterval + "\n");
		
		// Unlike the other models, the dump uses a "DataNTInitInfo" heading line and no braces.
		return "DataNTInitInfo\n" + buf;
	}

}
