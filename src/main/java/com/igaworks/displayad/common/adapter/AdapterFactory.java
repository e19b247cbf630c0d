package com.igaworks.displayad.common.adapter;

import com.igaworks.displayad.common.AdCommon.NetworkType;

/** Makes the mediation adapter of a network; null for a network with none. */
public class AdapterFactory {

	public static MediationAdapter create(NetworkType networkType) {
		switch (networkType) {
		case IGAW:
			return new IgaworksAdapter();
		case ADMOB:
			return new AdmobAdapter();
		case FACEBOOK_AD:
		case FAN:
		case FAN_NATIVE:
			return new FacebookAudienceNetworkAdapter();
		default:
			return null;
		}
	}
}
