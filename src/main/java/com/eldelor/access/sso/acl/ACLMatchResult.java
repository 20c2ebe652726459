/*
 * Carries the outcome of one ACL lookup, namely an int result code taken from the public static
 * constants and the name of the authentication method the matched entry requires. That name is
 * filled only when a caller passes one to the two-argument constructor or to setReqAuthnMethod.
 */
package com.eldelor.access.sso.acl;

public class ACLMatchResult
{
    public static int BYPASS = 0;
    public static int URL_MATCH = 1;
    public static int URL_NOT_MATCH = 2;
    public static int URL_MATCH_REQ_AUTHN = 3;
    /**
     * The QUERY_ codes reuse the numbers 1 and 2 of URL_MATCH and URL_NOT_MATCH, so a bare code
     * does not tell which group it came from.
     */
    public static int QUERY_MATCH = 1;
    public static int QUERY_NO_MATCH = 2;

    public static int AUTHN_EQUAL = 1;
    public static int AUTHN_LESS = 2;
    public static int AUTHN_MORE = 3;

    private int resultCode = URL_MATCH;
    private String reqAuthnMethod = "";
    
	public int getResultCode()
	{
		return resultCode;
	}
	public void setReqAuthnMethod(String reqAuthnMethod)
	{
		this.reqAuthnMethod = reqAuthnMethod;
	}
	/**
	 * @param resultCode 설정하려는 resultCode
	 */
	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}
	/**
	 * @return Returns the reqAuthnMethod.
	 */
	public String getReqAuthnMethod()
	{
		return reqAuthnMethod;
	}

    public ACLMatchResult (int resultCode)
    {
        // Passes an empty method name, so plain results still give callers a non-null string from
        // getReqAuthnMethod.
        this(resultCode, "");
    }

    public ACLMatchResult(int resultCode , String authMethod)
    {
    	this.resultCode = resultCode;
    	this.reqAuthnMethod = authMethod;
    }


}
