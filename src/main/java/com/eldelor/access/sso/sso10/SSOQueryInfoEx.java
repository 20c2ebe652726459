/*
 * Holds the six string fields of an SSO query and converts them to and from a "$"-delimited
 * string. The constructor fills five fields from its arguments and takes the timestamp from
 * KADateTool. parseQuery overwrites all six fields from tokens. getQueryString writes the fields
 * back in the same order that parseQuery reads them, so the two methods must change together.
 */
package com.eldelor.access.sso.sso10;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.KAStringTokenizer;

/**
 * Same layout as SSOQueryInfo, with two more fields: idpProxyCount, then idpList.
 */
public class SSOQueryInfoEx {

    /**
     * Every field starts as an empty string, so a no-argument instance serializes to "$$$$$$": six
     * empty segments, each followed by a separator.
     */
    private String timeStamp = "";
    private String agentIP = "";
    private String authenMethod = "";
    private String retURL = "";
    private String idpList = "";
    private String idpProxyCount = "";
    public SSOQueryInfoEx() {
    }

    public SSOQueryInfoEx(String agentIP,
			String authnMethod,
			String retURL,
			String idpProxyCount,
			String idpList) {
	
    	// The timestamp is taken at construction time.
    	this.timeStamp = KADateTool.getCurrentDate();
	this.agentIP = agentIP;
	this.authenMethod = authnMethod;
	this.retURL = retURL;
	this.idpProxyCount = idpProxyCount;
	this.idpList = idpList;
	
    }

    /**
     * 조회를 위해서 파싱한다.
     * '$'로 구분된 포멧대로 정보를 추출한다.
     */
    public void
    parseQuery(String unparsedQuery) {

	// Exactly six fields are required, in the order getQueryString writes them. A "$" inside
	// retURL or idpList changes the count.
	String[] tokens = KAStringTokenizer.getTokens(unparsedQuery, "$");
	// The check runs before any assignment, so a rejected query leaves all six fields as they
	// were.
	if (tokens.length != 6) {
	    throw new IllegalArgumentException("pmi-sso 쿼리 포멧이 틀립니다.");
	} else {
	    this.timeStamp = tokens[0];
	    this.agentIP = tokens[1];
	    this.authenMethod = tokens[2];
	    this.retURL = tokens[3];
	    this.idpProxyCount = tokens[4];
	    this.idpList = tokens[5];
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
	sb.append(this.idpProxyCount);
	sb.append("$");
	sb.append(this.idpList);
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
    
    public String getIdpProxyCount() {
	return this.idpProxyCount;
    }

    public String getIdpList() {
	return this.idpList;
    }


    /**
     * Builds a bracketed, labelled form of all six fields for display only; parseQuery does not
     * read this format.
     */
    public String toString() {

	StringBuffer sb = new StringBuffer();
	sb.append("{timpstamp[" + this.timeStamp + "],");
	sb.append("agentIP[" + this.agentIP + "],");
	sb.append("authenMethod[" + this.authenMethod + "],");
	sb.append("returl[" + this.retURL + "],}");
	sb.append("idpProxyCount[" + this.idpProxyCount + "],}");
	sb.append("idpList[" + this.idpList + "],}");

	return sb.toString();
    }
}
