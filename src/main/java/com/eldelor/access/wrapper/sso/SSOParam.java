/*
 * Gathers the per-request values an SSO exchange needs around one SSORequestCtx. The return URL is
 * fixed at construction, while other values are read from the request, session, SessionKey or
 * config on first use. Some getters cache their value, but getTokenParam and getChal recompute on
 * every call. Both constructing this object and calling getChal depend on SSO10Conf.getInstance()
 * being non-null.
 */
package com.eldelor.access.wrapper.sso;

import com.eldelor.access.util.KAUtil;
import com.eldelor.access.wrapper.filter.SSORequestCtx;
import com.eldelor.access.wrapper.km.SessionKey;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;
import com.eldelor.access.util.KACipherUtil;

import java.security.SecureRandom;

import eldelor.jce.util.Base64;

import org.apache.log4j.Logger;

public class SSOParam {

	private Logger log = Logger.getLogger(SSOParam.class);
	private String lhead = "[SSOParam] ";

	private String pmi_sso_query = null;
	private String querystring = null;
	private String retURL = null;
	private String sInfo = null;
	private String chal = null;
	private String clientIP = null;
	private String reqUri = null;
	private String authenMethod = null;
	private String tokenParam = null;
	private String tokenReqParam = null;
	private String encRetURL = null;
	public SSORequestCtx request = null;

	private boolean isIntegrate = true;

	public SSOParam(SSORequestCtx ssoRequest) {
		this.request = ssoRequest;
		// The hash of the session id tags each log line, so one session's entries can be grouped.
		lhead = "[SSOParam."+request.getSession().getId().hashCode()+"] ";
		querystring = ssoRequest.getQueryString();
		retURL = ssoRequest.getRequestURL();
		// service type 1 is the integrated service
		isIntegrate = SSO10Conf.getInstance().serviceType == 1;
		if (!KAUtil.isEmptyStr(querystring))
			retURL += "?" + querystring;
		if (log.isDebugEnabled())
			log.debug(lhead + "retURL : " + retURL);
	}

	public String getTokenReqParam() {
		return tokenReqParam;
	}

	public void setTokenReqParam(String tokenReqParam) {
		this.tokenReqParam = tokenReqParam;
	}

	/**
	 * Re-reads the request on every call and overwrites any value given through setTokenParam.
	 */
	public String getTokenParam() {
		if(isIntegrate) {
			tokenParam = request.getParameter("pmi-sso-return");
		} else {
			tokenParam = request.getParameter("pmi-sso-return2");
		}

		return tokenParam;
	}

	public void setTokenParam(String tokenParam) {
		this.tokenParam = tokenParam;
	}

	public String getAuthenMethod() {
		return authenMethod;
	}

	public void setAuthenMethod(String authenMethod) {
		this.authenMethod = authenMethod;
	}

	/**
	 * Bypass applies only when the session attribute "sso" equals "ok", ignoring case; a missing
	 * or empty attribute means no bypass.
	 */
	public boolean isByPassUri() {

		String param = (String) request.getSession().getAttribute("sso");
		if (KAUtil.isEmptyStr(param))
			return false;

		return param.equalsIgnoreCase("ok");
	}

	/**
	 * The length counts raw random bytes before Base64, so 16 bytes give a 24-character string.
	 */
	private String makeChallengeNo(int length) {

		byte[] challengeBytes = new byte[length];
		SecureRandom rnd = new SecureRandom();

		rnd.nextBytes(challengeBytes);
		return new String(Base64.encode(challengeBytes));
	}

	public String getPmi_sso_query() {
		return pmi_sso_query;
	}

	public void setPmi_sso_query(String pmi_sso_query) {
		this.pmi_sso_query = pmi_sso_query;
	}

	public String getQuerystring() {
		return querystring;
	}

	public void setQuerystring(String querystring) {
		this.querystring = querystring;
	}

	public String getRetURL() {
		return retURL;
	}

	public void setRetURL(String retURL) {
		this.retURL = retURL;
	}

	/**
	 * Fetched from SessionKey on first call and cached; setsInfo can preset or replace it.
	 */
	public String getsInfo() {

		if (sInfo == null) {
			SessionKey sessionKey = SessionKey.getInstance();
			sInfo = sessionKey.getPublicKeyEncrypt();
		}

		return sInfo;
	}

	public void setsInfo(String sInfo) {
		this.sInfo = sInfo;
	}

	/**
	 * When challenges are enabled, each call creates a new value and overwrites the one stored in
	 * the session, so only the latest challenge matches. Otherwise it returns whatever setChal
	 * stored, null by default.
	 */
	public String getChal() {

		final SSO10Conf sso10Conf = SSO10Conf.getInstance();

		if (SSO10Conf.getInstance().isChallengeUsed) {
			chal = makeChallengeNo(sso10Conf.challengeLength);
			request.getSession().setAttribute(sso10Conf.CHALLENGENO, chal);
		}

		return chal;
	}

	public void setChal(String chal) {
		this.chal = chal;
	}

	public String getClientIP() {
		if(clientIP == null) {
			clientIP = request.getClientIP();
		}
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public String getReqUri() {
		if(reqUri == null) {
			reqUri = this.request.getRequestURI();
		}
		return reqUri;
	}

	public void setReqUri(String reqUri) {
		this.reqUri = reqUri;
	}

	public String getIssueChallenge() {

		return request.getParameter("ka_issue_challenge");
	}

	/**
	 * Cached once non-empty. Changing retURL afterwards does not refresh it unless this value is
	 * cleared or reset.
	 */
	public String getEncRetURL() {
		if(KAUtil.isEmptyStr(encRetURL)) {
			encRetURL = makeEncRetURL();
		}
		return encRetURL;
	}

	public void setEncRetURL(String encRetURL) {
		this.encRetURL = encRetURL;
	}

	/**
	 * Encrypts the current return URL with SEED, using the cookie key and IV from SSOConf, and
	 * returns the encoded result.
	 */
	public String makeEncRetURL() {
		final SSOConf conf = SSOConf.getInstance();
		final KACipherUtil util = new KACipherUtil(
				"SEED",
				conf.enc_cookie_key, conf.enc_iv);
		return util.doEncryptEncode(getRetURL());
	}
}
