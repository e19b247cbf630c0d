package com.igaworks.displayad.nativead;

import com.igaworks.displayad.common.model.MediationInfo;

import java.util.ArrayList;

/** The server's answer to a native-ad request: its campaigns and its mediation list, if any. */
public class NativeAdResponse {

	private boolean test;
	private boolean result;
	private int resultCode;
	private String resultMsg;
	private ArrayList<AdCampaign> campaignList;
	private MediationInfo mediation;
	private String resCloseButton;

	public void setTest(boolean test) {
		this.test = test;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/** The campaign list; null when the answer has none. */
	public ArrayList<AdCampaign> getNativeAds() {
		return campaignList;
	}

	public void setCampaignList(ArrayList<AdCampaign> campaignList) {
		this.campaignList = campaignList;
	}

	public MediationInfo getMediation() {
		return mediation;
	}

	public void setMediation(MediationInfo mediation) {
		this.mediation = mediation;
	}

	public void setResCloseButton(String resCloseButton) {
		this.resCloseButton = resCloseButton;
	}
}
