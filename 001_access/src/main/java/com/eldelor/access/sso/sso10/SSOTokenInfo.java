/*
 * Splits a decrypted SSO token string on "$" into its fields and exposes them through getters. The
 * expected field count is 8, or 9 when SSO10Conf.useExtID is on, so the configuration must be
 * loaded before parsing. Any malformed token ends in an IllegalArgumentException.
 */
package com.eldelor.access.sso.sso10;

import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.SSOLogger;

public class SSOTokenInfo {

	/**
	 * Every field starts as "", so the getters return empty strings for anything a failed or
	 * partial parse did not reach.
	 */
	private String clientIP = "";
	private String timeStamp = "";
	private String uid = "";
	private String cn = "";
	private String ssn = "";
	private String comp_id = "";
	private String authenMethod = "";
	private String biz_id = "";
	private String privilege = "";
	private String type = "";
	private String hmac = "";
	private String ext_id = "";

	public SSOTokenInfo() {}

	public void parseToken(String plainToken) {

		try {
			if(SSOLogger.isDebug()) SSOLogger.logger.debug("unparsedTokens :: " + plainToken);

			String[] unparsedTokens = KAStringTokenizer.getTokens(plainToken, "$");
			int tokenLength = 8;

			if ( SSO10Conf.useExtID ) tokenLength = 9;

			// A token from SSOTokenMgr has date, IP, method, uid, name, SSN, the company field and
			// the hmac field, which makes eight parts.
			if (unparsedTokens.length != tokenLength) {
				throw new IllegalArgumentException("인증토큰 포멧이 틀립니다.");
			}

			timeStamp = unparsedTokens[0];
			clientIP = unparsedTokens[1];
			authenMethod = unparsedTokens[2];
			uid = unparsedTokens[3];
			cn = unparsedTokens[4];
			ssn = unparsedTokens[5];

			String comp = unparsedTokens[6];
			// A comma is appended so that a single value still parses. For example, "C1,B1,T1"
			// sets comp_id to C1, biz_id to B1 and type to T1, while privilege stays "".
			String[] subComp = KAStringTokenizer.getTokens(comp + ",", ",");
			comp_id = subComp[0];
			if ( subComp.length > 1 ) biz_id = subComp[1];
			if ( subComp.length > 2 ) type = subComp[2];
			if ( subComp.length > 3 ) privilege = subComp[3];

			// With ext ids on, index 7 is the ext id and the hmac moves to index 8. Otherwise the
			// hmac is index 7.
			if ( SSO10Conf.useExtID ) ext_id = unparsedTokens[7];

			hmac = unparsedTokens[tokenLength - 1];
		} catch (Exception e) {
			// Every failure, including the count check above, is rethrown as the same
			// IllegalArgumentException. Fields assigned before the failure stay set.
			e.printStackTrace();
			throw new IllegalArgumentException("인증토큰 포멧이 틀립니다.");
		}

	}

	public String getTimestamp() {

		return timeStamp;
	}

	public String getClientIP() {

		return clientIP;
	}

	public void setClientIP(String cip) {
		clientIP = cip;
	}

	public String getAuthenMethod() {
		return authenMethod;
	}

	public String getUID() {
		return uid;
	}

	public String getCN() {
		return cn;
	}

	public String getSSN() {
		return ssn;
	}

	public String getCompID() {
		return comp_id;
	}

	public String getBizID() {
		return biz_id;
	}

	public String getType() {
		return type;
	}

	public String getPrivilege() {
		return privilege;
	}

	public String getHMAC() {
		return hmac;
	}

	public String getExtID() {
		return ext_id;
	}

    /**
     * The uid, privilege and ext id are left out of this text.
     */
    public String toString()
    {
    	StringBuffer buf = new StringBuffer();
        buf.append("{");
        buf.append("timpstamp[" + timeStamp + "],");
        buf.append("clientIP[" + clientIP + "],");
        buf.append("authenMethod[" + authenMethod + "],");
        buf.append("cn[" + cn + "],");
        buf.append("ssn[" + ssn + "],");
        buf.append("compid[" + comp_id + "],");
        buf.append("bizid[" + biz_id + "],");
        buf.append("type[" + type + "],");
        buf.append("hmac[" + hmac + "]");
        buf.append("}");
        return buf.toString();
    }
}
