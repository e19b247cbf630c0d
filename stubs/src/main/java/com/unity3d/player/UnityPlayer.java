package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player (the host program of the unity bridges): the activity
 * Unity runs in.
 */
public class UnityPlayer {

	public static Activity currentActivity;
}
