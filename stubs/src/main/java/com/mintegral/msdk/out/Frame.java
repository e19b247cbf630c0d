package com.mintegral.msdk.out;

/**
 * Stand-in for the Mintegral SDK: a group of campaigns, which only frame requests bring (none here).
 */
public class Frame {
}
