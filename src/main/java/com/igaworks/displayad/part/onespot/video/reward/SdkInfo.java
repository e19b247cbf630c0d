package com.igaworks.displayad.part.onespot.video.reward;

import com.igaworks.displayad.common.DisplayAdUpdateLog;

/** The reward video SDK's version, as its requests and signatures carry it. */
public class SdkInfo {

	public static final String VERSION = DisplayAdUpdateLog.SDK_VERSION;
}
