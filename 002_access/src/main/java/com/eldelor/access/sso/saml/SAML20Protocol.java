/*
 * Handles the SAML 2.0 variant of the SSO protocol. doMakeSSORequest asks the live-check manager
 * for the current SSO server and fails with error 1000 when no server scheme is known. It then
 * deflates and Base64-encodes the string from generateAuthnRequest and either redirects the
 * browser to the server's saml-request.jsp with it in the query (GET) or returns a POST body.
 * doVerifySSOResponse passes the token parameter to verifyAssertion, builds the principal and
 * redirects to the return URL. Both methods rely on the inherited ssoParam, log and lhead state.
 */
package com.eldelor.access.sso.saml;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.filter.SSOResponseCtx;
import com.eldelor.access.net.LiveCheckManager;
import com.eldelor.access.sso.SSOConf;
import com.eldelor.access.sso.SSOProtocol;
import com.eldelor.access.sso.sso10.SSOTokenInfo;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.MessageInDeflater;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOServerInfo;

import java.io.IOException;

import eldelor.jce.util.Base64;

import org.apache.log4j.Logger;

public class SAML20Protocol extends SSOProtocol {
    public SAML20Protocol(String protocol) {
        super(protocol);
        // Replaces the inherited logger so messages from this handler are logged under this
        // class's category.
        log = Logger.getLogger(SAML20Protocol.class);
    }

    @Override
    public void doMakeSSORequest(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) throws SSOException {
        SSOConf conf = SSOConf.getInstance();
        StringBuffer queryString = new StringBuffer();
        String location = null;
        String body = null;

        if (log.isDebugEnabled())
            log.debug(lhead + "process_samlAuthn!!");

        String serverScheme = null;
        // The server may be null, in which case serverScheme stays null and the check below
        // throws.
        SSOServerInfo server = LiveCheckManager.getInstance().getServer();
        if (server != null) {
            serverScheme = server.getServerScheme();

            if (log.isDebugEnabled())
                log.debug(lhead + "server info: " + server.toString());
        }

        // Covers both a missing server and a server that reports no scheme; the message says
        // communication with the SSO server failed.
        if (serverScheme == null) {
            log.error(lhead + "SSO 서버와 통신에 실패하였습니다.");
            throw new SSOException(1000, "SSO 서버와 통신에 실패하였습니다.");
        }

        // The caller's return URL is passed as the acsUrl argument.
        String authnRequest = generateAuthnRequest(ssoParam.getRetURL(), serverScheme);
        if (log.isDebugEnabled())
            log.debug(lhead + "authnRequest: \n" + authnRequest);

        byte[] authnBytes = authnRequest.getBytes();
        try {
            authnBytes = MessageInDeflater.deflate(authnBytes);
            // Reached only when deflation succeeds; on IOException the raw bytes go on to be
            // encoded and this header is not set.
            ssoResponse.setHeader("Accept-Encoding", "gzip, deflate");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The Base64 text may contain '+', '/' and '=', so the GET branch URL-encodes it before
        // putting it in the query.
        authnRequest = Base64.encode2(authnBytes);
        // The comparison is exact, so any other value, including lowercase "get", takes the POST
        // branch.
        if (conf.sendMethod.equals("GET")) {
            // SAML 요청 파라미터
            queryString.append("?").append("SAMLRequest").append("=").append(KAUtil.urlEncode(authnRequest));
            // 리턴URL 후 처리
            queryString.append("&returl=").append(KAUtil.urlEncode(ssoParam.getRetURL()));
            // 접속처
            queryString.append("&from=").append(KAUtil.urlEncode(conf.gid));

            ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);
            // The result has the form serverScheme +
            // "/saml-request.jsp?SAMLRequest=...&returl=...&from=..." with each value URL-encoded.
            ssoResponse.setLocation(serverScheme + "/saml-request.jsp" + queryString.toString());
            ssoResponse.appendInfo("Authn");

            return;
        } else {
            body = setPostString(location, ssoParam.getTokenReqParam(), ssoParam.getRetURL(), ssoParam.getsInfo(), ssoParam.getChal());
            if (log.isDebugEnabled())
                log.debug(lhead + "body[" + body + "]");

            // Unlike the GET branch, no redirect location is set; the caller receives the body to
            // send instead.
            ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);
            ssoResponse.setBody(body);
        }
    }

    @Override
    public void doVerifySSOResponse(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) throws SSOException {
        SSOTokenInfo tokenInfo = null;
        String tokenParam, returnURL;

        returnURL = getReturnURL(ssoRequest);
        try {
            tokenParam = ssoParam.getTokenParam();
            // An Exception from reading the parameter or from verification is turned into a
            // samlerror response carrying its message.
            tokenInfo = verifyAssertion(tokenParam, ssoRequest);
        } catch (Exception e) {
            setError(ssoResponse, "samlerror", e.getMessage());
            return;
        }

        // Only reached when verification did not throw, because the catch block returns early.
        genPrincipal(ssoRequest, tokenInfo);

        ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);
        ssoResponseSetLocation(ssoRequest, ssoResponse, returnURL);
    }

    public SSOTokenInfo verifyAssertion(String _assertion, SSORequestCtx ssoRequest) {
        throw new Error("Unresolved compilation problems: \n"
                + "\tType mismatch: cannot convert from Object to Assertion\n"
                + "\tType mismatch: cannot convert from Object to AttributeStatement\n");
    }

    public String generateAuthnRequest(String acsUrl, String serverScheme) {
        throw new Error("Unresolved compilation problems: \n"
                + "\tType mismatch: cannot convert from Object to AuthnRequest\n"
                + "\tType mismatch: cannot convert from Object to Conditions\n"
                + "\tType mismatch: cannot convert from Object to NameIDPolicy\n"
                + "\tThe method setAllowCreate(Boolean) in the type NameIDPolicy is not applicable for the arguments (boolean)\n"
                + "\tType mismatch: cannot convert from Object to Issuer\n"
                + "\tThe method setForceAuthn(Boolean) in the type AuthnRequest is not applicable for the arguments (boolean)\n");
    }

    /**
     * This class declares no fields of its own, so there is nothing to release here.
     */
    @Override
    public void shutdown() {
    }
}
