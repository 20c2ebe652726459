package com.eldelor.access.cache.session;

import java.util.Enumeration;

/**
 * Session storage keyed by session ID; SessionCacheMgr wraps it and keeps its own UID index beside
 * it.
 */
public interface ISessionCache {
	
	
	/**
	 * 세션을 더한다.
	 * @param sessionid 세션ID
	 * @param sessionobj 사용자세션정보
	 */
	void addSession(String sessionid, Object sessionobj);
	
	/**
	 * 세션을 제거한다.
	 * @param sessionid 세션ID
	 */
	void removeSession(String sessionid);
	
	/**
	 * 세션정보를 획득한다.
	 * @param sessionid 세션ID
	 * @return 세션정보
	 */
	ISessionInfo getSession(String sessionid);
	
	/**
	 * 저장된 세션정보를 나열형식으로 얻는다.
	 * @return 세션정보 나열
	 */
	Enumeration getElements();
}
