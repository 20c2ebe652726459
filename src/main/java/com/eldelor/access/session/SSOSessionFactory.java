/*
 * Hands out the session manager. The in-memory singleton is returned for every configured cache
 * type, so both branches give the same object.
 */
package com.eldelor.access.session;

import com.eldelor.access.session.impl.MemorySSOSessionMgr;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;

/**
 * define session manager instance
 *
 * @see MemorySSOSessionMgr
 */

public class SSOSessionFactory {
	/**
	 * factory session
	 *
	 * @return SSOSessionManager instance.
	 */
	public static SSOSessionManager getSessionManager() throws SSOException {
		String type = SSOConf.session_cacheType;
		// The match ignores case; a null session_cacheType throws NullPointerException here.
		if (type.equalsIgnoreCase("memory")) {
			return MemorySSOSessionMgr.getInstance();

		} else {
			return MemorySSOSessionMgr.getInstance();
		}

	}
}
