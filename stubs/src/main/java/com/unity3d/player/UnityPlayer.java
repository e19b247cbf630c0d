package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the host program of the unity bridges): the activity
 * Unity runs in, and the entry of messages to Unity's scripts, which keeps what it is sent.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	/** The messages sent so far, oldest first, each {game object, method, message}. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(new String[] { gameObject, method, message });
	}
}
