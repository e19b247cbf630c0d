package com.mintegral.msdk.out;

/**
 * Stand-in for the Mintegral SDK: one ad (campaign) of a native ad answer.
 */
public class Campaign {

	final String id;

	Campaign(String id) {
		this.id = id;
	}
}
