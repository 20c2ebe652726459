/*
 * Holds the outcome of one SSO pass alongside the wrapped HttpServletResponse: a result code, a
 * redirect location, a page body and a comma-joined info string. Protocol code sets the code and
 * the location or body, then the filter reads the code to choose a redirect, a page or passing the
 * request on. Cookies and headers go straight to the wrapped response, while location and body
 * wait until sent.
 */
package com.eldelor.access.wrapper.filter;

import com.eldelor.access.util.StreamCloser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * 서블릿 요청을 수행한 결과를 저장하는 컨텍스트에 대한 클래스
 */
public class SSOResponseCtx {
	/**
	 * Result codes read by the filter; BYPASS_RC, the default, lets the request continue down the
	 * chain.
	 */
	public static final int BYPASS_RC = 1;
	public static final int REDIRECT_RC = 2;
	public static final int REDIRECT_WITH_COOKIE_RC = 3;
	public static final int ADD_COOKIE_RC = 4;
	public static final int SENDDATA_RC = 5;
	
	private int resultCode = BYPASS_RC;
	private HttpServletResponse wasResponse = null;
	/**
	 * Each appended message is followed by ", ", so appending "a" then "b" yields "a, b, ".
	 */
	private StringBuffer infoMessage = new StringBuffer();
	
	private String location = null;
	private String body = null;
	
	public SSOResponseCtx() {

    }

	public SSOResponseCtx(HttpServletResponse res) {
		wasResponse = res;
	}

	public void addCookie(Cookie cookie) {
		wasResponse.addCookie(cookie);
	}
	
	public void setResultCode(int code)	{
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

	public HttpServletResponse getServletResponse() {
		return wasResponse;
	}

	public void setServletResponse(HttpServletResponse res) {
		wasResponse = res;
	}
	
	public void appendInfo(String msg){
		infoMessage.append(msg);
		infoMessage.append(", ");
	}
	public String getInfoMessage(){
		return infoMessage.toString();
	}

	public void sendRedirect(String url) {
		try {
			wasResponse.sendRedirect(url);
		} catch (IOException ex) {
		}
	}

	/**
	 * Redirects to the stored location, so setLocation must be called first; an IOException from
	 * the container is not passed to the caller.
	 */
	public void sendRedirect() {
		try {
			wasResponse.sendRedirect(getLocation());
		} catch (IOException ex) {
		}
	}

	/**
	 * res의 헤더에 정보를 설정한다.
	 */
	public void setHeader(String key, String value) {
		// Header setters do nothing when no response is wrapped, unlike addCookie and the redirect
		// methods.
		if (wasResponse != null) wasResponse.setHeader(key, value);
	}

	/**
	 * res의 헤더에 정보를 추가한다.
	 */
	public void addHeader(String key, String value) {
		if (wasResponse != null) wasResponse.addHeader(key, value);
	}

	/**
	 * 출력할 값 설정
	 */
	public void setBody(String body){
		this.body = body;
	}
	
	/**
	 * 정보를 응답한다.
	 */
	public void sendPage() {
		wasResponse.setHeader("Content-Type", "text/html");
		wasResponse.setHeader("Cache-Control", "no-cache, no-store");
		wasResponse.setHeader("Pragma", "no-cache"); 
		wasResponse.setStatus(HttpServletResponse.SC_OK);
		// Content-Length comes from body.length(), so setBody must be called before sendPage.
		wasResponse.addIntHeader("Content-Length", body.length());
		
		PrintWriter pw = null;
		try {
			pw = wasResponse.getWriter();
			if (pw ==null) throw new IllegalStateException("cannot get reponse's writer..");
			pw.print(body);
			pw.flush();			
			pw.close();
		} catch (IOException ex) {
			// Both a null writer and an IOException surface as an unchecked IllegalStateException,
			// which the filter does not catch.
			throw new IllegalStateException("cannot get reponse's writer..");
		} finally {
			StreamCloser.closeWriter(pw);
		}
	}
	
	/**
	 * res의 헤더에 날짜 정보를 추가한다.
	 */
	public void addDateHeader(String key, long value) {
		if (wasResponse != null) wasResponse.addDateHeader(key, value);
	}
}
