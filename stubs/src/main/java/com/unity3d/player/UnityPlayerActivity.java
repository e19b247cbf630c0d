package com.unity3d.player;

/**
 * Stand-in for the Unity engine's activity (the host program of the unity bridges), which the
 * display bridge extends for its statics alone. It is no Activity here: the Android jar built
 * against has a hidden instance Context.destroy() that the bridge's static destroy() would clash with.
 */
public class UnityPlayerActivity {
}
