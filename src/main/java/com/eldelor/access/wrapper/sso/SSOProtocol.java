/*
 * Drives the SSO filter's decision for each request: doService runs a series of checks and sets a
 * result code on the SSOResponseCtx (bypass, redirect, redirect with cookie, or send a body) for
 * the caller to act on. The checks run in this order: the filter switch, ignored domains, bypass
 * URIs, file extensions, an available SSO server, a returned token, an existing session principal,
 * then the ACL match that decides whether to start authentication. Subclasses supply request
 * building, token verification, session verification and shutdown. Any exception during the checks
 * results in a bypass. ssoParam, hashCode and lhead are instance fields rewritten on every
 * doService call.
 */
package com.eldelor.access.wrapper.sso;

import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.wrapper.filter.SSORequestCtx;
import com.eldelor.access.wrapper.filter.SSOResponseCtx;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.acl.ACLMatchResult;
import com.eldelor.access.wrapper.sso.conf.SSOConfManager;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;
import com.eldelor.access.wrapper.sso.sso10.SSO10Principal;
import com.eldelor.access.wrapper.sso.sso10.SSOTokenInfo;
import com.eldelor.access.wrapper.util.HTMLUtil;
import com.eldelor.access.util.SSOServerInfo;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public abstract class SSOProtocol {
	public Logger log = null;

    //final
    public final static String SSOPRINCIPAL = "SSOPRINCIPAL";
    /**
     * Session attribute holding the map built by keepReqParam; ELDELOR_REQ_METHOD is a key inside
     * that map for the HTTP method.
     */
    public static final String ELDELOR_REQ_PARAM = "ELDELOR_REQ_PARAM";
    public static final String ELDELOR_REQ_METHOD = "ELDELOR_REQ_METHOD";

    //name
    public String lhead = null;
    public String clazz = null;
    /**
     * String form of the session id's hashCode; used in the log prefix, for example "[Clazz.12345]
     * ", and passed to the ACL match.
     */
    public String hashCode = null;

    //member
    public SSOParam ssoParam = null;

    public SSOProtocol(String clazz) {
        this.clazz = clazz;
    }

    /**
     * Each early return ends the decision. A token parameter hands off to doVerifySSOResponse; an
     * ACL result of URL_MATCH_REQ_AUTHN builds an SSO request and either redirects to it or sends
     * a form body; every other path bypasses.
     */
    public void doService(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) {
        //local var
        ACLMatchResult matchResult = null;
        HttpSession session = null;
        SSO10Principal principal = null;

        ssoParam = new SSOParam(ssoRequest);
        hashCode = String.valueOf(ssoRequest.getSession().getId().hashCode());
        lhead = "[" + clazz + "." + hashCode + "] ";

        SSOConf conf = SSOConf.getInstance();

        if (log.isDebugEnabled())
            log.debug(lhead + "req_uri: " + ssoParam.getReqUri());

        try {
            SSOConfManager confMgr = SSOConfManager.getInstance();

            if ( ! conf.isFilterUsing ) {
                ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
                return;
            }
            ssoResponse.appendInfo("SSO10");
            ssoResponse.appendInfo(ssoParam.getClientIP());
            ssoResponse.appendInfo(ssoParam.getReqUri());

            if (isDomainIgnored(ssoRequest)) {  // check hashIgnoreDomain
                return;
            }

            if (ssoParam.isByPassUri()) {
                ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
                return;
            }
            // A URI containing a dot is bypassed unless it ends with a configured extension; URIs
            // with no dot, such as "/app/main", go on. With filteringExts {"jsp"}, "/a/logo.png"
            // bypasses and "/a/page.jsp" continues.
            if (!isAvailableExt(ssoParam.getReqUri()) && ssoParam.getReqUri().indexOf(".") != -1) {
                ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
                return;
            }

            // With no SSO server available, requests pass through with a bypass code and an error
            // log entry.
            SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
            if (serverInfo == null) {
                ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
                log.error(lhead + SSOConstant.SERVER_DOWN);
                return;
            }

            // A returned token goes to the subclass for verification, and the session and ACL
            // checks are skipped.
            if (ssoParam.getTokenParam() != null) {
                doVerifySSOResponse(ssoRequest, ssoResponse);
                return;
            }

            //get SSOPRINCIPAL from session
            session = ssoRequest.getSession();
            try {
                // If the attribute holds another type, the ClassCastException below is swallowed
                // and the request goes on to the ACL match without an authentication method being
                // set.
                principal = (SSO10Principal) session.getAttribute(SSOPRINCIPAL);

                if ( principal == null ) {  // no SSOPRINCIPAL
                    ssoRequest.setAuthnMehtod("anonymous");
                } else {
                    // VERIFY SSO SESSION
                    try {

                        // response cache control
                        if ( conf.expireHttpCache ) {
                            // Sent only when a principal exists and expireHttpCache is set, so
                            // pages served to an authenticated session are not cached.
                            ssoResponse.setHeader("Pragma", "no-cache");
                            ssoResponse.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
                            ssoResponse.addDateHeader("Expires", 0);
                        }

                        // verify
                        verifySSOSession(ssoParam.getClientIP(), principal, session);

                        ssoRequest.setAuthnMehtod(principal.getAttribute(SSO10Conf.AMKey));

                    } catch (SSOException ex1) {
                        // session error
                        this.setError(ssoResponse, String.valueOf(ex1.getErrorCode()), ex1.getErrorMessage());
                        return;
                    }
                }
            } catch (ClassCastException cce) {
                // session error
            }

            // client check
            matchResult = confMgr.match(ssoRequest, hashCode);

            // Only URL_MATCH_REQ_AUTHN leads to an SSO request; any other ACL result bypasses.
            if ( matchResult.getResultCode() == ACLMatchResult.URL_MATCH_REQ_AUTHN ) { // redirect to AM
                ssoParam.setAuthenMethod(matchResult.getReqAuthnMethod());

                // Stores the current request parameters in the session before the response is
                // sent.
                if ( conf.isReqParamKeepingInSession )
                    keepReqParam(ssoRequest);

                ssoResponse.setHeader("Pragma", "no-cache");
                ssoResponse.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
                ssoResponse.addDateHeader("Expires", 0);

                SSOMessageSpec messageSpec = doMakeSSORequest(ssoRequest, ssoResponse);

                if (conf.sendMethod.equals("GET")) {
                    ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);
                    ssoResponse.setLocation(messageSpec.getTargetUrl() + "?" + messageSpec.getRequestParameterString());
                } else { // post
                    String body = HTMLUtil.formTemplate(messageSpec.getTargetUrl(), messageSpec.getRequestSpecification()).toString();

                    if (log.isDebugEnabled()) {
                        log.debug(lhead + "body[" + body + "]");
                    }
                    ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);
                    ssoResponse.setBody(body);
                }
            } else { // return
                ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
                return;
            }

        } catch (SSOException ex) {
            log.error(lhead + "Exception SSOProtocol!!", ex);
            ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
            return;
        } catch (Exception ex) {
            log.error(lhead + "Exception SSOProtocol!!", ex);
            ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
            return;
        }
    }

    /**
     * Only the first value of each parameter is kept, since getParameter returns the first of
     * repeated values. The method goes into the same map, so a request parameter named
     * ELDELOR_REQ_METHOD is overwritten. A failing setAttribute is logged and ignored.
     */
    public void keepReqParam(SSORequestCtx ssoRequest) {
        HttpSession session = ssoRequest.getSession();
        HttpServletRequest request = ssoRequest.getServletRequest();

        HashMap keepParam = new HashMap();
        for (Enumeration en = request.getParameterNames(); en.hasMoreElements();) {
            String key = (String) en.nextElement();
            keepParam.put(key, request.getParameter(key));
        }

        keepParam.put(ELDELOR_REQ_METHOD, request.getMethod());
        if (log.isDebugEnabled())
            log.debug(lhead + "ELDELOR_REQ_PARAM: " + keepParam.toString());

        try {
            session.setAttribute(ELDELOR_REQ_PARAM, keepParam);
        } catch (Exception ex) {
            log.warn(lhead + "failed to keep request param, " + ex.getMessage());
        }
    }

    public abstract void shutdown();

    public abstract SSOMessageSpec doMakeSSORequest(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) throws SSOException;

    public abstract void doVerifySSOResponse(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) throws SSOException;


    protected boolean verifySSOSession(String clientIP, SSO10Principal principal, HttpSession session) throws SSOException {
        // accepts every session; subclasses override to verify it

        return true;
    }

    /**
     * Checks hashIgnoreDomain with containValue for three pairs in turn: ("*", port), (host, "*"),
     * then (host, port); the first match returns true, and a null table returns false.
     */
    protected boolean isDomainIgnored(SSORequestCtx request) {
        String serverName = request.getServerName();
        String serverPort = "" +request.getServerPort();

        SSO10Conf sso10Conf = SSO10Conf.getInstance();

        if (sso10Conf.hashIgnoreDomain == null) {
            return false;
        }

        if (sso10Conf.hashIgnoreDomain.containValue("*", serverPort)) {
            return true;
        } else if (sso10Conf.hashIgnoreDomain.containValue(serverName, "*")) {
            return true;
        } else if (sso10Conf.hashIgnoreDomain.containValue(serverName, serverPort)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Redirects to errorUrl with errorCode and a URL-encoded errorMsg, joined with "?" or "&"
     * depending on whether errorUrl already has a query. "/err.jsp" with code 5 gives
     * "/err.jsp?errorCode=5&errorMsg=...", and "/err.jsp?x=1" gives
     * "/err.jsp?x=1&errorCode=5&errorMsg=...".
     */
    protected void setError(SSOResponseCtx response, String code, String msg) {
        response.setResultCode(SSOResponseCtx.REDIRECT_RC);

        String errorUrl = SSO10Conf.getInstance().errorUrl;
        log.error(lhead + msg);

        String errCont = "";

        if (errorUrl.indexOf("?") == -1) errCont += "?";
        else errCont += "&";

        errCont += "errorCode=" + code + "&errorMsg=" + KAUtil.urlEncode(msg);
        response.setLocation(errorUrl + errCont);
    }

    /**
     * A plain suffix test with no dot added, so the entry "jsp" also matches "/page.xjsp". A null
     * list matches nothing, so every URI containing a dot is then bypassed.
     */
    protected boolean isAvailableExt(String uri) {
        SSOConf conf = SSOConf.getInstance();

        if (conf.filteringExts == null) return false;

        for (int i = 0; i < conf.filteringExts.length; i++) {
            if (uri.endsWith(conf.filteringExts[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores a principal built from the verified token under SSOPRINCIPAL, where later doService
     * calls find it for session verification, and stores its UID under sso_uid; returns the
     * session id.
     */
    protected String genPrincipal(SSORequestCtx ssoRequest, SSOTokenInfo tokenInfo) throws SSOException {
        SSO10Principal principal = new SSO10Principal(tokenInfo);
        HttpSession session = ssoRequest.getSession();
        session.setAttribute(SSOPRINCIPAL, principal);
        session.setAttribute("sso_uid", principal.getAttribute(SSO10Conf.UIDKey));
        log.info(lhead + "verify Token Ok..(" + tokenInfo.getTokens(SSO10Conf.CPKey) + ", " + tokenInfo.getTokens(SSO10Conf.UIDKey) + ", " + tokenInfo.getTokens(SSO10Conf.AMKey) + ")");
        return session.getId();
    }
}
