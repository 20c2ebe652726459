package com.eldelor.access.cache.session;

import com.eldelor.access.cache.session.impl.MemorySessionCache;

/**
 * 
 * 세션 정보 저장 방식에 따라 세션 저장객체를 생성 하는 팩토리 클래스
 *
 */
public class SessionCacheFactory {
	
	/**
	 * 저장형식에 따른 세션 저장객체 생성자
	 * @param type 세션정보 저장형식 : memory
	 * @return 세션저장객체 
	 */
	public static ISessionCache create(String type){
		ISessionCache sessionCache = null;
		
		if(type.equalsIgnoreCase("memory")){
			sessionCache = new MemorySessionCache();
		}
		
		return sessionCache;
	}
}
