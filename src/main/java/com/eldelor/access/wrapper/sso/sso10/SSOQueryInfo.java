/*
 * Builds the plain login query that SSO10Protocol encrypts. It is time-stamped from the local
 * clock, or from a server clock recorded by the live check.
 */
package com.eldelor.access.wrapper.sso.sso10;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.wrapper.sso.SSOConf;

/**
 * Login request data as one "$"-separated string: "timestamp$agentIP$authnMethod$retURL$".
 */
public class SSOQueryInfo {
	/** Server clock from the live check and the local time it arrived (livecheck.get.server.time). */
	private static long serverTime = 0L;
	private static long recievedTime = 0L;

	private String timeStamp = null;
	private String agentIP = null;
	private String authenMethod = null;
	private String retURL = null;

	public static void setServerTime(long time) {
		serverTime = time;
	}

	public static void setRecievedTime(long time) {
		recievedTime = time;
	}

	public SSOQueryInfo(String agentIP, String authnMethod, String retURL) {
		// With server time on, the stamp is the server clock plus the time elapsed locally since
		// it arrived. A server time of 1,000,000 received at local 400,000 and used at 400,500
		// gives 1,000,500.
		if (SSOConf.getInstance().isGetServerTime)
			this.timeStamp = KADateTool.getDateFormat(serverTime + System.currentTimeMillis() - recievedTime);
		else
			this.timeStamp = KADateTool.getCurrentDate();
		this.agentIP = agentIP;
		this.authenMethod = authnMethod;
		this.retURL = retURL;
	}

	public String getQueryString() {
		return timeStamp + "$" + agentIP + "$" + authenMethod + "$" + retURL + "$";
	}
}
