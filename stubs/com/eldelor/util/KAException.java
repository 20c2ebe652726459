// Stand-in for the maker's com.eldelor.util.KAException, written for this project.
package com.eldelor.util;

public class KAException extends Exception {

	private int errorCode = -1;

	public KAException(String msg) {
		super(msg);
	}

	public KAException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
