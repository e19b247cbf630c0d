package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's error codes that adapters report through their listeners.
 */
public enum MoPubErrorCode {
	NO_FILL, NETWORK_NO_FILL, INTERNAL_ERROR, ADAPTER_CONFIGURATION_ERROR
}
