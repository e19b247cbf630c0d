package com.igaworks.displayad.common.model;

import java.util.ArrayList;

/**
 * The networks to try in order, and whether a new request is to be made every retry delay. The
 * list is one object: pruning it changes what is indexed.
 */
public class MediationInfo {

	private final ArrayList<AdItem> mediationItems = new ArrayList<AdItem>();
	private boolean retryEnabled;
	private int retryDelaySeconds;

	public ArrayList<AdItem> getMediationItems() {
		return mediationItems;
	}

	public boolean isRetryEnabled() {
		return retryEnabled;
	}

	public void setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
	}

	public int getRetryDelaySeconds() {
		return retryDelaySeconds;
	}

	public void setRetryDelaySeconds(int retryDelaySeconds) {
		this.retryDelaySeconds = retryDelaySeconds;
	}
}
