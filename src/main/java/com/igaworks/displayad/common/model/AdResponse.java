package com.igaworks.displayad.common.model;

import java.util.ArrayList;

/**
 * The server's answer to a display-ad request: its result code (1 = success), its direct (own)
 * ads, and its mediation list, if any.
 */
public class AdResponse {

	private int resultCode;
	private final ArrayList<DirectAdItem> directItems = new ArrayList<DirectAdItem>();
	private MediationInfo mediationInfo;
	private String campaignKey;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public ArrayList<DirectAdItem> getDirectItems() {
		return directItems;
	}

	/** Null when the answer has no mediation. */
	public MediationInfo getMediationInfo() {
		return mediationInfo;
	}

	public void setMediationInfo(MediationInfo mediationInfo) {
		this.mediationInfo = mediationInfo;
	}

	public String getCampaignKey() {
		return campaignKey;
	}

	public void setCampaignKey(String campaignKey) {
		this.campaignKey = campaignKey;
	}
}
