/*
 * Keeps sessions in memory as a lazily built singleton. getInstance creates it once under the
 * class lock, and init fills the tables and starts a WorkThread that calls checkExpire on a timer.
 * Sessions live in a Hashtable keyed by generated id. uidList links a user id to its session ids,
 * so removeSession, checkExpire and removeSessionByUID can drop both sides. Lookups return null
 * rather than throw for missing or invalidated sessions.
 */
package com.eldelor.access.session.impl;

import com.eldelor.access.session.SSOSession;
import com.eldelor.access.session.SSOSessionManager;
import com.eldelor.access.sso.sso10.SSO10Principal;
import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.KAHashtable;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOLogger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class MemorySSOSessionMgr extends SSOSessionManager {

	private KAHashtable uidList;
	private Hashtable sessions;

	private static Logger Loger = Logger.getLogger(MemorySSOSessionMgr.class.getName());
	private HashMap globalSession;
	private static MemorySSOSessionMgr instance;
	private WorkThread thread;

	
	public HashMap getGlobalSession() {
		return globalSession;
	}
	/**
	 * Fields stay null until init runs, so the instance is usable only through getInstance.
	 */
	private MemorySSOSessionMgr() {
		uidList = null;
		sessions = null;
		globalSession = null;
		thread = null;
	}

	private void init() {
		sessions = new Hashtable();
		globalSession = new HashMap();

		uidList = new KAHashtable();
		// The thread starts here, so expiry passes begin with the first getInstance call.
		thread = new WorkThread(this, SSOConf.sessionUpdateInterval);
		thread.start();

	}

	public static synchronized SSOSessionManager getInstance() {
		if (instance == null) {
			instance = new MemorySSOSessionMgr();
			instance.init();
		}
		return instance;
	}

	/**
	 * Overwrites the session's id with the key; Hashtable rejects a null key or a null session
	 * with NullPointerException.
	 */
	public void createSession(String gUId, SSOSession sess) {
		sess.setId(gUId);
		sessions.put(gUId, sess);
	}

	public SSOSession createEmptySession() {
		String gUId = generateSessionId(); 
		SSOSession sess = new SSOSession();
		sess.setId(gUId);
		sess.setValid(true);
		// Scales minutes to milliseconds: a sessionTimeout of 30 stores 1,800,000.
		sess.setMaxInactiveInterval(SSOConf.sessionTimeout * 60 * 1000);
		sessions.put(gUId, sess);
		return sess;
	}

	public void removeSession(String gUId) {
		if (SSOLogger.isDebug()) {
			System.out.println("remove : " + gUId);
		}
		// Finds the user that owns this session id, if any, and unlinks only this id from that
		// user.
		String uid = uidList.containValue(gUId);
		if (uid != null) {
			uidList.remove(uid, gUId);
		}

		sessions.remove(gUId);
		
		try {
			SSOSession session;
			
			session = (SSOSession)sessions.get(gUId);
			session.getCreationTime();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SSOSession getSession(String gUId) {
		// Returns null and prints a line for unknown ids and for sessions whose validity flag is
		// clear; the entry itself stays in the table.
		SSOSession session = (SSOSession) sessions.get(gUId);
		if (session == null) {
			System.out.println("not exist : " + gUId);
			return null;
		}
		if (!session.isValid()) {
			System.out.println("exist but invalid : " + gUId);
			return null;
		}
		return session;
	}

	public void checkExpire() {
		String key = null;
		long nowTime;
		long lastTime;

		nowTime = System.currentTimeMillis();
		try {
			// The key set is a live view, so it.remove deletes entries from sessions directly.
			Set set = sessions.keySet();
			SSO10Principal pr = null;

			if (set != null && !set.isEmpty()) {
				Iterator it = set.iterator();
				while (it.hasNext()) {
					try {
						SSOSession session;

						key = (String) it.next();
						if (SSOLogger.isDebug()) {
							System.out.println("MemorySSOSessionMgr checkExpire !! " + key);
						}
						if (key == null) {
							continue;
						}

						session = (SSOSession) sessions.get(key);
						if (session == null) {
							it.remove();
							continue;
						}

						// Without a principal, pr.getUid below throws NullPointerException after
						// it.remove has dropped the entry; the inner handler absorbs it and the
						// loop goes on.
						pr = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");

						lastTime = session.getLastAccessedTime();

						// An entry expires when its last access is older than the timeout. With
						// sessionTimeout 30 and lastTime t, it goes once nowTime exceeds t +
						// 1,800,000.
						if ((lastTime + SSOConf.sessionTimeout * 60 * 1000) < nowTime) {
							it.remove();
							uidList.remove(pr.getUid(), key);

							if (SSOLogger.isDebug()) {
								System.out.println("Expire " + key);
							}
						}
					} catch (java.lang.NullPointerException e) {
						if (SSOLogger.isDebug()) {
							SSOLogger.logger.debug("exception :: " + e);
						}
					}
				}
			}
		} catch (ConcurrentModificationException e) {
			// A concurrent change to sessions ends this pass early; the remaining keys are checked
			// on the next WorkThread pass.
			if (SSOLogger.isDebug()) {
				SSOLogger.logger.info("exception :: " + e);
			}
		}

	}

	/**
	 * Builds one record per session that has a principal, in the form
	 * uid,clientIP,lastAccess,authMethod,sessionId followed by $. Records are joined with no other
	 * separator.
	 */
	public String getMonitorInfo() {
		StringBuffer sb = new StringBuffer();
		String key = null;

		Set set = sessions.keySet();
		// A copy taken under the table's lock, so sessions made or removed meanwhile do not break the listing.
		Iterator it = new ArrayList(set).iterator();
		SSOSession session;
		SSO10Principal pr;
		while (it.hasNext()) {
			key = (String) it.next();

			session = (SSOSession) sessions.get(key);
			// Skips a key that was removed between the copy and this lookup.
			if (session == null)
				continue;
			pr = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");
			if (pr == null) {
				continue;
			}

			sb.append(pr.getUid() + ",");
			sb.append(pr.getClientIP() + ",");
			sb.append(KADateTool.format(session.getLastAccessedTime()) + ",");
			sb.append(pr.getAuthenMethod() + ",");
			sb.append(key + "$");

		}

		return sb.toString();
	}

	/**
	 * Removes every session listed for the user, then the user's own entry; an unknown user is
	 * ignored.
	 */
	public void removeSessionByUID(String uid) {

		String[] list = uidList.get(uid);
		if (list == null) return;
		for (int i = 0; i < list.length; i++) {

			sessions.remove(list[i]);

		}

		uidList.remove(uid);

	}

	/**
	 * Stops only the expiry thread; the tables and stored sessions are left as they are.
	 */
	public void shutdown() {
		thread.shutdown();
	}


	/**
	 * Does nothing; linking a user needs the overload that takes the session id.
	 */
	public void addUid(String uid) {
	}

	public void addUid(String uid, String gUId) {
		uidList.put(uid, gUId);
	}
}
