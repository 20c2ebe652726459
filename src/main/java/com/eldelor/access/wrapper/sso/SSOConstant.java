/*
 * Holds the shared constants of the SSO wrapper: numeric authentication-method codes with matching
 * string names, resource-pattern codes, the system property keys that SSOInitializer writes, and
 * SSO result messages with their numeric codes. The message and code fields are filled from
 * AccessMessageMgr once, when this class is first initialized, so they reflect whatever resource
 * bundle AccessMessageMgr serves at that moment. Changing the resource base name afterwards does
 * not update them.
 */
package com.eldelor.access.wrapper.sso;

import com.eldelor.access.resource.AccessMessageMgr;

public class SSOConstant {
	/**
	 * Authentication method codes run from 0 to 4 and pair by position with the string names
	 * ANONYMOUS through BIO_BASED further down.
	 */
	public static int ANONYMOUS_AUTHN_METHOD = 0;

	public static final int FORM_BASED_AUTHN_METHOD = 1;

	public static final int CERT_BASED_AUTHN_METHOD = 2;

	public static final int OTP_BASED_AUTHN_METHOD = 3;

	public static final int BIO_BASED_AUTHN_METHOD = 4;

	/**
	 * Resource match scope codes, in the order subtree, one level, exact.
	 */
	public static final int SUBTREE_RES_PATTERN = 1;
	public static final int ONELEVEL_RES_PATTERN = 2;
	public static final int EXACT_RES_PATTERN = 3;

	/**
	 * System property keys that SSOInitializer sets from its configuration setters.
	 */
	public static final String KCMV_MODULE = "ksigncrypto.kcmv";
	public static final String ELDELOR_CONFIGURE_ENC = "eldelor.configure.encrypt";
	public static final String ELDELOR_LICENSE = "eldelor_license_cer";

	public static final String ANONYMOUS = "anonymous";
	public static final String FORM_BASED = "form-based";
	public static final String CERT_BASED = "cert-based";
	public static final String OTP_BASED = "otp-based";
	public static final String BIO_BASED = "bio-based";

	/**
	 * Each message text is looked up under the same key as the matching CODE_ field below, so a
	 * text and its code always come from one resource entry.
	 */
	public final static String SSO_SUCCESS = AccessMessageMgr.getMessage(
			"SSO_SUCCESS");
	public final static String SSO_FAIL = AccessMessageMgr.getMessage(
			"SSO_FAIL");
	public final static String SERVER_DOWN = AccessMessageMgr
			.getMessage("SERVER_DOWN");
	public final static String FAILED_MAKE_AGENT_SESSION_KEY = AccessMessageMgr
			.getMessage("FAILED_MAKE_AGENT_SESSION_KEY");
	public final static String SSO_TOKEN_DEC_FAIL = AccessMessageMgr
			.getMessage("SSO_TOKEN_DEC_FAIL");
	public final static String INVALID_SSO_TOKEN = AccessMessageMgr
			.getMessage("INVALID_SSO_TOKEN");
	public final static String DIFF_CLIENT_ADDR = AccessMessageMgr
			.getMessage("DIFF_CLIENT_ADDR");
	public final static String EXPIRED_SSO_TOKEN = AccessMessageMgr
			.getMessage("EXPIRED_SSO_TOKEN");
	public final static String INVALID_CHALLENGE = AccessMessageMgr
			.getMessage("INVALID_CHALLENGE");
	public final static String CANNOT_FIND_TOKEN_INFO = AccessMessageMgr
			.getMessage("CANNOT_FIND_TOKEN_INFO");
	public final static String ISSUE_SSO_TOKEN_ENC_FAIL = AccessMessageMgr
			.getMessage("ISSUE_SSO_TOKEN_ENC_FAIL");
	public final static String ISSUE_SSO_TOKEN_FAIL = AccessMessageMgr
			.getMessage("ISSUE_SSO_TOKEN_FAIL");

	/**
	 * Numeric result codes, fetched by the same keys as the message texts above.
	 */
	public final static int CODE_SSO_SUCCESS = AccessMessageMgr
			.getCodeInt("SSO_SUCCESS");
	public final static int CODE_SSO_FAIL = AccessMessageMgr
			.getCodeInt("SSO_FAIL");
	public final static int CODE_SERVER_DOWN = AccessMessageMgr
			.getCodeInt("SERVER_DOWN");
	public final static int CODE_FAILED_MAKE_AGENT_SESSION_KEY = AccessMessageMgr
			.getCodeInt("FAILED_MAKE_AGENT_SESSION_KEY");
	public final static int CODE_SSO_TOKEN_DEC_FAIL = AccessMessageMgr
			.getCodeInt("SSO_TOKEN_DEC_FAIL");
	public final static int CODE_INVALID_SSO_TOKEN = AccessMessageMgr
			.getCodeInt("INVALID_SSO_TOKEN");
	public final static int CODE_DIFF_CLIENT_ADDR = AccessMessageMgr
			.getCodeInt("DIFF_CLIENT_ADDR");
	public final static int CODE_EXPIRED_SSO_TOKEN = AccessMessageMgr
			.getCodeInt("EXPIRED_SSO_TOKEN");
	public final static int CODE_INVALID_CHALLENGE = AccessMessageMgr
			.getCodeInt("INVALID_CHALLENGE");
	public final static int CODE_CANNOT_FIND_TOKEN_INFO = AccessMessageMgr
			.getCodeInt("CANNOT_FIND_TOKEN_INFO");
	public final static int CODE_ISSUE_SSO_TOKEN_ENC_FAIL = AccessMessageMgr
			.getCodeInt("ISSUE_SSO_TOKEN_ENC_FAIL");
	public final static int CODE_ISSUE_SSO_TOKEN_FAIL = AccessMessageMgr
			.getCodeInt("ISSUE_SSO_TOKEN_FAIL");
}
