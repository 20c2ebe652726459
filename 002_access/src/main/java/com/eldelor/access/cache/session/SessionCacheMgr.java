package com.eldelor.access.cache.session;

import com.eldelor.access.cache.user.SSOSubject;
import com.eldelor.access.cache.user.UserCacheMgr;
import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.KAHashtable;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOConstant;
import com.eldelor.access.util.SWATUtil;

import java.security.SecureRandom;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * 로그인/ SSO 정보의 세션 저장 및 스레드에 의하여 세션을  파괴한다. 
 *
 */
public class SessionCacheMgr {

	//
	// singletone instance 
	//
	private static SessionCacheMgr instance = null;
	private static Logger Loger = Logger.getLogger(SessionCacheMgr.class.getName());
	
	private WorkThread worker = null;
	private KAHashtable uidList = null;
	private ISessionCache sessionCache = null;
	 
	
	
	/**
	 * Singleton created lazily under the class lock; init starts the expiry thread on first use.
	 */
	public static synchronized SessionCacheMgr getInstance() {
		if(instance == null) {
			instance = new SessionCacheMgr();
			instance.init("memory");
		}
		
		return instance;
	}
	
	/**
	 * 세션 저장객채 생성  및 세션 Invalidate thread 생성 
	 */
	private void init(String type) {
		uidList = new KAHashtable();
		//Session Cache 생성.
		sessionCache = SessionCacheFactory.create(type);
		
		//세션 상태정보 변경
		worker = new WorkThread(this, SSOConf.sessionUpdateInterval);
		worker.start();
	}
	
	/**
	 * 세션을 더한다.
	 * @param sessionid 세션ID
	 * @param session 사용자세션정보
	 */
	public synchronized void addSession(String sessionid, ISessionInfo session) {
		sessionCache.addSession(sessionid, session);
		// One UID may map to several session IDs. The UID is read from the session's attributes,
		// so it must be readable at this point.
		uidList.put((String) session.getAttribute(SSOConstant.UID), sessionid);
	}
	
	/**
	 * 사용자 로그아웃시 세션을 제거한다.
	 * @param sessionid 세션ID
	 */
	public synchronized void removeSession(String sessionid) {
		ISessionInfo session = sessionCache.getSession(sessionid);

		String uid = null;
		// The session may already be gone. A reverse lookup still clears the stale index entry.
		if(session==null) {
			uid = uidList.containValue(sessionid);
			if(uid!=null) uidList.remove(uid, sessionid);
			return;
		}
		
		uid = (String) session.getAttribute(SSOConstant.UID);
		if(uid!=null) uidList.remove(uid, sessionid);
		
		sessionCache.removeSession(sessionid);	
	}

	public synchronized void removeSessionByUID(String uid) {
		String [] list = uidList.get(uid);
		if(list==null) return;

		// Java monitors are reentrant, so calling synchronized removeSession here does not block.
		for(int i=0; i < list.length; i++)
			removeSession(list[i]);

		uidList.remove(uid);
	}

	
	/**
	 * 해당 세션ID를 가진 사용자의 세션 정보를 획득한다.
	 * @param sessionid 세션ID
	 * @return 사용자 세션정보
	 */
	public ISessionInfo getSession(String sessionid) {
		return sessionCache.getSession(sessionid);
	}
	
