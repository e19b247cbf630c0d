package com.igaworks.displayad.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.igaworks.displayad.common.util.TimerCallback;

/**
 * One pausable countdown on the main looper. It runs from schedule until it fires or is cancelled,
 * paused included: pause keeps the time left and resume counts that down.
 */
public class CountdownTimer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TimerCallback callback;
	private long deadline;
	/** The time left while paused; -1 when not paused. */
	private long remaining = -1;

	private final Runnable fire = new Runnable() {
		@Override
		public void run() {
			TimerCallback due = callback;
			callback = null;
			if (due != null) {
				due.onTimeout();
			}
		}
	};

	/** Replaces any countdown in progress with one of delayMs. */
	public void schedule(long delayMs, TimerCallback callback) {
		cancel();
		this.callback = callback;
		deadline = SystemClock.uptimeMillis() + delayMs;
		handler.postAtTime(fire, deadline);
	}

	public void pause() {
		if (callback == null || remaining >= 0) {
			return;
		}
		handler.removeCallbacks(fire);
		remaining = Math.max(0, deadline - SystemClock.uptimeMillis());
	}

	public void resume() {
		if (callback == null || remaining < 0) {
			return;
		}
		deadline = SystemClock.uptimeMillis() + remaining;
		remaining = -1;
		handler.postAtTime(fire, deadline);
	}

	public void cancel() {
		handler.removeCallbacks(fire);
		callback = null;
		remaining = -1;
	}

	public boolean isRunning() {
		return callback != null;
	}
}
