/*
 * A plain mutable holder with no checks and no synchronization: fields start as false, null and 0
 * until set, and the result code can be written but is not read back by any method shown here.
 */
package com.igaworks.displayad.part.onespot.video.reward;

/** The last reward-item answer: its result, and the values the next reward request is signed with. */
public class RewardStore {

	private boolean success;
	private String message;
	private int resultCode;
	private String clientVerify;
	private String signed;
	private String usn;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getClientVerify() {
		return clientVerify;
	}

	public void setClientVerify(String clientVerify) {
		this.clientVerify = clientVerify;
	}

	public String getSigned() {
		return signed;
	}

	public void setSigned(String signed) {
		this.signed = signed;
	}

	public String getUsn() {
		return usn;
	}

	public void setUsn(String usn) {
		this.usn = usn;
	}
}
