/*
 * Keeps SSO sessions in memory, in a Hashtable from session id to SSOSession, plus a KAHashtable
 * that ties each uid to its session ids. getInstance builds the single instance, and init starts a
 * WorkThread that calls checkExpire at the configured interval. Sessions are added through
 * createSession or createEmptySession, and addUid links one to a user. checkExpire drops sessions
 * whose last access is older than the session timeout. removeSession, removeSessionByUID and
 * checkExpire keep both tables in step, and getMonitorInfo reports the sessions that carry a
 * principal.
 */
package com.eldelor.access.session.impl;

import com.eldelor.access.session.SSOSession;
import com.eldelor.access.session.SSOSessionManager;
import com.eldelor.access.sso.sso10.SSO10Principal;
import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.KAHashtable;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOLogger;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class MemorySSOSessionMgr extends SSOSessionManager {
	private static Logger Loger = Logger.getLogger(MemorySSOSessionMgr.class.getName());
	private static MemorySSOSessionMgr instance = null;
	private KAHashtable uidList = null;
	private Hashtable sessions =null;
	private HashMap globalSession =null;
	private WorkThread thread=null;

	/**
	 * Returns the live map itself, not a copy.
	 */
	public HashMap getGlobalSession() {
		return globalSession;
	}

	private MemorySSOSessionMgr() {}

	private void init() {
		sessions = new Hashtable();
		globalSession =new HashMap();
		uidList = new KAHashtable();
		thread = new WorkThread(this, SSOConf.sessionUpdateInterval);
		thread.start();

	}



	/**
	 * Synchronized, so only one instance, and one WorkThread, is ever created.
	 */
	public static  synchronized SSOSessionManager getInstance() {
		if(instance ==null) {
			instance = new MemorySSOSessionMgr();
			instance.init();


		}

		return instance;
	}


	/**
	 * Stores under the given id and overwrites any session already held under it.
	 */
	public void createSession(String sessionid, SSOSession session) {
		session.setId(sessionid);
		sessions.put(sessionid,session);




	}

	public SSOSession createEmptySession() {
		String sessionid = generateSessionId();
		SSOSession sess= new SSOSession();

		sess.setId(sessionid);
		sess.setValid(true);
		// sessionTimeout is in minutes, so 30 gives 30 * 60 * 1000 = 1800000 ms.
		sess.setMaxInactiveInterval(SSOConf.sessionTimeout * 60 * 1000);



		sessions.put(sessionid,sess);


		return sess;

	}
	public void removeSession(String sessionid) {
		// Finds the uid that lists this session id, so the link can be dropped along with the
		// session.
		String uid =uidList.containValue(sessionid);


		if(uid !=null) {

			uidList.remove(uid,sessionid);
		}
		sessions.remove(sessionid);

		try {
			SSOSession session=
			(SSOSession)sessions.get(sessionid);

			session.getCreationTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives null both for an unknown id and for a session marked invalid. An invalid session stays
	 * in the table.
	 */
	public SSOSession getSession(String sessionid) {


		SSOSession session=(SSOSession)sessions.get(sessionid);

		if(session ==null) {
			Loger.debug("not exist : " + sessionid);
			return null;

		}else if(!session.isValid()) {
			Loger.debug("exist but invalid : " + sessionid);
			return null;

		}
		return session;
	}

	public void checkExpire() {
		String sessionid = null;
		long nowTime =System.currentTimeMillis();

		try {

			Set set = sessions.keySet();
			SSO10Principal pr= null;
			if(set==null || set.isEmpty()) {
				return ;
			}

			// Sessions are removed through the iterator, so the pass goes on over the rest of the
			// key set. A ConcurrentModificationException (another thread changing sessions) ends
			// this pass, and the remaining sessions wait for the next run.
			for (Iterator it = set.iterator(); it.hasNext();) {
				try {
	
					sessionid = (String) it.next();
	
					System.out.println("MemorySSOSessionMgr checkExpire !! "+sessionid);
	
					if(sessionid == null) {
						continue;
					}
	
					SSOSession session =(SSOSession)sessions.get(sessionid);
	
					if(session ==null){
						it.remove();
						continue;
					}
	
					pr = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");
	
					long lastTime =session.getLastAccessedTime();
	
					// A session is kept while lastAccessed + timeout >= now. With a 30 minute
					// timeout, a session last used 1800001 ms ago expires.
					if(lastTime + SSOConf.sessionTimeout * 60 * 1000 >= nowTime )
						continue;
	
					// Removing through the iterator also removes the entry from the Hashtable. If
					// the session has no SSOPRINCIPAL attribute, pr.getUid() then throws
					// NullPointerException, the catch below skips the uid cleanup, and the pass
					// goes on.
					it.remove();
					uidList.remove(pr.getUid(),sessionid);
					System.out.println("Expire " + sessionid);
				} catch (NullPointerException e) {
					if(SSOLogger.isDebug()) {
						SSOLogger.logger.debug("exception :: " + e);
					}

				}
			}
		} catch(ConcurrentModificationException e) {
			if(SSOLogger.isDebug()) {
				SSOLogger.logger.info("exception :: " + e);
			}
			
		}


	}


	/**
	 * Builds one record per session that has a principal, as
	 * uid,clientIP,lastAccessTime,authMethod,sessionid followed by "$". Sessions with no principal
	 * are left out.
	 */
	public String getMonitorInfo() {
		StringBuffer sb = new StringBuffer();
		String sessionid =null;
		SSOSession session =null;
		SSO10Principal pr =null;

		Set set = sessions.keySet();

		for (Iterator it = set.iterator(); it.hasNext();) {

			sessionid = (String) it.next();

			session =(SSOSession)sessions.get(sessionid);

			if(session ==null){
				continue;
			}


			pr = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");
			
			if(pr==null) {
				continue;
			}

			sb.append(pr.getUid()+",");
			sb.append(pr.getClientIP()+",");
			sb.append(KADateTool.format(session.getLastAccessedTime())+",");


			sb.append(pr.getAuthenMethod()+",");
			sb.append(sessionid+"$");

		}

		return sb.toString();
	}

	public void removeSessionByUID(String uid){
			// Removes every session listed for the uid, then the uid entry itself. An unknown uid
			// gives null, and then only the uid removal runs.
			String[] list = uidList.get(uid);

			for(int i=0 ; list != null && i < list.length ; i++) {
				sessions.remove(list[i]);

			}
			uidList.remove(uid);
	}

	public void addUid(String uid) {
	}

	public void addUid(String uid, String sessionid) {
		uidList.put(uid,sessionid);
	}

	public void shutdown() {
		thread.shutdown();
	}
}
