/*
 * Mutable holder for one of four outcome codes, 1 to 4, which starts as BY_PASS until
 * setResultCode changes it.
 */
package com.eldelor.access.filter;

public class KAServiceResult {
	
	public static final int REDIRECT_WITH_COOKIE = 1;
 	
	public static final int ADD_COOKIE = 2;
	
	public static final int REDIRECT = 3;
	
	public static final int BY_PASS = 4;
	
	private int resultCode = BY_PASS;
 	
	
	public void setResultCode(int code) {
		resultCode = code;
	}
	
	public int getResultCode() {
		return resultCode;
	}

}
