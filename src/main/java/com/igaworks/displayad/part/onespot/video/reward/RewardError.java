package com.igaworks.displayad.part.onespot.video.reward;

/** A reward video's error: the server's result code or the SDK's own, with its message. */
public class RewardError {

	private final int errorCode;
	private final String errorMessage;

	public RewardError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
