/*
 * Carries the four parts of an SSO query (timestamp, agent IP, authentication method and return
 * URL) and converts them to and from a '$'-separated string. The three-argument constructor stamps
 * the current date from KADateTool. parseQuery instead fills the fields from a received string.
 */
package com.eldelor.access.sso.sso10;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.KAStringTokenizer;

public class SSOQueryInfo {

    /**
     * Fields start empty rather than null, so a no-argument instance gives "$$$$" from
     * getQueryString.
     */
    private String timeStamp = "";
    private String agentIP = "";
    private String authenMethod = "";
    private String retURL = "";

    public SSOQueryInfo() {
    }

    public SSOQueryInfo(String agentIP,
			String authnMethod,
			String retURL) {
	this.timeStamp = KADateTool.getCurrentDate();
	this.agentIP = agentIP;
	this.authenMethod = authnMethod;
	this.retURL = retURL;
    }

    /**
     * 조회를 위해서 파싱한다.
     * '$'로 구분된 포멧대로 정보를 추출한다.
     */
    public void
    parseQuery(String unparsedQuery) {

	// Only a string that yields exactly four tokens is accepted. A value containing '$' adds
	// tokens and is rejected.
	String[] tokens = KAStringTokenizer.getTokens(unparsedQuery, "$");
	if (tokens.length != 4) {
	    // The fields are assigned only after the count check, so a rejected string leaves the
	    // earlier values in place.
	    throw new IllegalArgumentException("pmi-sso 쿼리 포멧이 틀립니다.");
	} else {
	    this.timeStamp = tokens[0];
	    this.agentIP = tokens[1];
	    this.authenMethod = tokens[2];
	    this.retURL = tokens[3];
	}
    }

    public String getQueryString() {
	StringBuffer sb = new StringBuffer();
	sb.append(this.timeStamp);
	sb.append("$");
	sb.append(this.agentIP);
	sb.append("$");
	sb.append(this.authenMethod);
	sb.append("$");
	sb.append(this.retURL);
	sb.append("$");

	return sb.toString();
    }

    public String getTimeStamp() {
	return this.timeStamp;
    }

    public String getAgentIP() {
	return this.agentIP;
    }

    public String getAuthenMethod() {
	return this.authenMethod;
    }

    public String getRetURL() {
	return this.retURL;
    }

    public String toString() {

	StringBuffer sb = new StringBuffer();
	sb.append("{timpstamp[" + this.timeStamp + "],");
	sb.append("agentIP[" + this.agentIP + "],");
	sb.append("authenMethod[" + this.authenMethod + "],");
	sb.append("returl[" + this.retURL + "],}");

	return sb.toString();
    }
}