	/**
	 * UID에 해당하는 세션ID 목록을 획득한다.
	 * @param uid 사용자ID
	 * @return UID를 가진 세션ID
	 */
	public String [] getSessionID(String uid) {
		return uidList.get(uid);
	}
	
	
	/**
	 * 새로운 세션정보를 요청받은 경우,날짜 정보와 8바이트 랜덤정보를 가지는 세션키생성.
	 * @return 세션정보
	 */
	public synchronized static String genSessionID() {
		// Current session date followed by 16 hex characters from 8 SecureRandom bytes.
		StringBuffer sb = new StringBuffer();
		byte[] rByte = new byte[8];
		
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(rByte);
		
		sb.append(KADateTool.getCurrentSessionDate());
		sb.append(SWATUtil.byteToHex(rByte));
		
		return sb.toString();
	}
	
	
	/**
	 * 사용자정보의 교환을 위해 사용자로그인정보를 구성하여 세션을 생성한다.
	 * @param clientip 클라이언트 IP
	 * @param authenmethod 사용자인증방법
	 * @param uid 사용자ID
	 */
	public static ISessionInfo genSession(String clientip, String authenmethod, 
											String uid, String cn, String ssn, String compid, String bizid, String type ) {
		ISessionInfo session = null;
		String sessionid = null;
		SSOSubject subject = null;
		
		//
		// UserCacheMgr의 단일객체 획득
		//
		UserCacheMgr usrmgr = UserCacheMgr.getInstance();

		//
		// 새로운 sessionid를 생성한다.
		//
		sessionid = genSessionID();
		if(Loger.isDebugEnabled())
			Loger.debug("genSession - sessionid : " + sessionid);
		
		//
		// 팩토리 패턴에 의거한 세션객체를 생성한다.
		//
		session = SessionInfoFactory.create(SSOConf.m_sessionType);
		session.setAuthenMethod(authenmethod);
		session.setClientIP(clientip);
		
		//
		// 로그인 시간을 세팅한다.
		//
		session.setLastAccessTime(System.currentTimeMillis());
		session.setSessionID(sessionid);
		
		//
		// 반환할 구성원 정보 세팅.
		//
		subject = new SSOSubject(sessionid);
		
		subject.setAttribute(SSOConstant.UID, uid);
		subject.setAttribute(SSOConstant.CLIENT_IP, clientip);
		subject.setAttribute(SSOConstant.AUTHEN_METHOD, authenmethod);
		subject.setAttribute(SSOConstant.USER_CN, cn);
		subject.setAttribute(SSOConstant.USER_SSN, ssn);
		subject.setAttribute(SSOConstant.USER_COMPID, compid);
		subject.setAttribute(SSOConstant.USER_BIZID, bizid);
		subject.setAttribute(SSOConstant.USER_LOGIN_TYPE, type);

		//
		// 다음 로그인을 할 경우 빠른세션 서비스를 위한 사용자대상으로 관리
		//
		usrmgr.addSubject(sessionid, subject);
		
		//
		// 현재 세션정보에 사용자 ACL정보 추가
		//
		session.setSubject(subject);
		
		//
		// sessionCache에 등록
		//
		getInstance().addSession(sessionid, session);
		
		return session;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		Enumeration e = sessionCache.getElements();
		while(e.hasMoreElements()) {
			ISessionInfo session = (ISessionInfo)e.nextElement();
			sb.append("{Session ID : " + session.getSessionID() + " ");
			sb.append("UID : " + session.getAttribute(SSOConstant.UID) + " ");
			sb.append("IP : " + session.getAttribute(SSOConstant.CLIENT_IP) + " ");
			sb.append("LastAccessTime : " + session.getLastAccessTime() + "}\n");
		}
		
		return sb.toString();
	}
	
	public String getMonitorInfo() {
		StringBuffer sb = new StringBuffer();
		Enumeration e = sessionCache.getElements();
		
		while(e.hasMoreElements()) {
			ISessionInfo session = (ISessionInfo)e.nextElement();
			sb.append(session.getAttribute(SSOConstant.UID) + ",");
			sb.append(session.getAttribute(SSOConstant.CLIENT_IP) + ",");
			sb.append(KADateTool.format(session.getLastAccessTime()) + ",");
			sb.append(session.getAuthenMethod() + ",");
			sb.append(session.getSessionID() + "$");
		}
		
		return sb.toString();

	}


	/**
	 * 등록된 세션들중 만기된 세션들을 정리한다.
	 */
	public void checkExpire() {
		String sessionid = null;
		
		Enumeration e = sessionCache.getElements();
		UserCacheMgr userMgr = UserCacheMgr.getInstance();
		
		SSOSubject subject = null;
		while(e.hasMoreElements()) {
			ISessionInfo session = (ISessionInfo)e.nextElement();
			if(session.isExpired()) {
				sessionid = session.getSessionID();

				subject = session.getSubject();
				subject = null;
				
				removeSession(sessionid);
				userMgr.removeSubject(sessionid);

				if(Loger.isDebugEnabled())
					Loger.debug("Expire "+ sessionid);
			}
		}
	}

	/**
	 * 세션 USER정보 WORKTHREAD 중지.
	 */
	public void shutdown() {
		if(worker != null) {
			worker.shutdown();
			worker = null;
		}
	}
}
