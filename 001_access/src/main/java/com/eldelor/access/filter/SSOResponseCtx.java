/*
 * Carries the decision an SSO filter step makes for one request: a result code, a redirect
 * location, a page body, an accumulated info message and an EAMResult. Cookie, redirect and page
 * output go straight to the wrapped HttpServletResponse. setServletResponse must therefore be
 * called before addCookie, either sendRedirect or sendPage, since each of these dereferences it.
 */
package com.eldelor.access.filter;

import com.eldelor.access.eam.xacml10.EAMResult;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * SSO 처리에서 사용되는 Response 객체이다. FILTER에서 처리해야하는
 * RETURN CODE를 저장하고, HttpServletResponse 기능(쿠키, 리다이렉트,
 * 페이지 전송)을 제공한다.
 */

public class SSOResponseCtx {
	/**
	 * Action codes stored through setResultCode; resultCode starts at BYPASS_RC, so a context
	 * whose code is never set reports a bypass.
	 */
	public final static int BYPASS_RC = 1;
	public final static int REDIRECT_RC = 2;
	public final static int REDIRECT_WITH_COOKIE_RC = 3;
	public final static int ADD_COOKIE_RC = 4;
	public final static int SENDDATA_RC = 5;
	
	/**
	 * Authorization outcome codes run from 10 to 14, so they never collide with the action codes 1
	 * to 5 if both end up in resultCode.
	 */
	public final static int AUTH_DENY = 10;
	public final static int AUTH_PERMIT = 11;
	public final static int AUTH_NOT_APPLICABLE = 12;
	public final static int AUTH_INDETERMINATE = 13;
	public final static int AUTH_RES_NOT_FOUND = 14;
	
	private EAMResult eamResult = null;
	private SSORequestCtx ssoRequestCtx = null;
	private HttpServletResponse wasResponse = null;
	private int resultCode = BYPASS_RC;
	private StringBuffer infoMessage = new StringBuffer();
	private String location = null;
	private String body = null;
	
	public void addCookie(Cookie cookie) {
		wasResponse.addCookie(cookie);
	}

	public void setResultCode(int code) {
		resultCode = code;
	}

	public void setLocation(String redirectURL) {
		location = redirectURL;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getLocation() {
		return location;
	}

	public void setFilterRequestCxt(SSORequestCtx ssoRequest) {
		ssoRequestCtx = ssoRequest;
	}

	public void setServletResponse(HttpServletResponse response) {
		wasResponse = response;
	}

	public HttpServletResponse getServletResponse() {
		return wasResponse;
	}

	public void appendInfo(String msg) {
		// Every message gets a trailing separator, so appending "a" then "b" makes getInfoMessage
		// return "a, b, " with the separator still at the end.
		infoMessage.append(msg);
		infoMessage.append(", ");
	}

	public String getInfoMessage() {
		return infoMessage.toString();
	}
	
	public void sendRedirect(String url) {
		try {
			// An IOException from the container is swallowed, so a failed redirect gives the
			// caller no signal.
			wasResponse.sendRedirect(url);
		
		} catch (IOException e) {
		}
	}

	public void sendRedirect() {
		try {
			// Redirects to whatever setLocation stored; the location is null if it was never set.
			wasResponse.sendRedirect(getLocation());
		
		} catch (IOException e) {
		}
	}


	public void setBody(String body) {
		this.body = body;
	}
	
	/**
	 * setBody must be called first. The body is encoded in the response's character encoding, and
	 * Content-Length is set from the encoded byte count before anything is written.
	 */
	public void sendPage(){
		byte[] bytes = body.getBytes(Charset.forName(wasResponse.getCharacterEncoding()));
		wasResponse.addIntHeader("Content-Length", bytes.length);
		wasResponse.setStatus(HttpServletResponse.SC_OK);
		try{
			wasResponse.getOutputStream().write(bytes);
			wasResponse.getOutputStream().flush();
		}catch(Exception ex){
			// Write failures are only printed, not rethrown, so the caller cannot tell whether the
			// page reached the client.
			ex.printStackTrace();
		}
	}

	public EAMResult getEamResult() {
		return eamResult;
	}

	public void setEamResult(EAMResult eamResult) {
		this.eamResult = eamResult;
	}
}
