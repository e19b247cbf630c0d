package com.igaworks.displayad.nativead;

/** One campaign of a native-ad answer. */
public class AdCampaign {
}
