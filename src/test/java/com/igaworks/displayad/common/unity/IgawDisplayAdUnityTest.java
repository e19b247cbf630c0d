/*
 * Drives IgawDisplayAdUnity's static bridge as a Unity script would: init, listener registration
 * per spot, showEndingAd and destroy. Results come back as messages recorded in
 * UnityPlayer.messages, and messages joins each one with spaces for comparison. The test checks
 * the show result and the finish button, then a failed show. Finally it checks that after destroy
 * a popup still opens, but no further message is sent.
 */
package com.igaworks.displayad.common.unity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.igaworks.displayad.R;
import com.igaworks.displayad.common.AdSdk;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;
import support.Waits;

/** Display bridge: a Unity script's init, ending ad and destroy, answered through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class IgawDisplayAdUnityTest {

	/**
	 * Each recorded message is an array of strings, joined with spaces, for example
	 * "IgawDisplayAdPlugin OnEndingAdShowedForUnity true".
	 */
	private static List<String> messages() {
		List<String> found = new ArrayList<>();
		for (String[] message : UnityPlayer.messages) {
			found.add(String.join(" ", message));
		}
		return found;
	}

	@Test
	public void endingAdResultsAndButtonsReachUnity() {
		AdServer.start();
		// The message list is static, so it is cleared before this test counts entries.
		UnityPlayer.messages.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;

		IgawDisplayAdUnity.init();
		Waits.until(() -> AdSdk.getInstance().isInitialized());
		// Both listeners are registered for the spot before it is shown, so the show result and
		// the button press each produce a message.
		IgawDisplayAdUnity.setEndingAdEventCallbackListener("ending_image");
		IgawDisplayAdUnity.setEndingAdResultCallbackListener("ending_image");
		IgawDisplayAdUnity.showEndingAd("ending_image");
		Waits.until(() -> !UnityPlayer.messages.isEmpty());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.textView_finish).performClick();

		// The show result comes before the button message, and both carry true.
		assertEquals("[IgawDisplayAdPlugin OnEndingAdShowedForUnity true, IgawDisplayAdPlugin OnBtnClickListenerForUnity true]",
				messages().toString());

		// For the spot without an ad, only the result listener is registered, so the failure is
		// the third message.
		IgawDisplayAdUnity.setEndingAdResultCallbackListener("ending_none");
		IgawDisplayAdUnity.showEndingAd("ending_none");
		Waits.until(() -> UnityPlayer.messages.size() == 3);
		assertEquals("IgawDisplayAdPlugin OnEndingAdFailedToShowForUnity false", messages().get(2));

		IgawDisplayAdUnity.destroy();
		Dialog last = ShadowDialog.getLatestDialog();
		IgawDisplayAdUnity.showEndingAd("ending_none");
		// Waiting for a new dialog makes sure the show after destroy has run before the message
		// count is checked.
		Waits.until(() -> ShadowDialog.getLatestDialog() != last);
		assertEquals(3, UnityPlayer.messages.size());
	}
}
