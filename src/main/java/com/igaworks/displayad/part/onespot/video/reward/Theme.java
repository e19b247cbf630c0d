package com.igaworks.displayad.part.onespot.video.reward;

/** The colours of the SDK's popups; an accent other than the default replaces their green. */
public class Theme {

	public static final Colors colors = new Colors();

	public static class Colors {
		public final int defaultAccent = 0xff00a681;
		public int accent = defaultAccent;
	}
}
