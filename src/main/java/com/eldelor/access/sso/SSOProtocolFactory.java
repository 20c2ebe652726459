package com.eldelor.access.sso;

import com.eldelor.access.sso.sso10.SSO10Protocol;
import com.eldelor.access.util.SSOException;

/**
 * SSO Protocol 객체를 생성하는 Factory Method를 구현 함
 * 
 * @see com.eldelor.access.sso.SSOProtocol
 * @see com.eldelor.access.filter.SSORequestCtx
 * 
 */
public class SSOProtocolFactory 
{
	/**
	 * The type argument is never read, so null or any unknown value is accepted and yields the
	 * same instance.
	 */
	public static SSOProtocol getProtocol(String type) throws SSOException
	{
		// type 과 관계없이 항상 SSO10Protocol 을 리턴 함
		return SSO10Protocol.getInstance();
	}
}
