/*
 * Checked exception that carries an integer error code and its own message field; the code
 * defaults to -1 when none is given, and callers should read getErrorMessage(), since only the
 * Exception-wrapping constructor also passes the text to Exception.getMessage().
 */
package com.eldelor.access.util;

public class SSOException extends Exception
{
    public static int ERROR_PAGE = 1;

    protected String errMsg = null;
    protected int errCode = -1;

    public SSOException()
    {
        this(-1, null);
    }

    public SSOException(Exception e)
    {
        super(e.getMessage());
        this.errCode = -1;
        this.errMsg = e.getMessage();
    }

    public SSOException(String msg)
    {
        this(-1, msg);
    }

    public SSOException(int nErrCode, String szErrMsg)
    {
        this.errCode = nErrCode;
        this.errMsg = szErrMsg;
    }

    /**
     * Same as the (int, String) constructor with the arguments swapped; Java picks between them by
     * argument types.
     */
    public SSOException(String szErrMsg, int nErrCode)
    {
        this.errCode = nErrCode;
        this.errMsg = szErrMsg;
    }

    public void setErrorMessage(String szMsg)
    {
        this.errMsg = szMsg;
    }
    public String getErrorMessage()
    {
        return this.errMsg;
    }
    public void setErrorCode(int nCode)
    {
        this.errCode = nCode;
    }
    public int getErrorCode()
    {
        return this.errCode;
    }
}
