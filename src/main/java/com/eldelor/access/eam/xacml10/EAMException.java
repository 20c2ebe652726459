package com.eldelor.access.eam.xacml10;

public class EAMException
    extends Exception {

	public static int ERROR_PAGE = 0x01;

	protected String errMsg;
	protected int errCode;

	/**
	 * Exception per default
	 */
  public EAMException()
  {
    // Code -1 marks an exception created without an explicit code.
    this(-1, null);
  }

	/**
	 * Exception with message
	 * @param msg message to set
	 */
	public EAMException(String msg) {
    this(-1, msg);
	}

  /**
   * Exception with message, and code
   * @param code err code
   * @param msg message to set
   */
  public EAMException(int code, String msg) {
    // The message lives only in errMsg and is never passed to the superclass. getMessage()
    // therefore returns null, and callers must use getErrorMessage().
    errCode = code;
		errMsg = msg;
	}

	/**
	 * Set error Message
	 * @param msg Error Message to set
	 */
	public void setErrorMessage(String msg) {
		this.errMsg = msg;
	}

	/**
	 * Get Error Message
	 */
	public String getErrorMessage() {
		return this.errMsg;
	}

  /**
   * Set error Code
   * @param code Error code to set
   */
  public void setErrorCode(int code) {
    this.errCode = code;
  }

  /**
   * Get Error code
   */
  public int getErrorCode() {
    return this.errCode;
  }
}
