/*
 * Checked exception carrying a message and an integer code (default -1), read back through
 * getErrorMessage and getErrorCode. toString returns only the message.
 */
package com.eldelor.access.util;

public class SSOException extends Exception {
	private static final long serialVersionUID = -3023888930757830491L;
	
	public static int ERROR_PAGE = 1;
	
	protected String errMsg = null;
	protected int errCode = -1;
	
	public SSOException() {
		super();
	}
	
	/**
	 * Keeps the wrapped exception's message but not the exception as cause. When that message is
	 * null or empty, its toString is stored in errMsg, while getMessage stays null or empty.
	 */
	public SSOException(Exception e)
	{
		super(e.getMessage());
		
		errCode = -1;
		errMsg = e.getMessage();
		if (errMsg == null || errMsg.length() <= 0)
			errMsg = e.toString();
	}

	public SSOException(String msg) {
		super(msg);
		errMsg = msg;
	}
	
	public SSOException(int code, String msg) {
		super(msg);
		
		errCode = code;
		errMsg = msg;
	}
	
	public SSOException(String msg, int code) {
		this(-1, msg);
		errCode = code;
		errMsg = msg;
	}
	
	public void setErrorMessage(String msg) {
		this.errMsg = msg;
	}
	
	public String getErrorMessage() {
		return errMsg;
	}
	
	public void setErrorCode(int code) {
		this.errCode = code;
	}
	
	public int getErrorCode() {
		return this.errCode;
	}
	
	public String toString() {
		return errMsg;
	}
}
