/*
 * Carries the outcome of an SSO call as an integer code and text message, with an optional method
 * name and principal; attribute lookups and key iteration pass through to that principal once
 * setPrincipal has supplied it.
 */
package com.eldelor.access.wrapper.api;

import com.eldelor.access.wrapper.sso.sso10.SSO10Principal;

import java.util.Iterator;

public class	SSORspData
{
	/**
	 * Zero is success, the default code of the no-argument constructor; each failure code is
	 * negative.
	 */
	public	static	final	int	SSO_OK	= 0;
	public	static	final	int	SSO_NOK	= -1;
	public	static	final	int	COOKIE_ENC_FAIL = -2;
	public	static	final	int	COOKIE_DEC_FAIL = -3;
	public	static	final	int	EXPIRE_IDLE_TIME = -4;
	public	static	final	int	EXPIRE_SESSION_TIMEOUT = -5;
	public	static	final	int	HMAC_FAIL = -6;
	
	
	private	int	code =	0;
	private	String message	= "";
	private	String method = "";
	private	SSO10Principal principal = null;
	
	public SSORspData()
	{
		code = 0;
		message = "";
	}
	
	public SSORspData(int code, String msg)
	{
		this.code = code;
		this.message = msg;
	}
	
	public int getResultCode() {
		return code;
	}
	public void setResultCode(int code) {
		this.code = code;
	}
	
	public String getResultMessage() {
		return message;
	}
	
	public void setResultMessage(String msg) {
		this.message = msg;
	}
	
	public void setCodeMessage(int code, String msg)
	{
		this.code = code;
		this.message = msg;
	}

	@Override
	public String toString() {

		StringBuffer sb = new	StringBuffer();
		// For code -1 and message "x", this gives "Code=-1, MSG=x".
		sb.append("Code=" + code + ", MSG=" + message);
		return sb.toString();
	}

	public	void	setMethod(String method) {
		this.method	= method;
	}
	
	public String getMethod(){
		return method;
	}
	
	public	void	setPrincipal(SSO10Principal	sso){
		principal	= sso;
	}
	
	/**
	 * Returns null rather than failing while no principal has been set; keys() below does the
	 * same.
	 */
	public String getAttribute(String key){
		if(principal	== null)
			return null;
		return principal.getAttribute(key);
	}
	
	public Iterator keys() {
		if(principal == null)
			return null;
		return principal.keys();
	}
}
