package com.facebook.ads;

/** Stand-in for Facebook Audience Network (an ad service, not served here): any ad it loads. */
public interface Ad {
}
