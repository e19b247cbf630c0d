package com.igaworks.displayad.common;

/** The display-ad SDK's version, sent with every ad request. */
public class DisplayAdUpdateLog {

	public static final String SDK_VERSION = "1.0.0";
}
