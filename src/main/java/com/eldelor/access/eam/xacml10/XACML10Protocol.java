/*
 * Serves the XACML access checks for each request through one lazily created instance, whose init
 * loads XACML10Conf and looks up the policy cache. doService tries, in order, an alive probe, a
 * session monitor dump and a forced logout. Each is keyed on a case-insensitive match of the
 * request URI against a configured URL, and the first that handles the request writes a body with
 * SENDDATA_RC and ends processing. Any other request goes to the privilege check, which evaluates
 * the session principal through EAMPDP and stores the EAMResult on the response.
 */
package com.eldelor.access.eam.xacml10;

import com.eldelor.access.eam.EAMProtocol;
import com.eldelor.access.eam.xacml10.pdp.EAMPDP;
import com.eldelor.access.eam.xacml10.pdp.cache.PolicyCacheManager;
import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.filter.SSOResponseCtx;
import com.eldelor.access.session.SSOSession;
import com.eldelor.access.session.SSOSessionFactory;
import com.eldelor.access.session.SSOSessionManager;
import com.eldelor.access.sso.sso10.SSO10Conf;
import com.eldelor.access.sso.sso10.SSO10Principal;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOCrypto;
import com.eldelor.access.util.SSOException;

import org.apache.log4j.Logger;

/**
 * for XACML
 */
