/*
 * Holds shared SSO constants: integer ids for authentication methods and resource pattern scopes,
 * key names for login data, and message strings paired with numeric result codes by a shared name
 * suffix. It has no behavior; other code reads these fields directly.
 */
package com.eldelor.access.sso;

public class SSOConstant {
	/**
	 * Authentication method ids run from 0 to 4, and each has a string label below in the same
	 * order, e.g. FORM_BASED_AUTHN_METHOD 1 and FORM_BASED.
	 */
	public static int ANONYMOUS_AUTHN_METHOD = 0;
	public static int FORM_BASED_AUTHN_METHOD = 1;
	public static int CERT_BASED_AUTHN_METHOD = 2;
	public static int OTP_BASED_AUTHN_METHOD = 3;
	public static int BIO_BASED_AUTHN_METHOD = 4;

	/**
	 * Resource pattern scopes are numbered from 1, not 0.
	 */
	public static int SUBTREE_RES_PATTERN = 1;
	public static int ONELEVEL_RES_PATTERN = 2;
	public static int EXACT_RES_PATTERN = 3;

	public static String  UID = "uid";
	public static String  AUTHEN_METHOD = "authenmethod";
	public static final String ANONYMOUS = "anonymous";
	public static final String FORM_BASED = "form-based";
	public static final String CERT_BASED = "cert-based";
	public static final String OTP_BASED= "otp-based";
	public static final String BIO_BASED= "bio-based";
	public static String USER_LOGIN_TYPE = "logintype";
	public static String USER_LOGIN_TIME = "logintime";
	public static String USER_LAST_ACCESSTIME = "lastaccesstime";

	/**
	 * Each message has a CODE_ constant with the same suffix below, e.g. SERVER_DOWN and
	 * CODE_SERVER_DOWN. No table links them, so pair them by name.
	 */
	public static final String SSO_SUCCESS = "SSO 성공";
	public static final String SSO_FAIL = "SSO 실패";
	public static final String SERVER_DOWN = "SSO 서버와 통신에 실패하였습니다.";
	public static final String FAILED_MAKE_AGENT_SESSION_KEY = "SSO 세션키 생성에 실패하였습니다.";
	public static final String SSO_TOKEN_DEC_FAIL = "SSO 토큰 복호화에 실패하였습니다.";
	public static final String INVALID_SSO_TOKEN = "SSO 비정상적인   SSO 토큰 포멧입니다.";
	public static final String DIFF_CLIENT_ADDR = "SSO 토큰 발급자의 IP주소와 요청자의 IP주소가 다릅니다.";
	public static final String EXPIRED_SSO_TOKEN = "SSO 토큰 유효시간이 지났습니다.";
	public static final String INVALID_CHALLENGE = "SSO 토큰 내의 Challenge 값이 다릅니다.";
	public static final String CANNOT_FIND_TOKEN_INFO = "세션내에서 SSO 토큰을 찾을 수 없습니다.";
	public static final String ISSUE_SSO_TOKEN_ENC_FAIL = "발급할 SSO 토큰 암호화에 실패하였습니다.";
	public static final String ISSUE_SSO_TOKEN_FAIL = "SSO 토큰 발급 정보 생성에 실패하였습니다.";

	/**
	 * Codes are grouped by range: 0 and 1 give the overall result, the 1000s cover server and
	 * session key setup, and the 2000s cover token handling, e.g. CODE_EXPIRED_SSO_TOKEN is 2003.
	 */
	public static final int CODE_SSO_SUCCESS = 0;
	public static final int CODE_SSO_FAIL = 1;
	public static final int CODE_SERVER_DOWN = 1000;
	public static final int CODE_FAILED_MAKE_AGENT_SESSION_KEY = 1001;
	public static final int CODE_SSO_TOKEN_DEC_FAIL = 2000;
	public static final int CODE_INVALID_SSO_TOKEN = 2001;
	public static final int CODE_DIFF_CLIENT_ADDR = 2002;
	public static final int CODE_EXPIRED_SSO_TOKEN = 2003;
	public static final int CODE_INVALID_CHALLENGE = 2004;
	public static final int CODE_CANNOT_FIND_TOKEN_INFO = 2005;
	public static final int CODE_ISSUE_SSO_TOKEN_ENC_FAIL = 2006;
	public static final int CODE_ISSUE_SSO_TOKEN_FAIL = 2007;
}
