/*
 * Collects per-request SSO state from an SSORequestCtx. The constructor builds the return URL from
 * the request URL and query string, and the client IP and request URI are cached on first read.
 * makeCipherMsg encrypts pmi_sso_query with the shared SessionKey, after renewing that key if it
 * has expired, and stores the ciphertext and the public-key-encrypted key info, so pmi_sso_query
 * must be set before it runs. getChal saves a challenge in the session, which the token check can
 * later compare.
 */
package com.eldelor.access.sso;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.km.SessionKey;
import com.eldelor.access.sso.sso10.SSO10Conf;
import com.eldelor.access.sso.sso10.SSO10Context;

import java.security.SecureRandom;

import eldelor.jce.util.Base64;

import org.apache.log4j.Logger;

public class SSOParam
{
  private Logger log = Logger.getLogger(SSOParam.class);
  /**
   * Log prefix; the constructor replaces it with one that carries the session id hash.
   */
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

  public SSORequestCtx request = null;

  public String getTokenReqParam() {
    return this.tokenReqParam;
  }

  public void setTokenReqParam(String tokenReqParam) {
    this.tokenReqParam = tokenReqParam;
  }

  /**
   * Reads the request on every call and overwrites any value given to setTokenParam. It uses
   * SAMLResponse when the protocol is saml20 (case ignored), pmi-sso-return for the integrated
   * service type, and pmi-sso-return2 otherwise.
   */
  public String getTokenParam()
  {
    if (SSOConf.getInstance().ssoProtocol.equalsIgnoreCase("saml20")) {
      this.tokenParam = this.request.getParameter("SAMLResponse");
    }
    else {
      SSO10Conf sso10Conf = SSO10Conf.getInstance();

      if (sso10Conf.serviceType == SSO10Context.TYPE_INTERGRATE)
        this.tokenParam = this.request.getParameter("pmi-sso-return");
      else {
        this.tokenParam = this.request.getParameter("pmi-sso-return2");
      }

    }

    return this.tokenParam;
  }

  public void setTokenParam(String tokenParam) {
    this.tokenParam = tokenParam;
  }

  public String getAuthenMethod() {
    return this.authenMethod;
  }

  public void setAuthenMethod(String authenMethod) {
    this.authenMethod = authenMethod;
  }

  public SSOParam(SSORequestCtx request)
  {
    this.request = request;
    this.lhead = new StringBuffer("[SSOParam.").append(request.getSession().getId().hashCode()).append("] ").toString();
    this.querystring = request.getQueryString();
    this.retURL = request.getRequestURL();

    // Appends "?" only for a nonblank query, e.g. URL /a with query x=1 gives /a?x=1, while a
    // blank query leaves the URL unchanged.
    if ((this.querystring != null) && (!this.querystring.trim().equals("")))
    {
      this.retURL = new StringBuffer(String.valueOf(this.retURL)).append("?").append(this.querystring).toString();
    }

    if (this.log.isDebugEnabled())
      this.log.debug(new StringBuffer(String.valueOf(this.lhead)).append("retURL : ").append(this.retURL).toString());
  }

  public boolean isByPassUri()
  {
    // False when the session has no sso attribute, otherwise true only if it equals ok, ignoring
    // case.
    return this.request.getSession().getAttribute("sso") == null ? false : ((String) this.request.getSession().getAttribute("sso")).equalsIgnoreCase("ok");
  }

  public void makeCipherMsg()
  {
    SessionKey sessionKey = SessionKey.getInstance();

    // The key is checked first so that an expired key is renewed before it encrypts anything.
    checkSessionKeyTime(sessionKey);

    this.sInfo = sessionKey.getPublicKeyEncrypt();

    this.tokenReqParam = sessionKey.getKeyInfo().getCipherUtil().doEncryptEncode(this.pmi_sso_query);
  }

  public void checkSessionKeyTime(SessionKey sessionKey)
  {
    // Locks the shared key so concurrent requests renew it once. Renewal happens when the create
    // time plus sessionKeyExpireTime is before now, e.g. created at 1000 with expiry 500 renews
    // from time 1501.
    synchronized (sessionKey) {
      if (sessionKey.getSessionCreateTime() + SSOConf.getInstance().sessionKeyExpireTime < System.currentTimeMillis())
      {
        sessionKey.createSessionKey();
      }
    }
  }

  private String makeChallengeNo(int length)
  {
    byte[] challengeBytes = new byte[length];

    SecureRandom rnd = new SecureRandom();

    rnd.nextBytes(challengeBytes);

    // Base64 text is longer than length, e.g. 16 random bytes give 24 characters.
    return new String(Base64.encode(challengeBytes));
  }

  public String getPmi_sso_query() {
    return this.pmi_sso_query;
  }
  public void setPmi_sso_query(String pmi_sso_query) {
    this.pmi_sso_query = pmi_sso_query;
  }
  public String getQuerystring() {
    return this.querystring;
  }
  public void setQuerystring(String querystring) {
    this.querystring = querystring;
  }
  public String getRetURL() {
    return this.retURL;
  }
  public void setRetURL(String retURL) {
    this.retURL = retURL;
  }
  public String getsInfo() {
    return this.sInfo;
  }
  public void setsInfo(String sInfo) {
    this.sInfo = sInfo;
  }
  public String getChal() {
    SSO10Conf sso10Conf = SSO10Conf.getInstance();

    // When enabled, each call makes a new challenge and replaces the one in the session. When
    // disabled, it returns the last value set, possibly null.
    if (SSO10Conf.getInstance().useChallenge) {
      this.chal = makeChallengeNo(sso10Conf.challengeLength);

      this.request.getSession().setAttribute(sso10Conf.CHALLENGENO, this.chal);
    }

    return this.chal;
  }

  public void setChal(String chal) {
    this.chal = chal;
  }

  public String getClientIP() {
    // Cached after the first read, so a value given to setClientIP is never replaced from the
    // request.
    if (this.clientIP == null) {
      this.clientIP = this.request.getClientIP();
    }
    return this.clientIP;
  }

  public void setClientIP(String clientIP) {
    this.clientIP = clientIP;
  }

  public String getReqUri() {
    if (this.reqUri == null) {
      this.reqUri = this.request.getRequestURI();
    }
    return this.reqUri;
  }

  public void setReqUri(String reqUri) {
    this.reqUri = reqUri;
  }
}
