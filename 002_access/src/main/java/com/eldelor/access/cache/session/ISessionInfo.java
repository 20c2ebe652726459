package com.eldelor.access.cache.session;

import com.eldelor.access.cache.user.SSOSubject;

/**
 * Per-session state: ID, client IP, access times, attributes and the subject.
 */
public interface ISessionInfo {
	

	//
	// 세션의 상태를 알려주는 결과코드
	//
	public static final int SE_OK = 0;
	/**
	 * Codes returned by isValid, checked against the IP the session was created from.
	 */
	public static final int SE_E_NOTFOUND = 1;	
	public static final int SE_E_DIFFIP = 2;
	public static final int SE_E_TIMEOUT = 3;
	

	

	
	/**
	 * 세션키를 획득한다.
	 * @return Sesssion Key Value
	 */
	String getSessionID();
	
	/**
	 * 세션키를 설정한다.
	 * @param sessionId 세션키
	 */
	void setSessionID(String sessionId);
	
	/**
	 * 사용자 로그인시 인증방법을 설정한다.
	 * @param authenMethod 인증방법
	 */
	void setAuthenMethod(String authenMethod);
	
	/**
	 * 사용자 로그인시 인증방법을 획득한다.
	 * @return 인증방법
	 */
	String getAuthenMethod();
	
	/**
	 * 세션을 연접한 클라이언트 피씨 IP정보를 설정한다.
	 * @param clientIP 클라이언트IP
	 */
	void setClientIP(String clientIP);
	
	/**
	 * 세션을 연접한 클라이언트 피씨 IP정보를 획득한다.
	 * @return 클라이언트 IP
	 */
	String getClientIP();
	
	/**
	 * 세션을 최초로 얻은 시간을 설정한다.
	 * @param loginTime 로그인시간
	 */
	void setLoginTime(long loginTime);
	
	/**
	 * 세션을 최초로 얻은 시간을 가져온다
	 * @return 로그인 시간
	 */
	long getLoginTime();
	
	/**
	 * 세션을 획득한 최종시간을 설정한다.
	 * @param lastAccessTime 최종접근시간
	 */
	void setLastAccessTime(long lastAccessTime);
	
	/**
	 * 세션을 최종 획득한 시간을 획득한다.
	 * @return 최종접근 시간
	 */
	long getLastAccessTime();
	
	/**
	 * 사용자의 ACL 정보를 설정한다.
	 * @param subject 사용자 ACL 정보
	 */
	void setSubject(SSOSubject subject);
	
	/**
	 * 사용자의 ACL 정보를 획득한다.
	 * @return 사용자 ACL 정보
	 */
	SSOSubject getSubject();
	
	/**
	 * 사용자 속성정보를 획득한다.
	 * @param name 속성명
	 * @return 속성값
	 */
	Object getAttribute(String name);
	
	/**
	 * 사용자 속성정보를 설정한다.
	 * @param key 속성명
	 * @param value 속성값
	 */
	void setAttribute(String key, Object value);
	
	/**
	 * 현재접속한 IP로 세션의 유효성을 확인한다.
	 * @param clientip 클라이언트 IP
	 * @return 세션 상태 결과코드
	 */
	int isValid(String clientip);
		
	/**
	 * 세션이 만료되었는지 확인한다.
	 * @return 확인 여부
	 */
	boolean isExpired();
	
}
