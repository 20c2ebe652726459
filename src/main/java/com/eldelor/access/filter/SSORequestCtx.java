/*
 * Wraps an HttpServletRequest for the SSO filter: it passes through request accessors, maps
 * authentication level names to their indexes in SSOConf.authnLevel, and resolves the SSO session.
 * When SSOConf.m_sessionType is "was", the container's HttpSession is used. Otherwise the session
 * id travels in a cookie named SSOConf.tokenName, sessions come from the SSOSessionManager, and a
 * new id cookie is written through the paired SSOResponseCtx. setServletRequest must be called
 * before any accessor, and setFilterResponseCxt before a session is created.
 */
package com.eldelor.access.filter;

import com.eldelor.access.session.SSOSession;
import com.eldelor.access.session.SSOSessionFactory;
import com.eldelor.access.session.SSOSessionManager;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOLogger;

import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * SSO 처리에서 사용되는 Request 객체이다. HttpServletRequest 를 감싸고
 * SSO 세션 조회/생성 기능을 제공한다.
 */

public class SSORequestCtx {
	private SSOResponseCtx ssoResponseCtx = null;
	private HttpServletRequest wasRequest = null;
	private String authnMethod = "form-based";
	private String[] authnLevel = null;

	public SSORequestCtx() {
		// Takes the configured array as it is when the context is constructed.
		authnLevel = SSOConf.authnLevel;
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
		return wasRequest.getRequestURI();
	}

	public String getRequestURL() {
		return wasRequest.getRequestURL().toString();
	}

	public String getQueryString() {
		return wasRequest.getQueryString();
	}

	public String getMethod() {
		return wasRequest.getMethod();
	}

	public String getAuthnMethod() {
		return authnMethod;
	}

	public void setAuthnMehtod(String method) {
		this.authnMethod = method;
	}

	public String getParameter(String key) {
		return wasRequest.getParameter(key);
	}

	public String[] getAuthnLevel() {
		return authnLevel;
	}

	public int getAuthnCode(String authnName) {
		// The index is the code, and the first equal name wins; with levels {"a","b"}, "b" gives 1
		// and an unknown name gives -1.
		for (int i = 0; i < authnLevel.length; i++)
			if (authnLevel[i].equals(authnName))
				return i;
		return -1;
	}

	public String getAuthnName(int authnCode) {
		// Out-of-range codes, including the -1 that getAuthnCode returns, give null instead of
		// throwing.
		if (authnCode < 0 || authnCode >= authnLevel.length)
			return null;
		return authnLevel[authnCode];
	}

	public String getClientIP() {
		return wasRequest.getRemoteAddr();
	}
	
	public Cookie getCookie(String cookieName){
		Cookie cookie = null;
		Cookie[] cookies = wasRequest.getCookies();
		
		if ( cookies == null ) return null;
		 	 
		// Returns the first cookie whose name matches exactly, with case taken into account.
		for (int i = 0; i < cookies.length; i++)	{
			cookie = cookies[i];
			if ( cookie.getName().equals(cookieName) ) return cookie;
		}

		return null;
	}
	
	public String getServerName() {
		return wasRequest.getServerName();	
	}
	
	public int	getServerPort() {
		return wasRequest.getServerPort();		
	}	

	public SSOSession getSession(String sessionid) {
	    // Lookup by an explicit id is not offered in container session mode and always yields null
	    // there.
	    if ( SSOConf.m_sessionType.equalsIgnoreCase("was"))      
	    		return null;
	    
		try {
			SSOSessionManager mgr = SSOSessionFactory.getSessionManager();
			return mgr.getSession(sessionid);
		} catch (SSOException ex) {
			return null;
		}
	}

	public SSOSession getSession() {
		return getSession(true);
	}	

	public SSOSession getSession(boolean create) {	
		if ( SSOConf.m_sessionType.equalsIgnoreCase("was")) {
			// With create false, a request without a container session gets null.
			HttpSession httpSession = wasRequest.getSession(create);
			if (httpSession == null) return null;
			return new SSOSession(httpSession);
		}
		
		try {
			String sessionid = null;
			SSOSession session = null;
			
			Cookie cookie = getCookie(SSOConf.tokenName);
			
			SSOSessionManager mgr = SSOSessionFactory.getSessionManager();
			
			if (cookie != null)
				SSOLogger.logger.debug("token : KASession is null ? " + ((cookie==null)? "true" : "false"));
			
			if ( cookie == null ) {
				// Without the token cookie, a lookup with create false ends here and creates
				// nothing.
				if (!create) return null;
				
				session = mgr.createEmptySession();

				Cookie sessCookie = new Cookie(SSOConf.tokenName, session.getId());
				// Max age -1 keeps the cookie only for the browser session, and path "/" sends it
				// with every path on the host.
				sessCookie.setMaxAge(-1);
				sessCookie.setPath("/");
				try {
					// A failure to add the cookie is ignored, so the new session is returned even
					// if the client never receives its id.
					ssoResponseCtx.getServletResponse().addCookie(sessCookie);
				} catch( Exception ex ){
				}
					
				return session;  
			};
			
			sessionid = cookie.getValue();
			
			// An id the manager no longer knows leads to a fresh session whose cookie replaces the
			// stale one.
			if ( (session = mgr.getSession(sessionid)) != null )
					return session;
					
			if (!create) return null;	
			session = mgr.createEmptySession();	
			
			System.out.println("token : KASession but is re-create session");		
				
			Cookie sessCookie = new Cookie(SSOConf.tokenName, session.getId());		
			sessCookie.setMaxAge(-1);
			sessCookie.setPath("/");
			
			try {
				ssoResponseCtx.getServletResponse().addCookie(sessCookie);				
			} catch ( Exception ex ) {
			}

			return session;
		} catch (SSOException ex) {
			return null;
		}
	}
	
	public HashMap getGlobalSession() {
			
		try {
			SSOSessionManager mgr = SSOSessionFactory.getSessionManager();
			// The manager's global session map is returned directly; the result is null if the
			// manager cannot be obtained.
			return mgr.getGlobalSession();
		} catch (SSOException ex) {
			return null;
		}
	}
}
