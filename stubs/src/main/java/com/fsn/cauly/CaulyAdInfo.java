package com.fsn.cauly;

/**
 * Stand-in for the Cauly SDK (an ad network's closed SDK): the settings of an ad request.
 */
public class CaulyAdInfo {

	final String appCode;
	final String adRatio;

	CaulyAdInfo(String appCode, String adRatio) {
		this.appCode = appCode;
		this.adRatio = adRatio;
	}
}
