package com.igaworks.displayad.common;

/** What the landscape video activity tells when its video completes and when it is gone. */
public interface VideoSession {

	void markCompleted();

	void release();
}
