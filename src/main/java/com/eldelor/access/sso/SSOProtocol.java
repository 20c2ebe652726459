package com.eldelor.access.sso;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.filter.SSOResponseCtx;
import com.eldelor.access.util.SSOException;

/**
 * 
 * SSO Engine Protocol
 * SSO Protocol 들은  싱글톤으로 만들어져야 한다.
 * SSO 의 프로토콜은 상속(extends)으로 구현되어 있으며 doService() 메소드를 이용하여 실제 
 * 인증처리 및 권한 처리를 함
 */
public abstract class SSOProtocol
{
	/** SSO Engine을 종료 함 (기본 구현은 아무 일도 하지 않음) */
	public void shutdown() {}
	
	/**
	 * SSORequestCtx의 요청에 대하여 인증 및 권한 체크 후, 
	 * SSOResponseCtx 에 결과를 리턴 함 (기본 구현은 아무 일도 하지 않음)
	 * 
	 * @param ssoRequest - SSORequestCtx 객체
	 * @param ssoResponse - SSOResponseCtx 객체
	 */
	public void doService(SSORequestCtx ssoRequest , SSOResponseCtx ssoResponse) {}
	
	public static final String SSOPRINCIPAL = "SSOPRINCIPAL";
	

	/**
	 * Static methods are hidden, not overridden, so calling this on SSOProtocol itself always
	 * returns null; obtain instances through the concrete class or the factory.
	 */
	public synchronized static SSOProtocol getInstance() throws SSOException {
		return null;
	}
}
