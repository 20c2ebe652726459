package com.eldelor.access.wrapper.sso.sso10;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.wrapper.sso.SSOConf;

import org.apache.log4j.Logger;

public class SSOTokenMgr {
	private static Logger log = Logger.getLogger(SSOTokenMgr.class);

	/**
	 * Returns 0 for a valid token, 1 when its client IP is not the requester's (server.checkIP)
	 * and 2 when it is older than sso.token.timeout minutes (sso.tokenTime.check).
	 */
	public int verifyauthenToken(String clientIP, SSOTokenInfo tokenInfo) {
		SSOConf conf = SSOConf.getInstance();
		String tokenIP = tokenInfo.getTokens(SSO10Conf.CPKey);

		if (conf.isCheckIp && !clientIP.equals(tokenIP)) {
			log.error("[SSOTokenMgr] token IP: " + tokenIP + ", client IP: " + clientIP);
			return 1;
		} else if (conf.tokenTimeCheck && KADateTool.isExpired(tokenInfo.getTokens(SSO10Conf.TSKey), conf.tokenTimeout)) {
			return 2;
		}
		return 0;
	}
}
