/*
 * Lets servlet code run SSO agent steps directly against the HTTP request, response and session.
 * On the way out it builds the encrypted login query sent to the SSO server. It issues tokens by
 * redirect, by auto-submitting HTML form or as a plain URL. On the way back it decrypts, parses
 * and checks returned tokens, and it logs users out through cookies, the session or a server call.
 * Methods share state through the session: the issue methods store the principal under
 * "SSOPRINCIPAL", which the lookup and logout methods read or remove. A challenge stored by
 * genPMISSOReqParam must be in the same session before verifySSOToken with a session can accept
 * the token. Live SSO server availability comes from LiveCheckManager, and issue timestamps can
 * follow a server clock held in two static fields.
 */
package com.eldelor.access.wrapper.api;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.KAHttpConnection;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.wrapper.filter.SSORequestCtx;
import com.eldelor.access.wrapper.filter.SSOResponseCtx;
import com.eldelor.access.wrapper.km.SessionKey;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.SSOConstant;
import com.eldelor.access.wrapper.sso.SSOParam;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;
import com.eldelor.access.wrapper.sso.sso10.SSO10Principal;
import com.eldelor.access.wrapper.sso.sso10.SSO10Protocol;
import com.eldelor.access.wrapper.sso.sso10.SSOQueryInfo;
import com.eldelor.access.wrapper.sso.sso10.SSOTokenInfo;
import com.eldelor.access.wrapper.sso.sso10.SSOTokenMgr;
import com.eldelor.access.util.KACipherUtil;
import com.eldelor.access.util.ParameterValidator;
import com.eldelor.access.util.SSOServerInfo;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import eldelor.jce.util.Base64;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 이 클래스는 SSO Agent의 일부 기능을 Wrapper Servlet과 Interceptor를 사용하지 않고 바로 사용할 수 있도록
 * 만든 Class로, 사용자는 Wrapper Servlet을 등록하고 사용해야 하는 환경에서만 사용해야 한다.
 * 
 * Javadoc의 사용자 가이드 항목을 필히 숙지하기 바란다.
 * </pre>
 */
public class SSOService {

    /** Logger */
    private static final Logger log = Logger.getLogger(SSOService.class);

    /**
     * Server clock value, in milliseconds, that genIssueQueryData uses as the base for the issue
     * timestamp when conf.isGetServerTime is set. It is static, so every SSOService instance in
     * the JVM reads the same value.
     */
    private static long serverTime = 0L;

    /**
     * Local System.currentTimeMillis() value recorded when serverTime was taken. genIssueQueryData
     * subtracts it from the current local time to find how long ago the server clock was read, so
     * it should be set together with serverTime.
     */
    private static long recievedTime = 0L;

    /**
     * Set server time used as the token issue time base
     * 
     * @param time
     *            time in milliseconds
     */
    public static void setServerTime(long time) {
        // Takes effect for the next issue query built by any instance, because the field is
        // static.
        serverTime = time;
    }

    /**
     * Records the local time paired with serverTime; the two only give a correct stamp when they
     * come from the same moment.
     */
    public static void setRecievedTime(long time) {
        recievedTime = time;
    }

    /** Log Head */
    private String lhead = "[SSOService] ";

    /**
     * get instance
     * 
     * @return instance
     */
    public static SSOService getInstance() {
        // Each call builds a new object, so the lhead prefix is per instance while serverTime and
        // recievedTime stay shared.
        return new SSOService();
    }

    /**
     * Returns EldeLorAccess version
     * 
     * @return EldeLor Access Version Info.
     */
    public String getVersion() {
        // Fixed build description string; nothing reads configuration here.
        return "20190410, EldeLorAccess For Wrapper filter web.xml multi conf path";
    }

