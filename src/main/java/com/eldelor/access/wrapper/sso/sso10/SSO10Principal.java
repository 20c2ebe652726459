package com.eldelor.access.wrapper.sso.sso10;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The signed-in user kept in the session: the entries of the verified token.
 */
public class SSO10Principal implements Serializable {
	private SSOTokenInfo tokenInfo = null;

	public SSO10Principal(SSOTokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	public String getAttribute(String key) {
		return tokenInfo.getTokens(key);
	}

	public Iterator keys() {
		return tokenInfo.keys();
	}
}
