package com.eldelor.access.util;

public class SSOConstant {
	/*
	 * 사용자 계정을 구분하는 속성정보 이름(현재는 uid값 사용)
	 */
	public static String UID = "uid";

	/* 사용자 클라이언트 IP */
	public static String CLIENT_IP = "clientip";

	/* 인증수준 */
	public static String AUTHEN_METHOD = "authenmethod";

	/* 사용자 SSN */
	public static String USER_SSN = "ssn";

	/* 사용자 이름 */
	public static String USER_CN = "cn";

	/* 사용자 Compid(회원사ID) */
	public static String USER_COMPID = "compid";

	/* 사용자 Bizid(사업자번호) */
	public static String USER_BIZID = "bizid";

	/* 사용자 로그인 타입 */
	public static String USER_LOGIN_TYPE = "logintype";
	public static String USER_LOGIN_TIME = "logintime"; // 사용자 로그인 시각

	public static String USER_LAST_ACCESSTIME = "lastaccesstime";

	/* 무권한 접근 : 무조건 허용 */
	public static int ANONYMOUS_AUTHN_METHOD = 0;

	/* 로그인폼 접근 : 인증수단 필요 */
	public static int FORM_BASED_AUTHN_METHOD = 1;

	/* PKI 접근 : 인증수단 필요 */
	public static int CERT_BASED_AUTHN_METHOD = 2;

	/* OTP 접근 : 인증수단 필요 */
	public static int OTP_BASED_AUTHN_METHOD = 3;

	/* 생체인식 접근 : 인증수단 필요 */
	public static int BIO_BASED_AUTHN_METHOD = 4;

	/* 패턴이 하부를 포함(subtree)하는 타입 */
	public static int SUBTREE_RES_PATTERN = 1;

	/* 패턴이 바로 아래 하부를 포함(subtree)하는 타입 */
	public static int ONELEVEL_RES_PATTERN = 2;

	/* 패턴과 리소스가 일치하는 타입 */
	public static int EXACT_RES_PATTERN = 3;
}
