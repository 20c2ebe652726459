/*
 * AuthenManager keeps one process-wide table that maps a user id to a small map holding that
 * user's HTTP session and its id, so each uid tracks a single session. getInstance builds the
 * shared instance on first use. addUserInfo registers a session under a uid, and checkUserId
 * compares a candidate session with the registered one. removeUserInfoMapAttr invalidates and
 * drops the entry, and getPrincipal reads the SSOPRINCIPAL attribute from the stored session.
 */
package com.eldelor.access.ext;

import com.eldelor.access.sso.sso10.SSO10Principal;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class AuthenManager {
	
	
	private static Logger log = Logger.getLogger(AuthenManager.class);
	public String lhead ="[AuthenManager] ";
	
	private AuthenManager() {
	}
	

	private static AuthenManager authenManager = null;
	// uid -> map holding the bound session and its id
	private Map userInfoMap = null;
	
	private Object LOCK = new Object();
	private void init() {
		
		userInfoMap = new HashMap(1024 * 10);
	}
	
	private static boolean initialize = false;
	public static AuthenManager getInstance() {
		
        // The object gets its table from init before it is stored in authenManager, so the
        // instance handed out already has a non-null map.
        if(!initialize) {
        	
        	AuthenManager initObj = new AuthenManager();
	        initObj.init();
	        authenManager = initObj;
	        initialize = true;
        }
        return authenManager;
    }	

	
	/**
	 * Returns true when no entry exists for uid or when session is null; otherwise true only if
	 * the ids match, so a stored "A" checked against session "B" gives false.
	 */
	public boolean checkUserId(String uid, HttpSession session) {
		boolean isDebug = log.isDebugEnabled();
		boolean rv = true;
		if(isDebug) log.debug(lhead+"check logined UserId start..");
		Map userInfo = (Map)userInfoMap.get(uid);
		if(userInfo != null) {
			if(isDebug) log.debug(lhead+"logined UserInfo not null..");
			HttpSession oldSession = (HttpSession)userInfo.get(_ELDELOR_SSO_SESSION);
			if(session != null) {
				if(isDebug) log.debug(lhead+"logined session Object is not null..");
				String currentSessionId = session.getId();
				String oldSessionId = oldSession.getId();
				
				if(isDebug) log.debug(lhead+"find session id current and old, " + currentSessionId + ":" + oldSessionId);
				rv = currentSessionId.equals(oldSessionId);
			}
		} 
		return rv;
	}
	
	public void addUserInfo(HttpSession session, String uidKey, boolean useUidKey) {
		String sessionId = session.getId();
		if(log.isDebugEnabled())
			log.debug(lhead+"session Bound("+sessionId.hashCode()+")");
		int beforeSize = userInfoMap.size();
		String uid = null;
		// With useUidKey true the uid is read from the session attribute named uidKey; with false,
		// uidKey is itself the uid.
		if(useUidKey)
			uid = (String)session.getAttribute(uidKey);
		else
			uid = uidKey;
		
		if(uid == null) {
			if(log.isDebugEnabled())
				log.debug(lhead+"uid is null..");
			return;
		}
		Map userInfo = new HashMap();
		userInfo.put(_ELDELOR_SSO_SID, sessionId);
		userInfo.put(_ELDELOR_SSO_SESSION, session);
		
		synchronized(LOCK) {		
			// Putting replaces any earlier entry for the same uid, so the most recently added
			// session is the one kept.
			userInfoMap.put(uid, userInfo);
		}
		if(log.isDebugEnabled()) 
			log.debug(lhead+"<before Size: "+beforeSize + ", After Size: " + userInfoMap.size() + ">");
	}

	
	public void addUserInfo(HttpSession session, String uidKey) {
		addUserInfo(session, uidKey, true); 
	}
	
	public void removeUserInfoMapAttr(String uid) {
		int beforeSize = userInfoMap.size();
		Map userInfo = null;
		synchronized(LOCK) {
			userInfo = (Map)userInfoMap.get(uid);
		}
		if(userInfo != null) {
			HttpSession session = (HttpSession)userInfo.get(_ELDELOR_SSO_SESSION);
			if(session != null) {
				// Exceptions from invalidate, such as on a session already invalidated, are
				// ignored so the entry is still removed below.
				try { session.invalidate();
				} catch(Exception ignore) {}
			}
			synchronized(LOCK) {
				userInfoMap.remove(uid);
			}
		}
        if(log.isDebugEnabled()) log.debug(lhead+"<before Size: "+beforeSize + ", After Size: " + userInfoMap.size() + ">");
	}
	
	public SSO10Principal getPrincipal(String uid) {
		
		Map userInfo = null;
		synchronized(LOCK) {
			userInfo = (Map)userInfoMap.get(uid);
		}
		
		// If reading the attribute throws, for example on an invalidated session, the stale entry
		// is dropped and null is returned.
		try {
			if(userInfo == null) return null;
			HttpSession session = (HttpSession)userInfo.get(_ELDELOR_SSO_SESSION);
			return (SSO10Principal)session.getAttribute("SSOPRINCIPAL");
			
		} catch (Exception e) {
			
			log.error(lhead+e.getMessage());
			removeUserInfoMapAttr(uid);
			return null;
		}
	}
	
	/**
	 * These are the keys used inside each per-user map.
	 */
	public static final String _ELDELOR_SSO_SESSION = "_ELDELOR_SSO_SESSION";
	public static final String _ELDELOR_SSO_SID = "_ELDELOR_SSO_SID";
	
	
}
