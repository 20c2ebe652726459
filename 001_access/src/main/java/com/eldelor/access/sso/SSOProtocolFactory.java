/*
 * Picks an SSO protocol singleton by type name: "saml20", in any letter case, gives
 * SAML20Protocol, and any other value gives SSO10Protocol.
 */
package com.eldelor.access.sso;

import com.eldelor.access.sso.saml20.SAML20Protocol;
import com.eldelor.access.sso.sso10.SSO10Protocol;
import com.eldelor.access.util.SSOException;

public class SSOProtocolFactory {

	public static SSOProtocol getProtocol(String ssoType) throws SSOException{

		// ssoType must not be null.
		if (ssoType.equalsIgnoreCase("saml20")){
			return SAML20Protocol.getInstance();
		}else{
			return SSO10Protocol.getInstance();
		}
	}

}
