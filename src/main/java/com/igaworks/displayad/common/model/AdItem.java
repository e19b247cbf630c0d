package com.igaworks.displayad.common.model;

/** One network of a mediation list, with its ad unit (placement) id at that network. */
public class AdItem {

	private String networkName;
	private String adUnitId;

	/** An AdCommon.NetworkType value. */
	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
