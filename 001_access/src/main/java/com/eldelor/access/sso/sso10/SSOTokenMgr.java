/*
 * Builds and checks SSO authentication tokens. The issue methods join the current date, client IP,
 * method, uid, name, SSN and company data with "$", in the field order SSOTokenInfo.parseToken
 * reads back. Each one keeps the plain text for the calling thread and returns the result of
 * SSOCrypto.doEncrypt. verifyauthenToken and isQueryTimeout check a parsed token against the
 * request's IP and SSOConf.sessionTimeout, returning 0 when it passes.
 */
package com.eldelor.access.sso.sso10;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOCrypto;
import com.eldelor.access.util.SSOException;

public class SSOTokenMgr {
	public static int DIFF_CLIENT_IP = 1;
	public static int TOKEN_TIMEOUT = 2;
	// Kept per thread, so each caller reads the token data it issued itself.
	public static ThreadLocal m_issuedData = new ThreadLocal();

	/**
	 * The IP check runs first, so a token that has both a different IP and an expired timestamp
	 * reports DIFF_CLIENT_IP. The IP check is skipped entirely when SSOConf.m_bCheckIP is false.
	 */
	public static int verifyauthenToken(String clientIP, SSOTokenInfo tokenInfo) {
		String tokenIP = tokenInfo.getClientIP();
		//파싱한 클라이언트 IP와 받는 클라이언트 IP가 같지 않으면서 세션설정에서의 체크옵션이 TRUE일때만(*)
		if ( !tokenIP.equals(clientIP) && SSOConf.m_bCheckIP )
			return DIFF_CLIENT_IP;

		if (KADateTool.isExpired(tokenInfo.getTimestamp(), SSOConf.sessionTimeout))
			return TOKEN_TIMEOUT;
		else
			return 0;
	}

	public static String
		issueAuthenToken(String clientIP, String method, String uid, String name,
				String ssn, String comp_id) throws SSOException {

			StringBuffer authStream = new StringBuffer();
			authStream.append(KADateTool.getCurrentDate() + "$");
			authStream.append(clientIP + "$");
			authStream.append(method + "$");
			authStream.append(uid   + "$");
			authStream.append(name  + "$");
			authStream.append(ssn   + "$");
			authStream.append(comp_id + "$");

			// The last field is the literal text hmac, which brings the count to the eight fields
			// parseToken expects when ext ids are off.
			authStream.append("hmac" + "$");

			// The plain text is saved before encryption, so getIssuedData on the same thread
			// returns it until the next issue call on that thread.
			m_issuedData.set(authStream.toString());
			return SSOCrypto.doEncrypt(authStream.toString(), "");
		}

	public static String
		issueAuthenToken(String clientIP, String method, String uid, String name,
				String ssn, String comp_id, String biz_id, String m_type) throws SSOException {
		//토큰의 모양 :
		//         일시 $ 클라이언트아이피 $ 인증방법 $ 유저아이디 $ 이름 $ 주민번호 $ 회사아이디,업무아이디,유저타입 $ hmac

			StringBuffer authStream = new StringBuffer();
			authStream.append(KADateTool.getCurrentDate() + "$");
			authStream.append(clientIP + "$");
			authStream.append(method + "$");
			authStream.append(uid   + "$");
			authStream.append(name  + "$");
			authStream.append(ssn   + "$");
			// Company, business id and type share the seventh field, joined by commas. For
			// example, "C1,B1,U" is split back into comp_id, biz_id and type by parseToken.
			authStream.append(comp_id + ",");
			authStream.append(biz_id + ",");
			authStream.append(m_type + "$");

			authStream.append("hmac" + "$");

			m_issuedData.set(authStream.toString());
			return SSOCrypto.doEncrypt(authStream.toString(), "");
		}

	/**
	 * This builds the same layout as the six-argument issueAuthenToken; gid is not written into
	 * the token.
	 */
	public static String
		issueAgentAuthenToken(String clientIP, String method, String uid, String name,
				String ssn, String comp_id, String gid) throws SSOException {

			StringBuffer authStream = new StringBuffer();
			authStream.append(KADateTool.getCurrentDate() + "$");
			authStream.append(clientIP + "$");
			authStream.append(method + "$");
			authStream.append(uid   + "$");
			authStream.append(name  + "$");
			authStream.append(ssn   + "$");
			authStream.append(comp_id + "$");

			authStream.append("hmac" + "$");

			m_issuedData.set(authStream.toString());
			return SSOCrypto.doEncrypt(authStream.toString(), "");
		}

	/**
	 * This builds the same layout as the eight-argument issueAuthenToken; gid is not written into
	 * the token.
	 */
	public static String
		issueAgentAuthenToken(String clientIP, String method, String uid, String name,
				String ssn, String comp_id, String biz_id, String m_type, String gid) throws SSOException {
		//토큰의 모양 :
		//         일시 $ 클라이언트아이피 $ 인증방법 $ 유저아이디 $ 이름 $ 주민번호 $ 회사아이디,업무아이디,유저타입 $ hmac

			StringBuffer authStream = new StringBuffer();
			authStream.append(KADateTool.getCurrentDate() + "$");
			authStream.append(clientIP + "$");
			authStream.append(method + "$");
			authStream.append(uid   + "$");
			authStream.append(name  + "$");
			authStream.append(ssn   + "$");
			authStream.append(comp_id + ",");
			authStream.append(biz_id + ",");
			authStream.append(m_type + "$");

			authStream.append("hmac" + "$");

			m_issuedData.set(authStream.toString());
			return SSOCrypto.doEncrypt(authStream.toString(), "");
		}

	/**
	 * This applies only the timeout rule from verifyauthenToken, without comparing IPs.
	 */
	public static int isQueryTimeout (String timeStamp)
	{
		 if (KADateTool.isExpired(timeStamp, SSOConf.sessionTimeout))
			return TOKEN_TIMEOUT;
		else
			return 0;
	}

	/**
	 * Returns "" when no token has been issued on this thread.
	 */
	public static String getIssuedData()
	{
		return m_issuedData.get() == null ? "" : (String) m_issuedData.get();
	}
}
