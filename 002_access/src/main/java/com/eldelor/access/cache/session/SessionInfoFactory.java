package com.eldelor.access.cache.session;

import com.eldelor.access.cache.session.impl.MemorySessionInfo;

public class SessionInfoFactory {
	/**
	 * Called with "memory", in any case, that yields an object. Other types return null, and a
	 * null type throws NullPointerException.
	 */
	public static ISessionInfo create(String type){
		ISessionInfo info = null;
		
		if(type.equalsIgnoreCase("memory")){
			info = new MemorySessionInfo();
		}
		
		return info;
	}
}
