package com.igaworks.displayad.part.onespot.video.reward;

/** A reward video's pending callback; RewardVideoManager's field of this type stays null. */
public class CallbackHolder {
}
