package com.igaworks.displayad.part.onespot.video.reward;

/**
 * What an HttpRequester request gave: its body ("" when there was none), whether it timed out,
 * and for the package checks whether the package is installed.
 */
public class ApiResponse {

	private boolean error;
	private String body = "";
	private String query;
	private boolean installed;
	private boolean preMode;

	/** True when the request timed out. */
	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body == null ? "" : body;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public void setPreMode(boolean preMode) {
		this.preMode = preMode;
	}
}
