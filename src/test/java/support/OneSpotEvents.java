/*
 * Turns each one-spot callback into a short text label appended to a list the caller owns, so a
 * test can check the calls' order by comparing the list's text.
 */
package support;

import com.igaworks.displayad.DAErrorCode;
import com.igaworks.displayad.part.onespot.listener.IOneSpotEventCallbackListener;

import java.util.List;

/** The app's one-spot listener: records each call, in order, in the given list. */
public class OneSpotEvents implements IOneSpotEventCallbackListener {

	private final List<String> events;

	/**
	 * Keeps the caller's own list, not a copy, so each label added here shows up in that list; a
	 * null list fails only at the first callback.
	 */
	public OneSpotEvents(List<String> events) {
		this.events = events;
	}

	public void OnOneSpotAdReceiveSuccess() {
		events.add("success");
	}

	public void OnOneSpotAdReceiveFailed(DAErrorCode errorCode) {
		// Uses getErrorCode() so the label is "failed " followed by the code itself rather than
		// the DAErrorCode object's own text.
		events.add("failed " + errorCode.getErrorCode());
	}

	public void OnOneSpotAdClosed() {
		events.add("closed");
	}

	public void OnVideoComplete() {
		events.add("video complete");
	}
}
