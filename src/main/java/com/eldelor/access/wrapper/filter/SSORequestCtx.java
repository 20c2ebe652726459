package com.eldelor.access.wrapper.filter;

import com.eldelor.access.util.KAUtil;
import com.eldelor.access.wrapper.sso.SSOConf;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 서블릿 요청을 처리하기 위하여, WAS 에서 필터링된 요청을 전달하기 위한 컨텍스트에 대한 클래스
 */
public class SSORequestCtx {
	private HttpServletRequest wasRequest = null;
	private String authnMethod = "form-based";
	private String [] authnLevel = null;

	public SSORequestCtx() {
		authnLevel = SSOConf.getInstance().authnLevel;
	}

	public SSORequestCtx(HttpServletRequest req) {
		authnLevel = SSOConf.getInstance().authnLevel;
		wasRequest = req;
	}

	public void setServletRequest(HttpServletRequest req) {
		wasRequest = req;
	}

	public HttpServletRequest getServletRequest() {
		return wasRequest;
	}

	public String getRequestURI() {
		return wasRequest.getRequestURI();
	}

	public String getRequestURL() {
		SSOConf conf = SSOConf.getInstance();

		if (!conf.useDefaultPort) return wasRequest.getRequestURL().toString();

		String scheme = wasRequest.getScheme(); 
		String host = wasRequest.getServerName();
		int port = wasRequest.getServerPort();

		if ("http".equalsIgnoreCase(scheme)) {
			port = conf.defaultHttpPort;
		} else if ("https".equalsIgnoreCase(scheme)) {
			port = conf.defaultHttpsPort;
		}

		StringBuffer sb = new StringBuffer();

		sb.append(scheme).append("://");
		sb.append(host).append(":"); 
		sb.append(port).append(wasRequest.getRequestURI());		

		return sb.toString();
	}
	
	public Enumeration getParameterNames(){
		return wasRequest.getParameterNames();
	}

	public String getQueryString() {
		return wasRequest.getQueryString();
	}

	public String getMethod() {
		return wasRequest.getMethod();
	}

	public String getScheme() {
		return wasRequest.getScheme();
	}

	public String getAuthnMethod(){
		return authnMethod;
	}

	public void setAuthnMehtod(String method){
		authnMethod = method;
	}

	public String getParameter(String key){
		return wasRequest.getParameter(key);
	}

	public String[] getAuthnLevel(){
		return authnLevel;
	}

	public int getAuthnCode(String authnName) {
		for (int i = 0; i < authnLevel.length; i++) {
			if (authnLevel[i].equals(authnName)) return i;
		}
		return -1;
	}
	
	public String getAuthnName(int authnCode) {
		if (authnCode >= authnLevel.length) return null;
		else return authnLevel[authnCode];
	}

	
	/**
	 * 클라이언트 IP 를 얻는다.<br>
	 * 설정에 따라 지정된 HTTP request header 의 값을 사용하고, 값이 없으면 remoteAddr 를 사용한다.
	 * @return IP address
	 */
	public String getClientIP() {
		SSOConf conf = SSOConf.getInstance();
		String clientIP = null;

		if (conf.ip_check_using_reqHeader) {
			clientIP = wasRequest.getHeader(conf.ipCheckReqHeader);
			if (KAUtil.isEmptyStr(clientIP)) clientIP = wasRequest.getRemoteAddr();
		} else {
			clientIP = wasRequest.getRemoteAddr();
		}
		return clientIP;
	}
	
	public Cookie getCookie(String cookieName) {
		Cookie cookie = null;

		Cookie[] cookies = wasRequest.getCookies();
		if (cookies == null) return null;
		for (int i = 0; i < cookies.length; i++) {
			cookie = cookies[i];
			if (cookie.getName().equals(cookieName))
				return cookie;
		}
		return null;
	}
	
    /**
     * 요청된 서버의 호스트 이름을 반환한다. 
     */
    public String getServerName() {
        return wasRequest.getServerName();
    }
 
    /**
     * 방문자가 서버에 접속할 때 사용한 포트정보를 반환한다. 
     */
    public int getServerPort(){
        return wasRequest.getServerPort();
    }

	/**
	 * 방문자의 세션 정보를 반환한다. 존재하지 않을 경우 생성 후 반환한다.
	 */
	public HttpSession getSession() {
		return this.getSession(true);
	}
	
	/**
	 * 방문자의 세션 정보를 반환한다. create 가 true 이면 존재하지 않을 경우 생성 후 반환한다.
	 */
	public HttpSession getSession(boolean create) {
		return wasRequest.getSession(create);
	}
}
