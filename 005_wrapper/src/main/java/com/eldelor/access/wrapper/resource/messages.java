package com.eldelor.access.wrapper.resource;

import java.util.ListResourceBundle;

/**
 * Messages of the wrapper agent (sso.SSOConstant), the bundle that SSOInitializer names for
 * AccessMessageMgr: "code^message^explanation^action^level". Codes as in the 002 agent.
 */
public class messages extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {
			{ "SSO_SUCCESS", "0^SSO success^^^INFO" },
			{ "SSO_FAIL", "1^SSO failed^^^ERROR" },
			{ "SERVER_DOWN", "1000^Cannot reach the SSO server^^^ERROR" },
			{ "FAILED_MAKE_AGENT_SESSION_KEY", "1001^Failed to make the SSO session key^^^ERROR" },
			{ "SSO_TOKEN_DEC_FAIL", "2000^Failed to decrypt the SSO token^^^ERROR" },
			{ "INVALID_SSO_TOKEN", "2001^Invalid SSO token format^^^ERROR" },
			{ "DIFF_CLIENT_ADDR", "2002^The token was issued to another client address^^^ERROR" },
			{ "EXPIRED_SSO_TOKEN", "2003^The SSO token has expired^^^ERROR" },
			{ "INVALID_CHALLENGE", "2004^The challenge in the SSO token does not match^^^ERROR" },
			{ "CANNOT_FIND_TOKEN_INFO", "2005^No SSO token in the session^^^ERROR" },
			{ "ISSUE_SSO_TOKEN_ENC_FAIL", "2006^Failed to encrypt the SSO token to issue^^^ERROR" },
			{ "ISSUE_SSO_TOKEN_FAIL", "2007^Failed to make the SSO token issue data^^^ERROR" },
		};
	}
}
