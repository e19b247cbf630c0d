package com.igaworks.displayad.nativead;

import com.igaworks.displayad.common.model.MediationInfo;

import java.util.ArrayList;

/** The server's answer to a native-ad request: its campaigns and its mediation list, if any. */
public class NativeAdResponse {

	private ArrayList<AdCampaign> campaignList;
	private MediationInfo mediation;

	public ArrayList<AdCampaign> getNativeAds() {
		return campaignList;
	}

	public MediationInfo getMediation() {
		return mediation;
	}
}
