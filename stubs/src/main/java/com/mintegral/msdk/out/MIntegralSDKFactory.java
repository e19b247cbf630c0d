package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

/**
 * Stand-in for the Mintegral SDK: hands out the process-wide SDK.
 */
public class MIntegralSDKFactory {

	private static final MIntegralSDK sdk = new MIntegralSDK();

	public static MIntegralSDK getMIntegralSDK() {
		return sdk;
	}
}