public class XACML10Protocol
    extends EAMProtocol {

private static Logger Loger =
      Logger.getLogger(XACML10Protocol.class.getName());

private static XACML10Protocol instance = null;

private XACML10Conf protocolConf = null;
private PolicyCacheManager policyManager = null;
/**
 * XACML10Protocol Implements.
 */

  public XACML10Protocol() {
  }

  /*
   * get the instance of XACML10Protocol
   */
  public static synchronized XACML10Protocol getInstance() throws SSOException {
    // The method is synchronized and init runs before the lock is released. No other caller can
    // therefore receive an instance whose configuration and policy cache are not yet loaded, and
    // an instance whose configuration failed to load is never kept.
    if (instance == null) {
      XACML10Protocol protocol = new XACML10Protocol();
      protocol.init();
      instance = protocol;
    }
    return instance;
  }

  /**
   * init
   */
  private void init() throws SSOException {

    StringBuffer error = new StringBuffer();

    /* read XACML Config */
    protocolConf = new XACML10Conf();
    // Settings land in XACML10Conf's static fields, which checkAlive, checkMonitor and checkLogout
    // read directly. A file that cannot be read or lacks a required key stops the protocol here.
    if (!protocolConf.readConf(error, SSOConf.eamConfFile)) {
      throw new SSOException(error.toString());
    }
    if (Loger.isDebugEnabled()) {
      Loger.debug("EAM Config :: " + protocolConf.toString());
    }

    /* get Policy Cache Manager */
    policyManager = PolicyCacheManager.getInstance();
    // A missing policy cache is only logged: init still completes and the instance is kept.
    if (policyManager == null) {
      Loger.error("Failed to initialize Policy Cache.");
    }
    if (Loger.isDebugEnabled()) {
      if (policyManager != null) {
        Loger.debug("EAM Policy :: " + policyManager.toString());
      }
      else {
        Loger.debug("EAM Policy :: is null");
      }
    }
  }

  /**
   * Order matters: the housekeeping URLs are matched before the privilege check, so they are
   * answered without any principal in session.
   */
  public void doService(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse)
      throws SSOException {
    boolean ret = true;

    /* check alive url */
    ret = this.checkAlive(ssoRequest, ssoResponse);
    if(ret) return;

    /* check monitor url */
    ret = this.checkMonitor(ssoRequest, ssoResponse);
    if(ret) return;

    /* check proxy logout url */
    ret = this.checkLogout(ssoRequest, ssoResponse);
    if(ret) return;

    /* check privilege */
    try {
      // A missing principal surfaces as EAMException after a DENY result has been stored, so
      // catching it here still leaves the denial on the response.
      this.checkPrivilege(ssoRequest, ssoResponse);
    } catch (EAMException ee) {
      /* if EAM Exception, return immediately */
      return;
    }
    return;
  }

  /* check privilege */
  private void checkPrivilege(SSORequestCtx ssoRequest,
                              SSOResponseCtx ssoResponse)
      throws EAMException {

    EAMResult result = null;
    SSO10Principal principal = null;

    String uri = ssoRequest.getRequestURI();
    // The login post-processing, logout and error pages are permitted without evaluation, so a
    // user without a principal can still reach them.
    if (uri.equalsIgnoreCase(SSO10Conf.loginPostProcUrl)
        || uri.equalsIgnoreCase(SSO10Conf.logoutUrl)
        || uri.equalsIgnoreCase(SSO10Conf.errorUrl)) {
      result = new EAMResult();
      result.setResult(EAMResult.PERMIT);
      ssoResponse.setEamResult(result);
    }
    else {
      /* get principal */
      principal = this.getPrincipal(ssoRequest);
      // A null principal, including one from a failed session lookup, is treated as a denial.
      if (principal == null) {
        EAMResult denied = new EAMResult();
        denied.setResult(EAMResult.DENY);
        denied.setResultMsg("failed to get SSO10Principal from session.");
        ssoResponse.setEamResult(denied);
        throw new EAMException("failed to get SSO10Principal from session.");
      }
      if (Loger.isDebugEnabled()) {
        Loger.debug("Principal :: " + principal.toString());
      }

      /* make Target */
      EAMTarget target = new EAMTarget(principal, uri);
      if (Loger.isDebugEnabled()) {
        Loger.debug("TARGET :: " + target.toString());
      }

      /* make Evaluation Ctns */
      EAMEvaluationCtx evaluationCtx = new EAMEvaluationCtx(target);

      /* make PDP & Check Privilege */
      EAMPDP pdp = new EAMPDP(evaluationCtx);
      // The PDP returns the decision, which is stored unchanged on the response for the caller to
      // act on.
      result = pdp.checkPrivilege();
      if (Loger.isDebugEnabled()) {
        Loger.debug("EvaluationResult :: " + result.toString());
      }
      ssoResponse.setEamResult(result);
    }
    return;
  }

  /* get SSO10Principal */
  private SSO10Principal getPrincipal(SSORequestCtx ssoRequest) {
    // Any failure, such as a missing session or an attribute of another type, is printed and
    // reported as null, which checkPrivilege turns into a denial.
    try {
      SSO10Principal principal = null;
      SSOSession session = ssoRequest.getSession();
      principal =
          (SSO10Principal) session.getAttribute("SSOPRINCIPAL");
      return principal;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /* check alive */
  private boolean checkAlive(SSORequestCtx ssoRequest,
                             SSOResponseCtx ssoResponse) {
    String uri = ssoRequest.getRequestURI();

    // A null aliveUrl disables the probe. A match answers "OK" without touching the session.
    if (XACML10Conf.aliveUrl != null &&
        XACML10Conf.aliveUrl.equalsIgnoreCase(uri)) {
      /* set ssoContext */
      ssoResponse.setBody("OK");
      ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);
      return true;
    }
    return false;
  }

  /* check monitor */
  private boolean checkMonitor(SSORequestCtx ssoRequest,
                               SSOResponseCtx ssoResponse) {
    String uri = ssoRequest.getRequestURI();
    SSOSessionManager sessionMgr = null;
    String body = null;
    // With session type "was", in any case, the monitor and forced-logout URLs are never handled
    // and fall through to the privilege check.
    if (SSOConf.m_sessionType.equalsIgnoreCase("was")) {
      return false;
    }
    if (XACML10Conf.monitorUrl != null &&
        XACML10Conf.monitorUrl.equalsIgnoreCase(uri)) {
      if (this.Loger.isDebugEnabled()) {
        this.Loger.debug("uri : " + uri + ", monitorurl : " +
                         XACML10Conf.monitorUrl);
      }
      try {
        sessionMgr = SSOSessionFactory.getSessionManager();
        // If the session manager or its monitor info cannot be had, false is returned even for the
        // monitor URL, so the request continues to the logout and privilege checks.
        if (sessionMgr == null) {
          return false;
        }
      } catch (Exception e) {
        return false;
      }

      try {
        body = sessionMgr.getMonitorInfo();
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      try {
        // Blank monitor info and encryption failures both send an empty body, yet the URL still
        // counts as handled.
        if (body != null && !body.trim().equalsIgnoreCase("")) {
          body = SSOCrypto.doEncrypt(body, "");
        }
        else {
          body = "";
        }
      } catch (Exception ee) {
        ee.printStackTrace();
        body = "";
      }
      ssoResponse.setBody(body);
      ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);
      return true;
    }
    else {
      return false;
    }
  }

  /* check proxy logout */
  private boolean checkLogout(SSORequestCtx ssoRequest,
                              SSOResponseCtx ssoResponse) {
    String uri = ssoRequest.getRequestURI();
    SSOSessionManager sessionMgr = null;
    if (SSOConf.m_sessionType.equalsIgnoreCase("was")) {
      return false;
    }
    if (XACML10Conf.forceLogoutUrl != null &&
        XACML10Conf.forceLogoutUrl.equalsIgnoreCase(uri)) {

      // The data parameter arrives encrypted. Once decrypted it is split on "$" and only the first
      // token is used, so "u42$x" passes uid "u42" to removeSessionByUID.
      String param = ssoRequest.getParameter("data");
      if (param != null && !param.equals("")) {
        try {
          param = SSOCrypto.doDecrypt(param, "");
        } catch (Exception e) {
          // An undecryptable parameter is answered with "NOK" and counts as handled.
          ssoResponse.setBody("NOK");
          ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);
          return true;
        }
        String[] values = KAStringTokenizer.getTokens(param, "$");
        String uid = values[0];
        // A missing parameter, a blank uid or an unavailable session manager returns false, which
        // sends the request on to the privilege check.
        if (uid != null && !uid.trim().equals("")) {
          try {
            sessionMgr = SSOSessionFactory.getSessionManager();
            if (sessionMgr == null) {
              return false;
            }
          } catch (Exception e) {
            return false;
          }
          sessionMgr.removeSessionByUID(uid);
          ssoResponse.setBody("OK");
          ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);
          return true;
        }
        else {
          return false;
        }
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

}
