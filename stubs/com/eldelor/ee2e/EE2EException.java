// Stand-in for the maker's com.eldelor.ee2e.EE2EException, written for this project.
package com.eldelor.ee2e;

public class EE2EException extends Exception {

	private int resultCode;

	public EE2EException(String msg, int resultCode) {
		super(msg);
		this.resultCode = resultCode;
	}

	public EE2EException(String msg, int resultCode, Throwable cause) {
		super(msg, cause);
		this.resultCode = resultCode;
	}

	public int getAAAResultCode() {
		return resultCode;
	}
}
