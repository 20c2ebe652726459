/*
 * Base for protocol-specific SSO messages: it stores the token query, its key and the target URL,
 * and leaves subclasses to build the request.
 */
package com.eldelor.access.wrapper.sso;

import java.util.HashMap;

public abstract class SSOMessageSpec {

	protected String tokenQuery;
	protected String tokenQueryKey;
	protected String targetUrl;

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTokenQuery() {
		return tokenQuery;
	}

	public void setTokenQuery(String tokenQuery) {
		this.tokenQuery = tokenQuery;
	}

	public String getTokenQueryKey() {
		return tokenQueryKey;
	}

	public void setTokenQueryKey(String tokenQueryKey) {
		this.tokenQueryKey = tokenQueryKey;
	}

	/**
	 * Subclasses render their request as one parameter string here, and as a map from
	 * getRequestSpecification.
	 */
	public abstract String getRequestParameterString();

	public abstract HashMap getRequestSpecification();

}
