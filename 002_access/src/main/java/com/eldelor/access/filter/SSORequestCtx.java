/*
 * Wraps one servlet request for the SSO filter and gives it URL parts, parameters, cookies,
 * session access and a client IP. It also maps authentication level names to their position in the
 * level array. That array is read from the SSOConf singleton when the object is built.
 * setServletRequest must be called before any request accessor, since those dereference the stored
 * request directly.
 */
package com.eldelor.access.filter;

import com.eldelor.access.sso.SSOConf;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SSORequestCtx {

	private static Logger log = Logger.getLogger(SSORequestCtx.class);
	private SSOResponseCtx ssoResponseCtx = null;
	private HttpServletRequest wasRequest = null;
	
	/**
	 * Stays "form-based" until setAuthnMehtod replaces it.
	 */
	private String authnMethod = "form-based";
	private String[] authnLevel = null;

	public SSORequestCtx() {
		authnLevel = SSOConf.getInstance().authnLevel;
	}

	public void setFilterResponseCxt(SSOResponseCtx ssoResponse) {
		this.ssoResponseCtx = ssoResponse;
	}

	public void setServletRequest(HttpServletRequest request) {
		this.wasRequest = request;
	}

	public HttpServletRequest getServletRequest() {
		return wasRequest;
	}

	public String getRequestURI() {
		return this.wasRequest.getRequestURI();
	}

	public String getRequestURL() {
		return this.wasRequest.getRequestURL().toString();
	}

	public String getQueryString() {
		return this.wasRequest.getQueryString();
	}
	
	public String getMethod() {
		return wasRequest.getMethod();
	}
	
	/**
	 * return authn method (default : form-based)
	 */
	public String getAuthnMethod() {
		return authnMethod;
	}

	public void setAuthnMehtod(String method) {
		authnMethod = method;
	}

	/**
	 * get parameter
	 * 
	 * @param key
	 */
	public String getParameter(String key) {
		return wasRequest.getParameter(key);
	}

	public String[] getAuthnLevel() {
		return authnLevel;
	}

	/**
	 * The code is the name's index in the configured level array, so with levels {X, Y} the name Y
	 * gives 1. An unknown name gives -1, and a repeated name gives its first index.
	 */
	public int getAuthnCode(String authnName) {
		for (int i = 0; i < this.authnLevel.length; i++) {
			if (this.authnLevel[i].equals(authnName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reverse of getAuthnCode: an index outside 0..length-1 gives null rather than throwing.
	 */
	public String getAuthnName(int authnCode) {
		if (authnCode < 0 || authnCode >= authnLevel.length) {
			return null;
		}
		return authnLevel[authnCode];
	}

	/**
	 * Retrieve sent ip address from the browser through the HTTP request.
	 * 
	 * @return String ip address from the browser.
	 */
	public String getClientIP() {
		SSOConf conf = SSOConf.getInstance();
		String clientIP = null;
		// In WebLogic mode only the WL-Proxy-Client-IP header is read, with no fallback, so an
		// absent header yields null.
		if (conf.m_useWeblogic) {
			clientIP = wasRequest.getHeader("WL-Proxy-Client-IP");
		} else {
			if (conf.ip_check_using_reqHeader) {
				clientIP = wasRequest.getHeader(conf.ipCheckReqHeader);
				// A missing or empty configured header falls back to the socket's remote address.
				if (clientIP == null || clientIP.length() <= 0) {
					clientIP = wasRequest.getRemoteAddr();
				}
			} else {
				clientIP = wasRequest.getRemoteAddr();
			}
		}
		return clientIP;
	}

	public Cookie getCookie(String cookieName) {
		Cookie cookie = null;
		Cookie[] cookies = wasRequest.getCookies();
		if (cookies == null)
			return null;

		for (int i = 0; i < cookies.length; i++) {
			cookie = cookies[i];
			// Names are matched exactly and case-sensitively, and the first match wins.
			if (cookie.getName().equals(cookieName)) {
				return cookie;
			}
		}
		return null;
	}

	public String getServerName() {
		return wasRequest.getServerName();
	}

	public int getServerPort() {
		return wasRequest.getServerPort();
	}

	public HttpSession getSession() {
		return getSession(true);
	}

	/**
	 * With create false this returns null when the request has no session yet.
	 */
	public HttpSession getSession(boolean create) {
		HttpSession httpSession = wasRequest.getSession(create);
		if (httpSession == null) {
			return null;
		}
		return httpSession;
	}
}