    /**
     * Getting SSOPrincipal Data.
     * 
     * @param request
     * 			HttpServletRequest
     * @return SSORspData
     */
    public SSORspData ssoGetLoginData(HttpServletRequest request) {
        // Each public entry point packs its arguments into a map keyed by parameter name and hands
        // it to ParameterValidator. A non-null result is taken as a rejection message, which is
        // logged, and the method then returns null rather than a response object.
        HashMap reqParm = new HashMap();
        reqParm.put("request", request);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[ssoGetLoginData] " + invalidReq);
            return null;
        }
        SSORspData rspData = new SSORspData();
        SSORequestCtx requestCxt = new SSORequestCtx();
        requestCxt.setServletRequest(request);
        // The principal is read from the session attribute "SSOPRINCIPAL", which ssoReqIssueToken
        // and ssoReqIssueTokenToString set in this class.
        HttpSession session = requestCxt.getSession();
        SSO10Principal principal = (SSO10Principal) session
                .getAttribute("SSOPRINCIPAL");
        // A stored principal gives SSO_OK carrying that principal. Without one the result is
        // SSO_NOK with SSO_FAIL, so after validation this method never returns null.
        if (principal != null) {
            rspData.setPrincipal(principal);
            rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
            return rspData;
        }
        rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SSO_FAIL);
        return rspData;
    }

    /**
     * Generating PMISSO QueryParameter.
     * 
     * @param request
     * 			HttpServletRequest
     * @param response
     * 			HttpServletResponse
     * @param authnMethod
     * 			Authentication method
     * @return pmi_sso URL, pmi_sso query parameter
     * @throws SSOException
     */
    public String[] genPMISSOReqParam(HttpServletRequest request,
            HttpServletResponse response, String authnMethod)
            throws SSOException {
        // Passes a null retUrlParam, so the return URL becomes the full request URL plus its query
        // string.
        return genPMISSOReqParam(request, response, authnMethod, null);
    }

    /**
     * Generating PMISSO QueryParameter.
     * 
     * @param request   
     * 			HttpServletRequest
     * @param response
     * 			HttpServletResponse
     * @param authnMethod
     * 			Authentication method
     * @param retUrlParam
     * 			If you want to send the desired href to return the modification, hostname, port, means url sets the post-type request
     * @return pmi_sso URL, pmi_sso query parameter
     * @throws SSOException
     */

    public String[] genPMISSOReqParam(HttpServletRequest request,
            HttpServletResponse response, String authnMethod, String retUrlParam)
            throws SSOException {
        HashMap reqParm = new HashMap();
        reqParm.put("request", request);
        reqParm.put("response", response);
        reqParm.put("authnMethod", authnMethod);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[genPMISSOReqParam] " + invalidReq);
            return null;
        }
        // Replaces this instance's log prefix with one carrying the session hash code. The
        // no-argument getSession also creates a session when the request has none.
        lhead = "[SSOService." + request.getSession().hashCode() + "] ";
        SSOQueryInfo queryInfo = null;
        String pmi_sso_query = null;
        String enc_pmi_sso_query = null;

        StringBuffer query = new StringBuffer();
        String querystring = null;
        String retURL = null;
        String sInfo = null;
        boolean isLogDebug = log.isDebugEnabled();

        // A null scheme means LiveCheckManager reports no reachable SSO server. The method then
        // throws CODE_SERVER_DOWN instead of returning null as it does for invalid input.
        if (this.getServerScheme() == null) {
            if (isLogDebug)
                log.debug(lhead + SSOConstant.SERVER_DOWN);
            throw new SSOException(SSOConstant.CODE_SERVER_DOWN,
                    SSOConstant.SERVER_DOWN);
        }

        querystring = request.getQueryString();

        if (isLogDebug)
            log.debug(lhead + "querystring : " + querystring);

        if (KAUtil.isEmptyStr(retUrlParam)) {
            retURL = request.getRequestURL().toString();
        } else {
            retURL = request.getScheme() 
            		+ "://" + request.getServerName() 
            		+ ":" + request.getServerPort() + retUrlParam;
        }

        if (!KAUtil.isEmptyStr(querystring))
            retURL += "?" + querystring;

        if (isLogDebug)
            log.debug(lhead + "retURL : " + retURL);

        SSO10Conf sso10Conf = SSO10Conf.getInstance();
        // Agent IP, authentication method and return URL go into the query info. Its string form
        // is then encrypted with the session key's cipher, the same cipher verifySSOToken later
        // uses to decrypt tokens.
        queryInfo = new SSOQueryInfo(
                sso10Conf.agentIP, authnMethod, retURL);
        pmi_sso_query = queryInfo.getQueryString();

        if (isLogDebug)
            log.debug(lhead + "pmi-sso-query : " + pmi_sso_query);

        SSOConf conf = SSOConf.getInstance();
        SessionKey sessionKey = SessionKey.getInstance();

        // The session key's public-key-encrypted form travels alongside the encrypted query as the
        // sinfo parameter.
        sInfo = sessionKey.getPublicKeyEncrypt();

        enc_pmi_sso_query = sessionKey.getKeyInfo().getCipherUtil()
                .doEncryptEncode(pmi_sso_query);

        if (isLogDebug)
            log.debug(lhead + "enc-pmi-sso-query : " + enc_pmi_sso_query);
        // Every value is URL-encoded on its own. The resulting string has no leading "?", so the
        // caller joins it to the URL returned in the first array slot.
        query.append("from=" + KAUtil.urlEncode(conf.gid));

        // serviceType 1 selects parameter pmi-sso, and any other value selects pmi-sso2. The same
        // test is repeated at the return so the parameter name and the target URL always match.
        if (sso10Conf.serviceType == 1) {
            query.append("&pmi-sso=" + KAUtil.urlEncode(enc_pmi_sso_query));
        } else {
            query.append("&pmi-sso2=" + KAUtil.urlEncode(enc_pmi_sso_query));
        }
        query.append("&returl=" + KAUtil.urlEncode(retURL));
        query.append("&sinfo=" + KAUtil.urlEncode(sInfo));

        // if challenge check enabled
        if (sso10Conf.isChallengeUsed) {
            // The challenge is put into the session before it is sent. verifySSOToken with that
            // session later compares the token's "challenge" value against it, so verification
            // must run in the same session.
            String chal = makeChallengeNo(sso10Conf.challengeLength);
            request.getSession().setAttribute(sso10Conf.CHALLENGENO, chal);
            query.append("&challenge=" + KAUtil.urlEncode(chal));
        }
        // Returns two elements: the SSO server URL first, then the query string built above.
        if (sso10Conf.serviceType == 1) {
            return new String[] { conf.pmiSso, query.toString() };
        } else {
            return new String[] { conf.pmiSso2, query.toString() };
        }
    }

    /**
     * Checking requested Token for LOGIN
     * 
     * @param clientIP
     * 			client IP 
     * @param enc_pmi_sso_token
     * 			Encrypted Token 
     * @return SSORspData
     * @throws SSOException
     */
    public SSORspData verifyCookieValue(String clientIP, String enc_pmi_sso_token)
            throws SSOException {
        // Wraps verifySSOCookie and turns any SSOException from decryption, parsing or token
        // checks into an SSO_NOK response after logging it.
        HashMap reqParm = new HashMap();
        reqParm.put("clientIP", clientIP);
        reqParm.put("enc_pmi_sso_token", enc_pmi_sso_token);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[verifyCookieValue] " + invalidReq);
            return null;
        }
        SSORspData rspData = new SSORspData();
        try {
            SSOTokenInfo tokenInfo = this.verifySSOCookie(clientIP,
                    enc_pmi_sso_token);
            // The principal is built from the verified token and returned to the caller; unlike
            // the issue methods, this method does not store it in the session.
            rspData.setPrincipal(new SSO10Principal(tokenInfo));
            rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
        } catch (SSOException ex) {
            log.error(lhead + ex.getErrorMessage(), ex);
            rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SSO_FAIL);
        }
        return rspData;
    }

    /**
     * Checking requested Token for Login.
     * 
     * @param clientIP
     * 			client IP 
     * @param enc_pmi_sso_token
     * 			Encrypted Token 
     * @return SSOTokenInfo
     * @throws SSOException
     */
    protected SSOTokenInfo verifySSOCookie(String clientIP,
            String enc_pmi_sso_token) throws SSOException {
        HashMap reqParm = new HashMap();
        reqParm.put("clientIP", clientIP);
        reqParm.put("enc_pmi_sso_token", enc_pmi_sso_token);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[verifySSOCookie] " + invalidReq);
            return null;
        }
        String pmi_sso_token = null;
        SSOTokenInfo tokenInfo = new SSOTokenInfo();
        KACipherUtil cipherUtil = null;
        int ret = 0;

        SSOConf conf = SSOConf.getInstance();

        // Cookie tokens are decrypted with SEED using the configured cookie key and IV, not with
        // the session key that verifySSOToken uses. The input is URL-decoded and Base64-decoded
        // before decryption.
        cipherUtil = new KACipherUtil("SEED", conf.enc_cookie_key,
                conf.enc_iv);

        byte[] enc_data = KACipherUtil.doDecodeBase64(KAUtil
                .urlDecode(enc_pmi_sso_token));

        try {
            // The decrypted bytes become text with the platform default charset. Any decryption
            // exception is logged and becomes CODE_SSO_TOKEN_DEC_FAIL.
            pmi_sso_token = new String(cipherUtil.doDecrypt(enc_data));

        } catch (Exception e) {
            log.error(lhead + SSOConstant.SSO_TOKEN_DEC_FAIL, e);
            throw new SSOException(SSOConstant.CODE_SSO_TOKEN_DEC_FAIL,
                    SSOConstant.SSO_TOKEN_DEC_FAIL);

        }
        // Any parse failure becomes CODE_INVALID_SSO_TOKEN, and the underlying exception is not
        // attached.
        try {
            tokenInfo = new SSOTokenInfo();
            tokenInfo.parseToken(pmi_sso_token);
        } catch (Exception e) {
            throw new SSOException(SSOConstant.CODE_INVALID_SSO_TOKEN,
                    SSOConstant.INVALID_SSO_TOKEN);
        }

        // The token manager compares the token with the client IP and checks its age. A result of
        // 0 passes, 1 is reported as a different client address and 2 as an expired token.
        ret = new SSOTokenMgr().verifyauthenToken(clientIP, tokenInfo);

        if (ret != 0) {
            if (ret == 1)
                throw new SSOException(SSOConstant.CODE_DIFF_CLIENT_ADDR,
                        SSOConstant.DIFF_CLIENT_ADDR);
            else if (ret == 2)
                throw new SSOException(SSOConstant.CODE_EXPIRED_SSO_TOKEN,
                        SSOConstant.EXPIRED_SSO_TOKEN);
        }
        // Logs the token's client IP, user ID and authentication method at info level once the
        // checks pass.
        log.info(lhead + "verify Token Ok..("
                + tokenInfo.getTokens(SSO10Conf.CPKey) + ", "
                + tokenInfo.getTokens(SSO10Conf.UIDKey) + ", "
                + tokenInfo.getTokens(SSO10Conf.AMKey) + ")");
        return tokenInfo;
    }

    /**
     * Checking requested Token for Login.
     * 
     * @param request
     * 			HttpServletRequest
     * @param response
     * 			HttpServletResponse
     * @return SSORspData
     * @throws SSOException
     */
    public SSORspData doVerify(HttpServletRequest request,
            HttpServletResponse response) throws SSOException {
        // Wraps the servlet objects in SSO contexts and runs the SSO10 protocol's response
        // verification. Any SSOException it throws propagates to the caller.
        SSORequestCtx ssoRequest = new SSORequestCtx();
        ssoRequest.setServletRequest(request);

        SSOResponseCtx ssoResponse = new SSOResponseCtx();
        ssoResponse.setServletResponse(response);
        SSO10Protocol protocol = new SSO10Protocol("sso10");

        // ssoParam is built from the same request context and must be set before
        // doVerifySSOResponse runs.
        protocol.ssoParam = new SSOParam(ssoRequest);
        protocol.doVerifySSOResponse(ssoRequest, ssoResponse);

        // The outcome is decided only by whether the session holds "SSOPRINCIPAL" after the
        // protocol step. A principal stored by an earlier login in this session therefore also
        // gives SSO_OK.
        HttpSession session = request.getSession();
        SSO10Principal principal = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");
        SSORspData rspData = new SSORspData();
        if (principal != null) {
            rspData.setPrincipal(principal);
            rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
        } else
            rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SSO_FAIL);

        return rspData;

    }

    /**
     * Checking requested Token for Login.
     * 
     * @param clientIP
     * 			client IP 
     * @param enc_pmi_sso_token
     * 			Encrypted Token 
     * @param session
     * 			HttpSession 
     * @return SSOTokenInfo
     * @throws SSOException
     */
    public SSOTokenInfo verifySSOToken(String clientIP,
            String enc_pmi_sso_token, HttpSession session) throws SSOException {
        HashMap reqParm = new HashMap();
        reqParm.put("clientIP", clientIP);
        reqParm.put("enc_pmi_sso_token", enc_pmi_sso_token);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[verifySSOToken] " + invalidReq);
            return null;
        }
        String pmi_sso_token = null;
        SSOTokenInfo tokenInfo = null;
        int ret = 0;
        boolean logDebug = log.isDebugEnabled();

        // The token is decoded and decrypted with the session key's cipher in one call. A null
        // result means failure and is reported as CODE_SSO_TOKEN_DEC_FAIL.
        byte decToken[] = SessionKey.getInstance().getKeyInfo().getCipherUtil()
                .doDecodeDecrypt(enc_pmi_sso_token);

        if (decToken == null) {
            log.error(lhead + SSOConstant.SSO_TOKEN_DEC_FAIL);
            throw new SSOException(SSOConstant.CODE_SSO_TOKEN_DEC_FAIL,
                    SSOConstant.SSO_TOKEN_DEC_FAIL);
        }
        try {
            // Decodes with wasCharacterEncoding (the platform charset when it is not set). If that
            // encoding is rejected, the exception is dropped and pmi_sso_token stays null going
            // into parseToken.
            String charset = SSOConf.getInstance().wasCharacterEncoding;
            pmi_sso_token = charset == null ? new String(decToken) : new String(decToken, charset);
        } catch (Exception e) {
        }
        // A parse failure, including a null string left by the charset step above, is reported as
        // CODE_INVALID_SSO_TOKEN.
        try {
            tokenInfo = new SSOTokenInfo();
            tokenInfo.parseToken(pmi_sso_token);
        } catch (Exception e) {
            throw new SSOException(SSOConstant.CODE_INVALID_SSO_TOKEN,
                    SSOConstant.INVALID_SSO_TOKEN);
        }

        // Uses the same result codes as verifySSOCookie: 1 for a different client address and 2
        // for an expired token.
        ret = new SSOTokenMgr().verifyauthenToken(clientIP, tokenInfo);

        if (ret != 0) {
            if (ret == 1)
                throw new SSOException(SSOConstant.CODE_DIFF_CLIENT_ADDR,
                        SSOConstant.DIFF_CLIENT_ADDR);
            else if (ret == 2)
                throw new SSOException(SSOConstant.CODE_EXPIRED_SSO_TOKEN,
                        SSOConstant.EXPIRED_SSO_TOKEN);
        }

        SSO10Conf sso10Conf = SSO10Conf.getInstance();
        log.info(lhead + "verify Token Ok..("
                + tokenInfo.getTokens(SSO10Conf.CPKey) + ", "
                + tokenInfo.getTokens(SSO10Conf.UIDKey) + ", "
                + tokenInfo.getTokens(SSO10Conf.AMKey) + ")");
        // for challenge check enabled
        if (session != null) {
            // The challenge comparison runs only when a session is passed and challenges are
            // enabled. A missing session value or any mismatch, including a token without a
            // challenge, throws CODE_INVALID_CHALLENGE.
            if (sso10Conf.isChallengeUsed) {
                String chalStr = tokenInfo.getTokens("challenge");
                String sessionChal = null;
                sessionChal = (String) session
                        .getAttribute(sso10Conf.CHALLENGENO);
                if (logDebug)
                    log.debug(lhead + "in session: [" + sessionChal
                            + "], in token: [" + chalStr + "]");
                if (sessionChal == null || !sessionChal.equals(chalStr)) {
                    throw new SSOException(
                            SSOConstant.CODE_INVALID_CHALLENGE,
                            SSOConstant.INVALID_CHALLENGE);
                }
                // After a match the challenge is removed from the returned token info and from the
                // session. Because the session value is gone, a second verification in the same
                // session without a new genPMISSOReqParam call fails the challenge check.
                tokenInfo.removeToken("challenge");
                session.removeAttribute(sso10Conf.CHALLENGENO);
            }
        }
        return tokenInfo;
    }

    /**
     * Checking requested Token for Login.
     * 
     * @param clientIP
     * 			client IP 
     * @param enc_pmi_sso_token
     * 			Encrypted Token 
     * 
     * @return SSOTokenInfo
     * @throws SSOException
     */
    public SSOTokenInfo verifySSOToken(String clientIP, String enc_pmi_sso_token)
            throws SSOException {
        // Validates, then delegates with a null session, so this overload never compares
        // challenges even when they are enabled.
        HashMap reqParm = new HashMap();
        reqParm.put("clientIP", clientIP);
        reqParm.put("enc_pmi_sso_token", enc_pmi_sso_token);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[verifySSOToken] " + invalidReq);
            return null;
        }
        return verifySSOToken(clientIP, enc_pmi_sso_token, null);
    }

    /**
     * Logout to expire Token.
     * 
     * @param response
     * 			HttpServletResponse 
     * @param tokenName
     * 			Name of Token. (EldeLorAccess default SSO10_TOKEN)
     * @return SSORspData
     */
    public SSORspData ssoLogout(HttpServletResponse response, String tokenName) {
        // Expires the named cookie at path "/" with no domain attribute. Clearing a cookie that
        // was set for a shared domain takes ssoDomainLogout instead.
        HashMap reqParm = new HashMap();
        reqParm.put("response", response);
        reqParm.put("tokenName", tokenName);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[ssoLogout] " + invalidReq);
            return null;
        }
        if (log.isDebugEnabled())
            log.debug(lhead + "SSOLOGOUT : expire " + tokenName
                    + "'s Cookie");
        SSORspData rspData = new SSORspData();
        try {
            // expireCookie only builds the cookie, so it is added to the response here. Any
            // exception becomes SSO_NOK with the exception text.
            Cookie c = this.expireCookie(response, tokenName);
            response.addCookie(c);
            rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
        } catch (Exception ex) {
            rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
        }
        return rspData;
    }

    /**
     * Logout by removing the principal from the session.
     * 
     * @param request
     * 			HttpServletRequest 
     * @param response
     * 			HttpServletResponse
     * @return SSORspData
     */
    public SSORspData ssoLogout(HttpServletRequest request,
            HttpServletResponse response) {
        // Session-only logout: it removes the principal and touches no cookie or server.
        HashMap reqParm = new HashMap();
        reqParm.put("request", request);
        reqParm.put("response", response);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[ssoLogout] " + invalidReq);
            return null;
        }
        SSORspData rspData = new SSORspData();
        try {
            SSO10Principal principal = null;
            SSORequestCtx requestCxt = new SSORequestCtx();
            SSOResponseCtx responseCxt = new SSOResponseCtx();
            requestCxt.setServletRequest(request);
            responseCxt.setServletResponse(response);

            HttpSession session = requestCxt.getSession();
            principal = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");
            // No principal in the session gives SSO_NOK with CANNOT_FIND_TOKEN_INFO. A session
            // lookup exception is logged and reported as SSO_NOK.
            if (principal == null) {
                rspData.setCodeMessage(SSORspData.SSO_NOK,
                        SSOConstant.CANNOT_FIND_TOKEN_INFO);
                return rspData;
            } else {
                session.removeAttribute("SSOPRINCIPAL");
                rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
            }
        } catch (Exception ex) {
            rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
            log.error(lhead + ex.getMessage(), ex);
        }
        return rspData;
    }

    /**
     * Logout to expire domain Token.
     * 
     * @param response
     * 			HttpServletResponse 
     * @param tokenName
     * 			Name of Token. (EldeLorAccess default SSO10_TOKEN)
     * @return SSORspData
     */
    public SSORspData ssoDomainLogout(HttpServletResponse response,
            String tokenName) {
        // Clears a cookie scoped to the configured cookie domain. expireDomainCookie adds the
        // cookie to the response itself.
        HashMap reqParm = new HashMap();
        reqParm.put("response", response);
        reqParm.put("tokenName", tokenName);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[ssoDomainLogout] " + invalidReq);
            return null;
        }
        SSORspData rspData = new SSORspData();
        try {
            if (log.isDebugEnabled())
                log.debug(lhead + "SSOLOGOUT : expire " + tokenName
                        + "'s Cookie");
            expireDomainCookie(response, tokenName);
            rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
        } catch (Exception ex) {
            rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
            log.error(lhead + ex.getMessage(), ex);
        }
        return rspData;
    }

    /**
     * Logout from other Systems.
     * 
     * @param request
     * 			HttpServletRequest 
     * @param response
     * 			HttpServletResponse 
     * @param returl
     * 			If present returl parameter, and the home web page parameter,
     * 		     if you do not want to use the default call sp.
     * @return true if the logout server answered
     */
    public boolean ssoLogout(HttpServletRequest request,
            HttpServletResponse response, String returl) {
        // Server-side logout: builds the URL with getLogoutUrl, sends a POST and returns true only
        // when a non-null response body comes back. Any connection exception is logged and gives
        // false.
        HashMap reqParm = new HashMap();
        reqParm.put("request", request);
        reqParm.put("response", response);
        reqParm.put("returl", returl);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[ssoLogout] " + invalidReq);
            return false;
        }
        lhead = "[SSOService." + request.getSession().hashCode() + "] ";

        KAHttpConnection conn = new KAHttpConnection();
        String logoutURL = getLogoutUrl(returl);
        boolean result = false;
        // A null URL, from invalid returl or no live server, returns false without opening a
        // connection.
        if (logoutURL == null) {
            return result;
        }

        String res = null;
        try {
            conn.connect("POST", logoutURL);
            res = conn.recvHTTPData();
            if (log.isDebugEnabled())
                log.debug(lhead + "send to: " + logoutURL);

            if (res == null) {
                if (log.isDebugEnabled())
                    log.debug(lhead + "result is null");
            } else {
                result = true;
            }
        } catch (Exception ex) {
            log.error(lhead, ex);
        }
        return result;
    }

    /**
     * Builds the URL for logout.
     * 
     *  
     * @param returl
     * 			If present returl parameter, and the home web page parameter,
     * 		     if you do not want to use the default call sp.
     * @return		Logout URL
     */
    public String getLogoutUrl(String returl) {
        HashMap reqParm = new HashMap();
        reqParm.put("returl", returl);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[getLogoutUrl] " + invalidReq);
            return null;
        }
        StringBuffer sb = new StringBuffer();
        SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();

        if (serverInfo == null) {
            log.error(lhead + SSOConstant.SERVER_DOWN);
            return null;
        }

        if (SSO10Conf.getInstance().useSSL) {
            sb.append("https://");
        } else {
            sb.append("http://");
        }

        // The path of pmiSso is split on "/" and token 1 is used as the path segment before both
        // JSP names.
        String[] pathTokens = KAStringTokenizer.getTokens(SSOConf.getInstance().pmiSso
                + "/", "/");

        sb.append(serverInfo.getLiveCheckURL() + "/" + pathTokens[1]
                + "/pmi-logout-url.jsp");
        sb.append("?pmi-logout-url=" + "http://" + serverInfo.getLiveCheckURL()
                + "/" + pathTokens[1] + "/pmi-logout.jsp");
        sb.append("&returl=" + KAUtil.urlEncode(returl));
        return sb.toString();
    }

    /**
     * Request a new token.
     * 
     * @param request	HttpServletRequest
     * @param response	HttpServletResponse
     * @param authenMethod		Authentication Methods
     * @param uid		User ID
     * @param avps		Additional Attributes.
     * @param retUrl	Returl으로 돌아오는 href를 설정한다.
     * @param clientIP	Client IP
     * @param agentip	Agent IP
     * @return	SSORspData
     */
    public SSORspData ssoReqIssueToken(HttpServletRequest request,
            HttpServletResponse response, String authenMethod, String uid,
            String avps, String retUrl, String clientIP, String agentip) {
        // Issues a token. It builds the principal from the arguments and stores it in the session,
        // encrypts the issue query, then sends the browser to the SSO server by redirect or by an
        // auto-submitting form, depending on sendMethod.
        HashMap reqParm = new HashMap();
        reqParm.put("request", request);
        reqParm.put("response", response);
        reqParm.put("authenMethod", authenMethod);
        reqParm.put("uid", uid);
        reqParm.put("avps", avps);
        reqParm.put("retUrl", retUrl);
        reqParm.put("clientIP", clientIP);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[ssoReqIssueToken] " + invalidReq);
            return null;
        }

        // avps is normalized before it is split into attributes and before it goes into the issue
        // query.
        avps = ParameterValidator.validateExtraTokenFormat(avps);

        lhead = "[SSOService." + request.getSession().hashCode() + "] ";
        SSORspData rspData = new SSORspData();
        StringBuffer query = new StringBuffer();
        SessionKey sessionKey = null;
        SSO10Principal principal = null;
        String logoutURL = null;

        String sInfo = null;
        String nonce = null;
        try {

            SSOTokenInfo tokens = new SSOTokenInfo();

            // The principal carries the local current date, client IP, authentication method and
            // user ID, followed by the extra attributes from avps.
            tokens.setTokens(SSO10Conf.TSKey, KADateTool.getCurrentDate());
            tokens.setTokens(SSO10Conf.CPKey, clientIP);
            tokens.setTokens(SSO10Conf.AMKey, authenMethod);
            tokens.setTokens(SSO10Conf.UIDKey, uid);

            // avps is split on "$" and each element is split at its first "=". For example,
            // "dept=sales$role=a=b" gives dept→sales and role→"a=b". An element with no "=" makes
            // substring throw, which the outer catch turns into SSO_NOK.
            String[] token = KAStringTokenizer.getTokens(avps, "$");
            for (int i = 0; i < token.length; i++) {
                String key = token[i].substring(0, token[i].indexOf("="));
                String value = token[i].substring(token[i].indexOf("=") + 1,
                        token[i].length());
                tokens.setTokens(key, value);
            }

            // The principal is stored before the server step. From here on ssoGetLoginData reports
            // success for this session, even if a later step returns SSO_NOK.
            principal = new SSO10Principal(tokens);
            request.getSession().setAttribute("SSOPRINCIPAL", principal);
            String asid = null;

            // When usingAgentSid is set, the session ID is sent as ASID in the issue query.
            if (SSO10Conf.getInstance().usingAgentSid == true) {
                asid = request.getSession().getId();
            }
            // The nonce comes from the request parameter "nonce". genIssueQueryData includes it
            // only when it is non-blank and contains no "$".
            nonce = request.getParameter("nonce");
            // clientIP is passed in the agentip position, so the CP field of the issue query
            // carries the client's address.
            String encIssueQueryData = genIssueQueryData(null, retUrl,
                    clientIP, authenMethod, uid, avps, asid, nonce);

            // A down server is reported as SSO_NOK with SERVER_DOWN, without redirecting; the
            // session principal set above stays in place.
            String serverScheme = getServerScheme();
            if (serverScheme == null) {
                rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SERVER_DOWN);
                return rspData;
            }
            sessionKey = SessionKey.getInstance();
            sInfo = sessionKey.getPublicKeyEncrypt();
            SSOConf conf = SSOConf.getInstance();
            SSO10Conf sso10Conf = SSO10Conf.getInstance();

            // When usingLogoutUrl is set, the configured common logout URI is sent so the server
            // has a logout address for this agent.
            if (sso10Conf.usingLogoutUrl) {
                logoutURL = sso10Conf.commonLogoutUri;
                if (log.isDebugEnabled()) {
                    log.debug(lhead + "Dynamic logout URL: " + logoutURL);
                }
            }

            String encreturl = null;
            // The return URL goes either encrypted as encreturl or in plain form as returl, never
            // both. encryptURL already URL-encodes its output, so it is appended without further
            // encoding.
            if (sso10Conf.isRetURLEncrypted
                    && sso10Conf.isRetURLEncryptedIssueToken) {
                encreturl = encryptURL(retUrl);
            }

            // Only the exact value "GET" selects a redirect; every other sendMethod value produces
            // the HTML form.
            if (conf.sendMethod.equals("GET")) {
                query.append(serverScheme);
                query.append(conf.pmiSso + "?pmi-issue="
                        + URLEncoder.encode(encIssueQueryData));
                query.append("&from=" + KAUtil.urlEncode(conf.gid));
                if (sso10Conf.isRetURLEncrypted
                        && sso10Conf.isRetURLEncryptedIssueToken) {
                    query.append("&encreturl=" + encreturl);
                } else {
                    query.append("&returl=" + KAUtil.urlEncode(retUrl));
                }
                query.append("&sinfo=" + KAUtil.urlEncode(sInfo));
                if (logoutURL != null) {
                    query.append("&logoutURL=" + KAUtil.urlEncode(logoutURL));
                }

                response.sendRedirect(query.toString());

            } else {
                // The form posts the same fields to the server, and the inline script submits it
                // as soon as the page loads.
                String serverURL = serverScheme + conf.pmiSso;
                StringBuffer sb = new StringBuffer();
                sb.append("\n<form name=pmisso method=\"post\" action=\""
                        + serverURL + "\">\n");
                sb.append("<input type=\"hidden\" name=\"from\" value=\"" + conf.gid
                        + "\">\n");
                sb.append("<input type=\"hidden\" name=\"pmi-issue\" value=\""
                        + encIssueQueryData + "\">\n");
                if (sso10Conf.isRetURLEncrypted
                        && sso10Conf.isRetURLEncryptedIssueToken) {
                    sb.append("<input type=\"hidden\" name=\"encreturl\" value=\""
                            + encreturl + "\">\n");
                } else {
                    // The plain return URL is escaped so quotes or angle brackets in it cannot end
                    // the attribute value.
                    sb.append("<input type=\"hidden\" name=\"returl\" value=\""
                            + escapeHtmlAttr(retUrl) + "\">\n");
                }
                sb.append("<input type=\"hidden\" name=\"sinfo\" value=\""
                        + sInfo + "\">\n");
                if (logoutURL != null) {
                    sb.append("<input type=\"hidden\" name=\"logoutURL\" value=\""
                            + logoutURL + "\">\n");
                }
                sb.append("</form>\n");
                sb.append("<script>document.pmisso.submit();</script>\n");

                // Content-Length is the character count of the body, which matches the byte count
                // only while every character encodes as one byte in the response encoding.
                response.addIntHeader("Content-Length", sb.length());
                response.setHeader("Cache-Control", "no-cache, no-store");
                response.setHeader("Pragma", "no-cache");
                response.setStatus(HttpServletResponse.SC_OK);

                // The writer is flushed and closed after printing. A write failure becomes
                // SSO_NOK, though the status and headers were already set.
                try {
                    response.getWriter().print(sb.toString());
                    response.getWriter().flush();
                    response.getWriter().close();

                } catch (Exception ex) {
                    rspData.setCodeMessage(SSORspData.SSO_NOK, ex.getMessage());
                    log.error(lhead + ex.getMessage(), ex);
                }
            }

        } catch (Exception ex) {
            // Any exception in the issue flow, including a failed redirect or an SSOException from
            // genIssueQueryData, is logged and becomes SSO_NOK with the exception text.
            rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
            log.error(lhead + ex.getMessage(), ex);
        }
        return rspData;
    }

    /**
     * Retruen value to Encrypt retrunURL
     * 
     * @param retUrl   Return URL
     * @return url
     */
    public String encryptURL(String retUrl) {
        // Encrypts with SEED using the cookie key and IV, encodes the result, then URL-encodes it
        // so it can go straight into a query string.
        HashMap reqParm = new HashMap();
        reqParm.put("retUrl", retUrl);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[encryptURL] " + invalidReq);
            return null;
        }
        KACipherUtil cipherUtil = null;
        SSOConf conf = SSOConf.getInstance();

        cipherUtil = new KACipherUtil("SEED", conf.enc_cookie_key,
                conf.enc_iv);
        return KAUtil.urlEncode(cipherUtil.doEncryptEncode(retUrl));

    }

    /**
     * Retruen value to Decrypt retrunURL
     * 
     * @param retUrl   Return URL
     * @return url
     */
    public String decryptURL(String retUrl) {
        // Decodes and decrypts the given text with the same SEED key, then URL-decodes the plain
        // text.
        HashMap reqParm = new HashMap();
        reqParm.put("retUrl", retUrl);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[decryptURL] " + invalidReq);
            return null;
        }
        String result = null;

        try {
            KACipherUtil cipherUtil = null;
            SSOConf conf = SSOConf.getInstance();

            cipherUtil = new KACipherUtil("SEED", conf.enc_cookie_key,
                    conf.enc_iv);
            // Any exception, including a null from decryption, is swallowed and leaves the result
            // null, so null is the only failure signal.
            result = new String(cipherUtil.doDecodeDecrypt(retUrl));
            result = KAUtil.urlDecode(result);
        } catch (Exception e) {
        }

        return result;

    }

    /**
     * 인증 토큰을 생성한다.
     * 
     * @param request
     * 			HttpServletRequest
     * @param response
     * 			HttpServletResponse
     * @param authenMethod  인증방법
     * @param uid			사용자 ID
     * @param avps			추가 속성
     * @param retUrl		return URL
     * @param clientIP		클라이언트 IP
     * @param agentip		Agent IP
     * @return URL
     */
    public String ssoReqIssueTokenToString(HttpServletRequest request,
            HttpServletResponse response, String authenMethod, String uid,
            String avps, String retUrl, String clientIP, String agentip) {
        // Does the same work as the GET branch of ssoReqIssueToken, but returns the redirect URL
        // instead of sending it. Any failure, including a down server, returns null.
        HashMap reqParm = new HashMap();
        reqParm.put("request", request);
        reqParm.put("response", response);
        reqParm.put("authenMethod", authenMethod);
        reqParm.put("uid", uid);
        reqParm.put("avps", avps);
        reqParm.put("retUrl", retUrl);
        reqParm.put("clientIP", clientIP);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[ssoReqIssueTokenToString] " + invalidReq);
            return null;
        }


        avps = ParameterValidator.validateExtraTokenFormat(avps);


        lhead = "[SSOService." + request.getSession().hashCode() + "] ";
        SSORspData rspData = new SSORspData();
        StringBuffer query = new StringBuffer();
        SessionKey sessionKey = null;
        String sInfo = null;
        String logoutURL = null;
        String nonce = null;
        try {
            SSO10Principal principal = null;
            SSOTokenInfo tokens = new SSOTokenInfo();
            SSO10Conf sso10Conf = SSO10Conf.getInstance();

            tokens.setTokens(SSO10Conf.TSKey, KADateTool.getCurrentDate());
            tokens.setTokens(SSO10Conf.CPKey, clientIP);
            tokens.setTokens(SSO10Conf.AMKey, authenMethod);
            tokens.setTokens(SSO10Conf.UIDKey, uid);

            String[] token = KAStringTokenizer.getTokens(avps, "$");
            for (int i = 0; i < token.length; i++) {
                String key = token[i].substring(0, token[i].indexOf("="));
                String value = token[i].substring(token[i].indexOf("=") + 1,
                        token[i].length());
                tokens.setTokens(key, value);
            }

            // As in ssoReqIssueToken, the principal is stored in the session before the server
            // availability check.
            principal = new SSO10Principal(tokens);
            request.getSession().setAttribute("SSOPRINCIPAL", principal);

            if (sso10Conf.usingLogoutUrl) {
                logoutURL = sso10Conf.commonLogoutUri;
                if (log.isDebugEnabled()) {
                    log.debug(lhead + "Dynamic logout URL: " + logoutURL);
                }
            }

            String asid = null;

            if (SSO10Conf.getInstance().usingAgentSid == true) {
                asid = request.getSession().getId();
            }
            nonce = request.getParameter("nonce");
            String encIssueQueryData = genIssueQueryData(null, retUrl,
                    clientIP, authenMethod, uid, avps, asid, nonce);

            String serverScheme = getServerScheme();

            if (serverScheme == null) {
                rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SERVER_DOWN);
                return null;
            }

            SSOConf conf = SSOConf.getInstance();

            String encreturl = null;
            if (sso10Conf.isRetURLEncrypted
                    && sso10Conf.isRetURLEncryptedIssueToken) {
                encreturl = encryptURL(retUrl);
            }

            // The URL starts with the server scheme, then pmiSso and the URL-encoded encrypted
            // issue query. The remaining parameters follow, with sinfo last.
            query.append(serverScheme);
            query.append(conf.pmiSso + "?pmi-issue="
                    + URLEncoder.encode(encIssueQueryData));
            query.append("&from=" + KAUtil.urlEncode(conf.gid));
            if (sso10Conf.isRetURLEncrypted
                    && sso10Conf.isRetURLEncryptedIssueToken) {
                query.append("&encreturl=" + encreturl);
            } else {
                query.append("&returl=" + KAUtil.urlEncode(retUrl));
            }

            if (logoutURL != null) {
                query.append("&logoutURL=" + KAUtil.urlEncode(logoutURL));
            }
            sessionKey = SessionKey.getInstance();
            sInfo = sessionKey.getPublicKeyEncrypt();
            query.append("&sinfo=" + KAUtil.urlEncode(sInfo));
        } catch (Exception ex) {
            rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
            log.error(lhead + ex.getMessage(), ex);
            return null;
        }
        return query.toString();
    }

    /**
     * Getting Cookie Value
     * 
     * @param request
     * 			HttpServletRequest
     * @param cookieName
     * 			cookie name
     * @return cookie value
     */
    public String getCookieValue(HttpServletRequest request, String cookieName) {
        HashMap reqParm = new HashMap();
        reqParm.put("request", request);
        reqParm.put("cookieName", cookieName);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            log.error(lhead + "[getCookieValue] " + invalidReq);
            return null;
        }
        // getCookies returns null when the request carries no cookies. The first cookie whose name
        // matches exactly wins.
        Cookie[] cookies = request.getCookies();
        if (cookies == null)
            return null;
        for (int i = 0; i < cookies.length; i++) {
            if (cookies[i].getName().equals(cookieName)) {
                return cookies[i].getValue();

            }
        }

        return null;
    }

    /**
     * Returns SSO Server.
     * 
     * @return SSO Server
     */
    public String getServerScheme() {
        // Returns null when LiveCheckManager has no live server; several methods use that null as
        // their server-down test.
        SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
        if (serverInfo != null)
            return serverInfo.getServerScheme();
        else
            return null;
    }

    /**
     * Returns SSO Server only for logout.
     * 
     * @return SSO Server
     */
    public String getServerSchemeForLogout() {
        // Returns host:port with no scheme prefix for either useSSL setting. A missing server or
        // any exception gives null.
        try {
            SSOServerInfo serverInfo = LiveCheckManager.getInstance()
                    .getServer();
            String host = null;

            if (serverInfo == null) {
                return null;
            }

            // isUseHostName selects the configured host name over the server host value.
            if (serverInfo.isUseHostName()) {
                host = serverInfo.getHostName();
            } else {
                host = serverInfo.getSsoServerHost();
            }

            if (SSO10Conf.getInstance().useSSL) {
                return host + ":" + serverInfo.getSsoPort();
            } else {
                return host + ":" + serverInfo.getSsoPort();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * setting from Parameter value
     * 
     * @return from Parameter value.
     */
    public String getGid() {
        // The gid is the value this class sends to the SSO server as the "from" parameter.
        return SSOConf.getInstance().gid;
    }

    /**
     * Passes null for both ASID and nonce, so neither field appears in the query.
     */
    private String genIssueQueryData(String ssokey, String retUrl,
            String agentip, String authenMethod, String uid, String avps)
            throws SSOException {
        return genIssueQueryData(ssokey, retUrl, agentip, authenMethod, uid,
                avps, null, null);
    }
// Message are ciphered as a whole(URLEncoded) 
    private String genIssueQueryData(String ssokey, String retUrl,
            String agentip, String authenMethod, String uid, String avps,
            String agentSId, String nonce) throws SSOException {
        // The plain query is a run of key=value pairs, each ended by "$": timestamp, client
        // address, authentication method, user ID and RETURL, then optional ASID, the avps
        // attributes and an optional nonce.
        String timeStamp = null;
        StringBuffer issueQueryData = new StringBuffer();
        String encIssueQueryData = null;
        SessionKey sessionKey = null;

        try {
            SSOConf conf = SSOConf.getInstance();

            if (conf.isGetServerTime == true) {
                // The issue time follows the server clock rather than the local one: it adds the
                // local time elapsed since recievedTime to serverTime. For example, serverTime
                // 1,000,000 with recievedTime 990,000 and a current time of 995,000 gives a gap of
                // 5,000 and a stamp for 1,005,000. If neither setter was ever called, both are 0
                // and the stamp equals the local current time.
                long gap = System.currentTimeMillis() - recievedTime;
                timeStamp = KADateTool.getDateFormat(serverTime + gap);
            } else {
                timeStamp = KADateTool.getCurrentDate();
            }



            issueQueryData.append(SSO10Conf.TSKey).append("=")
                    .append(timeStamp).append("$");
            issueQueryData.append(SSO10Conf.CPKey).append("=")
                    .append(agentip).append("$");
            issueQueryData.append(SSO10Conf.AMKey).append("=")
                    .append(authenMethod).append("$");
            issueQueryData.append(SSO10Conf.UIDKey).append("=").append(uid)
                    .append("$");
            issueQueryData.append("RETURL").append("=")
                    .append(retUrl).append("$");

            if (agentSId != null) {
                issueQueryData.append("ASID=");
                issueQueryData.append(agentSId).append("$");
            }

            // A trailing "$" is added so the nonce pair, when present, starts as its own field.
            // For example, "dept=sales" becomes "dept=sales$".
            if (!avps.endsWith("$")) {
                avps += "$";
            }
            issueQueryData.append(avps);
            // A nonce containing "$" is left out, because it would split into extra fields when
            // the text is tokenized on "$".
            if (nonce != null && nonce.trim().length() > 0
                    && nonce.indexOf('$') < 0) {
                issueQueryData.append("nonce").append("=")
                .append(nonce).append("$");
            }
            sessionKey = SessionKey.getInstance();

            // Encryption uses the session key's cipher, the same one verifySSOToken decrypts with.
            // A null result is treated as an encryption failure.
            encIssueQueryData = sessionKey.getKeyInfo().getCipherUtil()
                    .doEncryptEncode(issueQueryData.toString());

            if (encIssueQueryData == null) {
                throw new SSOException(
                        SSOConstant.CODE_ISSUE_SSO_TOKEN_ENC_FAIL,
                        SSOConstant.ISSUE_SSO_TOKEN_ENC_FAIL);

            }
            log.info(lhead + "generate token for issue: " + uid);
            return encIssueQueryData;
        } catch (Exception ex) {
            // Any exception inside the block, null avps among them, is reported as
            // CODE_ISSUE_SSO_TOKEN_FAIL.
            throw new SSOException(SSOConstant.CODE_ISSUE_SSO_TOKEN_FAIL,
                    SSOConstant.ISSUE_SSO_TOKEN_FAIL);

        }
    }

    private void expireDomainCookie(HttpServletResponse response,
            String tokenName) {
        // A max age of 0 tells the browser to delete the cookie; domain and path "/" must match
        // the original cookie for the deletion to apply.
        Cookie cookie = new Cookie(tokenName, "expired");
        cookie.setDomain(SSOConf.getInstance().domainForCookie);
        cookie.setMaxAge(0);
        cookie.setPath("/");
        response.addCookie(cookie);
    }

    private Cookie expireCookie(HttpServletResponse response, String name) {
        // Builds the same expiring cookie without a domain and leaves adding it to the response to
        // the caller.
        Cookie cookie = new Cookie(name, "expired");
        cookie.setMaxAge(0);
        cookie.setPath("/");
        return cookie;
    }

    // random challenge value, Base64 encoded
    private String makeChallengeNo(int length) {
        // challengeLength counts random bytes, not characters, so the Base64 text sent and stored
        // is longer than the configured length.
        byte[] challengeBytes = new byte[length];
        SecureRandom rnd = new SecureRandom();

        rnd.nextBytes(challengeBytes);

        return new String(Base64.encode(challengeBytes));
    }

    // escapes a value for use inside a double-quoted HTML attribute
    private static String escapeHtmlAttr(String value) {
        // null passes through unchanged. Each character is handled once, so "&" in an input is
        // never escaped twice; for example, a"b<c becomes a&quot;b&lt;c.
        if (value == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
            case '&':
                out.append("&amp;");
                break;
            case '"':
                out.append("&quot;");
                break;
            case '\'':
                out.append("&#39;");
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            default:
                out.append(ch);
            }
        }
        return out.toString();
    }

	/**
	 * Not Support Function.
	 * 
	 * @param request 
	 * 			불필요
	 * @param response
	 * 			불필요
	 * @param authenMethod
	 * 			불필요
	 * @param uid
	 * 			불필요
	 * @param cn
	 * 			불필요
	 * @param ssn
	 * 			불필요
	 * @param compid
	 * 			불필요
	 * @param bizid
	 * 			불필요
	 * @param retUrl
	 * 			불필요
	 * @param clientIP
	 * 			불필요
	 * @param agentip
	 * 			불필요
	 * @param dn
	 * 			불필요
	 * @param type
	 * 			불필요
	 * @return SSORspData
	 */
    public SSORspData ssoIssueToken(HttpServletRequest request,
            HttpServletResponse response, String authenMethod, String uid,
            String cn, String ssn, String compid, String bizid, String retUrl,
            String clientIP, String agentip, String dn, String type) {
        // Returns an SSORspData with no code or message set and ignores every argument.
        return new SSORspData();
    }

    /**
     * Not Support Function.
     * @param request 
     * 			불필요
     * @param response
     * 			불필요
     * @param authenMethod
     * 			불필요
     * @param uid
     * 			불필요
     * @param cn
     * 			불필요
     * @param ssn
     * 			불필요
     * @param compid
     * 			불필요
     * @param bizid
     * 			불필요
     * @param retUrl
     * 			불필요
     * @param clientIP
     * 			불필요
     * @param agentip
     * 			불필요
     * @param type
     * 			불필요
     * @return empty SSORspData
     */
    public SSORspData ssoIssueToken(HttpServletRequest request,
            HttpServletResponse response, String authenMethod, String uid,
            String cn, String ssn, String compid, String bizid, String retUrl,
            String clientIP, String agentip, String type) {
        // Same as the other unsupported overloads: it returns an empty response object.
        return new SSORspData();
    }

    /**
     *  Not Support Function.
     * 
     * @param request 
     * 			불필요
     * @param response
     * 			불필요
     * @param authenMethod
     * 			불필요
     * @param uid
     * 			불필요
     * @param cn
     * 			불필요
     * @param ssn
     * 			불필요
     * @param retUrl
     * 			불필요
     * @param clientIP
     * 			불필요
     * @param agentip
     * 			불필요
     * @param type
     * 			불필요
     * @return SSO Data
     */
    public SSORspData ssoIssueToken(HttpServletRequest request,
            HttpServletResponse response, String authenMethod, String uid,
            String cn, String ssn, String retUrl, String clientIP,
            String agentip, String type) {
        // Same empty response, with no validation of the arguments.
        return new SSORspData();
    }

	/**
	 * Not Support Function.
	 * 
	 * @param uid Wrapper filter user id
	 * @return  always 0
	 */
    public int addSSOAllow(String uid) {
        // Returns 0 for any input.
        return 0;
    }

    /**
	 * Not Support Function.
	 * 
	 * @param gid			Agent ID
	 * @param uid			Wrapper filter user id
	 * @return  always 0
	 */
    public int addSSOAllow(String gid, String uid) {
        // Returns 0 for any input.
        return 0;
    }

    /**
	 * Not Support Function.
	 * 
	 * @param Mid			Agent ID
	 * @param Uid			Wrapper filter user id
	 * @param gid			gid
	 * @return  always 0
	 */
    public int addFederationUser(String Mid, String Uid, String gid) {
        // Returns 0 for any input.
        return 0;
    }

    /**
     * returned Server URL.
     * 
     * @return Server URL
     */
    public String getServerUrl() {
        // Same value as getServerScheme, so it is null when no live server is known.
        return getServerScheme();
    }

    /**
     * Not Support Function.
     * @return NULL
     */
    public String getAgreeUrl() {
        // Always null.
        return null;
    }

    /**
     * Delete Token.
     * 
     * @param request
     * 			HttpServletRequest 
     * @return true or false
     */
    public boolean removeSSOToken(HttpServletRequest request) {
        // Returns false only when input validation fails; it is true whether or not a principal
        // was present to remove.
        HashMap reqParm = new HashMap();
        reqParm.put("request", request);
        String invalidReq = ParameterValidator.validateInput(reqParm);
        if (invalidReq != null) {
            if (log.isDebugEnabled())
                log.debug(lhead + invalidReq);
            return false;
        }

        SSO10Principal principal = null;
        SSORequestCtx requestCxt = new SSORequestCtx();
        requestCxt.setServletRequest(request);
        HttpSession session = requestCxt.getSession();
        principal = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");

        if (principal != null) {
            session.removeAttribute("SSOPRINCIPAL");
            if (log.isDebugEnabled())
                log.debug(lhead + "removeSSOToken: true");
        }
        return true;
    }

}
