/*
 * Shared version and error-code fields. clearBase resets both to "", and toString prints them
 * first.
 */
package com.ads.net.model;

public class NtBaseData {
	public String version;
	public String errorCode;

	public final void clearBase() {
		version = "";
		errorCode = "";
	}

	public String toString() {
		StringBuilder _buf = new StringBuilder();

		_buf.append(" version : " + version + "\n");
		_buf.append(" error_code : " + errorCode + "\n");

		return _buf.toString();
	}
}
