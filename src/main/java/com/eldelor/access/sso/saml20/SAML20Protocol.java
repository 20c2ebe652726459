/*
 * Gives out a single SAML 2.0 SSOProtocol object, created and initialised on the first getInstance
 * call. getInstance is synchronized, so concurrent first calls still create just one instance.
 * Both init and doService return without doing anything.
 */
package com.eldelor.access.sso.saml20;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.filter.SSOResponseCtx;
import com.eldelor.access.sso.SSOProtocol;

import org.apache.log4j.Logger;

public class SAML20Protocol extends SSOProtocol {
	private static Logger Loger = Logger.getLogger(SAML20Protocol.class.getName());
	private static SAML20Protocol instance = null;

	private SAML20Protocol() {

	}

	public static synchronized SSOProtocol getInstance() {
		if (instance == null) {
			instance = new SAML20Protocol();
			instance.init();
		}

		return instance;
	}

	private void init() {

	}

    public void doService(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse)
    {
    }
}
