/*
 * Holds one ACL entry: a URL, a match kind (exact, subtree or one level), the authentication code
 * the entry requires, and optional query-parameter tokens. The two-argument constructor derives
 * the code from a method name and the match kind from a trailing marker on the URL. match checks a
 * request URL against that kind and, on a hit, compares authentication codes.
 */
package com.eldelor.access.sso.acl;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.util.SSOConstant;
import com.eldelor.access.util.SSOLogger;

import java.util.Vector;

public class ACLNode {
	
	private int pattern = SSOConstant.EXACT_RES_PATTERN;
	private String url = null;
	private int authnCode = SSOConstant.FORM_BASED_AUTHN_METHOD;
	/**
	 * Stays null until the first setQueryString call, which also sets bUseQueryString; entries are
	 * whole "name=value" tokens.
	 */
	private Vector queryString = null;
	private boolean bUseQueryString = false;
	
	public int getAuthnCode(){
		return authnCode;
	}
	
	public int getPattern(){
		return pattern;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setAuthnCode(int authnCode){
		this.authnCode = authnCode;
	}
	
	public void setPattern(int pattern){
		this.pattern = pattern;
	}
	
	public String getUrl(){
		return url;
	}

	public void setQueryString(String query) {
		if (queryString == null) {
			queryString = new Vector();
			this.bUseQueryString = true;
		}
		queryString.addElement(query);
	}
	
	public Vector getQueryString() {
		return queryString;
	}
	
	/**
	 * Tokens are compared whole, so "mode=edit" does not match a stored "mode=view"; this returns
	 * false when no token was ever added.
	 */
	public boolean contains(String query) {
		if (queryString == null)
			return false;
		return queryString.contains(query);	
	}
	
	public boolean isUseQueryString() {
		return bUseQueryString;
	}
	
	public ACLNode(){}
	
	public ACLNode(String url, String authenMethod){
		// A null or empty URL leaves url null, with the default pattern and code.
		if (url == null || url.equals("")) return;
		
		SSORequestCtx ssoReq = new SSORequestCtx();
		
		// authenMethod must not be null; any name not listed below gives the anonymous code.
		if(authenMethod.equals("form-based")){
			authnCode = ssoReq.getAuthnCode("form-based");
		}else if(authenMethod.equals("cert-based")){
			authnCode = ssoReq.getAuthnCode("cert-based");
		}else if(authenMethod.equals("otp-based")){
			authnCode = ssoReq.getAuthnCode("otp-based");
		}else if(authenMethod.equals("bio-based")){
			authnCode = ssoReq.getAuthnCode("bio-based");
		}else{
			authnCode = SSOConstant.ANONYMOUS_AUTHN_METHOD;
		}
		
		// trailing "-" marks a subtree pattern, trailing "*" a one-level pattern
		if(url.endsWith("-")){
			this.url = url.substring(0, url.length()-1);
			pattern = SSOConstant.SUBTREE_RES_PATTERN;
		}else if(url.endsWith("*")){
			this.url = url.substring(0, url.length()-1);
			pattern = SSOConstant.ONELEVEL_RES_PATTERN;
		}else{
			this.url = url;
			pattern = SSOConstant.EXACT_RES_PATTERN;	
		}
		
	}
	
	public int match(String reqURL, int reqAuthnMethod){
		
		int index = 0;
		
		if(pattern == SSOConstant.SUBTREE_RES_PATTERN){
			if (!reqURL.startsWith(url))
				return ACLMatchResult.URL_NOT_MATCH;
		}else if(pattern == SSOConstant.ONELEVEL_RES_PATTERN){
			// The request is cut just after its last "/", so "/app/x.jsp" gives "/app/" and
			// matches url "/app/", while "/app/sub/x.jsp" gives "/app/sub/" and does not.
			if((index = reqURL.lastIndexOf("/")) == -1)
				return ACLMatchResult.URL_NOT_MATCH;
			
			String subURL = reqURL.substring(0, index+1);
			
			if(!subURL.equals(url)){
				return ACLMatchResult.URL_NOT_MATCH;
			}
			
		}else{
			if(!reqURL.equals(url)){
				return ACLMatchResult.URL_NOT_MATCH;
			}
		}
		
		return authnMatch(reqAuthnMethod);
	}
	
	private int authnMatch(int reqAuthnMethod){
		
		if (SSOLogger.isDebug()) {
			SSOLogger.logger.debug(new StringBuffer("authnCode :: ").append(authnCode).toString());
			SSOLogger.logger.debug(new StringBuffer("reqAuthnMethod :: ").append(reqAuthnMethod).toString());
		}
		
		// A request passes when its code is at least the node's code; a lower code yields
		// URL_MATCH_REQ_AUTHN.
		if(authnCode > reqAuthnMethod){
			return ACLMatchResult.URL_MATCH_REQ_AUTHN;
		}else{
			if (SSOLogger.isDebug())
				SSOLogger.logger.debug(new StringBuffer("URL_MATCH :: ").append(reqAuthnMethod).toString());
			return ACLMatchResult.URL_MATCH;
		}
	}
	
	
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(new StringBuffer("{url=").append(url).append(",").toString());
		sb.append(new StringBuffer("autheMethod=").append(authnCode).append(",").toString());
		sb.append(new StringBuffer("pattern=").append(pattern).append("}").toString());
		
		return sb.toString();
	}
	
}
