/*
 * Runs the single sign-on agent logic for each filtered request and reports the outcome through
 * the SSOResponseCtx result code and location. doService first applies pass-through checks
 * (ignored host and port, the sso=ok marker, file extension, no live SSO server). It then handles
 * a token coming back from the SSO server: the token is decrypted and verified, an SSO10Principal
 * is stored in the session under "SSOPRINCIPAL", and the browser is redirected to the post-login
 * URL. Otherwise it checks any existing principal, and when the ACL requires authentication it
 * redirects to a server picked by LiveCheckManager with an encrypted query. The singleton, its
 * configuration and the session key are static and shared by all requests.
 */
package com.eldelor.access.sso.sso10;

import com.eldelor.access.eam.EAMProtocol;
import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.filter.SSOResponseCtx;
import com.eldelor.access.km.KeyInfo;
import com.eldelor.access.km.SessionKey;
import com.eldelor.access.net.LiveCheckManager;
import com.eldelor.access.session.SSOSession;
import com.eldelor.access.session.SSOSessionFactory;
import com.eldelor.access.session.SSOSessionManager;
import com.eldelor.access.sso.SSOProtocol;
import com.eldelor.access.sso.acl.ACLMatchResult;
import com.eldelor.access.sso.acl.SSOACLManager;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOCrypto;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOLogger;
import com.eldelor.access.util.SSOServerInfo;

import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;

public class SSO10Protocol extends SSOProtocol {
	
	/**
	 * AgentCo-working(SSO10) Protocol
	 */
	private static SSO10Protocol instance = null;
	/**
	 * Built once by init; the methods below read SSO10Conf's static fields directly rather than
	 * going through this instance.
	 */
	private static SSO10Conf protocolConf = null;
	/**
	 * Shared by all requests; reassigned from SessionKey.getInstance() only when
	 * SSOConf.m_bUseSessionKey is set.
	 */
	private static SessionKey sessionKey = null;
	private static KeyInfo keyInfo = null;

    private static Logger Loger = Logger.getLogger(SSO10Protocol.class);

	private SSO10Protocol() {
	}

    /**
	 * Singleton overriding.
	 *
	 * @return SSOProtocol instance
	 */
	public synchronized static SSOProtocol getInstance() throws SSOException {
		// The method is synchronized, so concurrent first calls create and initialise a single
		// instance.
		if (instance == null) {
			instance = new SSO10Protocol();
			instance.init();
		}
		return instance;
	}

	private void init() throws SSOException {
		StringBuffer error = new StringBuffer();
		protocolConf = new SSO10Conf();
		protocolConf.readConf(error);
	}

	/**
	 * doService
	 * @param ssoRequest user request
	 * @param ssoResponse response result
	 */
	public void doService(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) {
		ACLMatchResult matchResult = null;
		EAMProtocol eamProtocol = null;
		SSOTokenInfo tokenInfo = null;
		String queryStr = null;
		String clientIP =null;
		SSOSession session = null;
		SSO10Principal principal = null;
		String enc_pmi_sso_token = null;

        /** LiveCheck manager */
		SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
try{
		/** Get Request URL*/
		String uri = ssoRequest.getRequestURI();

        // Behind a WebLogic proxy the client address is read from the WL-Proxy-Client-IP header
        // instead of the connection, and this address is what token and principal IP checks
        // compare against.
        if(SSOConf.m_useWeblogic)
            clientIP = ssoRequest.getServletRequest().getHeader("WL-Proxy-Client-IP");
        else
            clientIP = ssoRequest.getClientIP();

        // Records protocol, client IP and URI for this request; the handlers append further
        // entries such as the user id.
        ssoResponse.appendInfo("SSO10");
		ssoResponse.appendInfo(clientIP);
	    ssoResponse.appendInfo(uri);

        // Returns without setting a result code or location for ignored host and port pairs.
        if(isIgnoreDomain(ssoRequest)) {
            return;
	    }

        /** If url parameter including ?sso=ok and the session holds sso=ok -  PASS */
        if ((queryStr=KAUtil.getQueryString(ssoRequest.getQueryString(), "sso")) != null) {
			queryStr = ssoRequest.getParameter("sso");
			if (queryStr.equals("ok") && "ok".equals(ssoRequest.getSession().getAttribute("sso"))) {
				ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
				return;
			}
        }

		/** If extension is not in the filtering list - PASS */
		if(!isAvailableExt(uri) && uri.indexOf(".")!=-1 ) {
			ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
			return;
		}

		/** If sso server down - PASS */
		if(serverInfo == null) {
			ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
			if(SSOLogger.isError())
				SSOLogger.logger.error("SSO Server is Down.!!");
			return;
		}

        // Creates the shared key lazily on the first request that needs it; process_pmi_sso renews
        // it when it ages.
        if (SSOConf.m_bUseSessionKey) {
            sessionKey = SessionKey.getInstance();
            if(sessionKey.getSessionKey()==null) {
                sessionKey.createSessionKey();
            }
        }

        // serviceType "integrate" expects pmi-sso-return; any other value expects pmi-sso-return2.
        // The same split chooses pmi-sso or pmi-sso2 in process_pmi_sso.
        if (SSO10Conf.serviceType.equals("integrate")) {
            if ((queryStr=KAUtil.getQueryString(ssoRequest.getQueryString(), "pmi-sso-return")) != null) {
                queryStr = ssoRequest.getParameter("pmi-sso-return");
                process_pmi_sso_return(ssoRequest, ssoResponse,clientIP,queryStr);
                return;
            }
        } else {
            if ((queryStr=KAUtil.getQueryString(ssoRequest.getQueryString(), "pmi-sso-return2")) != null) {
                queryStr = ssoRequest.getParameter("pmi-sso-return2");
                process_pmi_sso_return2(ssoRequest, ssoResponse,clientIP,queryStr);
                return;
            }
        }

		/** verify session in AP **/
        session = ssoRequest.getSession();

// A session attribute of another type raises ClassCastException, which is caught below so the
// request still reaches ACL matching.
try {
        principal = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");

		if(principal == null) {
			ssoRequest.setAuthnMehtod("anonymous");
		}

        if (principal != null) {
			try {
				/** Verify session **/
				session.access();
				verifySSOSession(clientIP, principal);
				ssoRequest.setAuthnMehtod(principal.getAuthenMethod());

				session.endAccess();
			} catch (SSOException ex1) {
				setError(ssoResponse, String.valueOf(ex1.getErrorCode()), ex1.getErrorMessage());
				return;
			}
		}
} catch (ClassCastException ce) {
	// session attribute is not an SSO10Principal: continue with ACL matching
}
		/** If any ACL entry not matched - PASS */
		SSOACLManager aclMgr = SSOACLManager.getInstance();
		// Every request reaching this point, with or without a valid principal, is decided by the
		// ACL result alone: only URL_MATCH_REQ_AUTHN causes a redirect to the SSO server.
		matchResult = aclMgr.match(ssoRequest);

 		if(matchResult.getResultCode() == ACLMatchResult.URL_MATCH_REQ_AUTHN) {
			process_pmi_sso(ssoRequest,ssoResponse,matchResult.getReqAuthnMethod());

			if(SSOLogger.isDebug())
				SSOLogger.logger.debug("process_pmi_sso!!");
			return;
		} else {
			if(SSOLogger.isDebug())
				SSOLogger.logger.debug("Not Match ACL!!");
			ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
			return;
		}
	} catch (SSOException ex) {
		ex.printStackTrace();
		if(SSOLogger.isDebug())
			SSOLogger.logger.debug("Exception SSO10Protocol!!");
		ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
		return;
	}
	}


    /**
     * Verifies the returned token, chooses the return URL, builds the session principal and
     * redirects with cookies to the post-login page. The return URL is the session attribute
     * "return_url" when it is non-empty, and otherwise the current URL rebuilt by getReturnURL.
     */
    protected void process_pmi_sso_return(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse, String clientIP, String enc_pmi_sso_return) throws SSOException
    {

	SSOTokenInfo queryInfo = null;
	String returnURL=null;
	String code=null;

	code = ssoRequest.getParameter("code");
	try {
		queryInfo = verifySSOToken(clientIP, enc_pmi_sso_return);
	} catch (SSOException ex) {
		setError(ssoResponse, String.valueOf(ex.getErrorCode()), ex.getErrorMessage());
		return;
	}

    String refererURL=(String)ssoRequest.getSession().getAttribute("return_url");
    returnURL = getReturnURL(ssoRequest);

	if (refererURL!=null && !refererURL.equals("")) {
		returnURL = refererURL;
	}

    // Encoding comes before "&expire=" is added, so expire becomes its own parameter of the
    // post-login URL rather than part of the encoded return URL.
    returnURL = KAUtil.urlEncode(returnURL);
    // With IP checking off, the principal records the current address instead of the one carried
    // in the token.
    if (!SSOConf.m_bCheckIP) {
        queryInfo.setClientIP(clientIP);
        }
	if (SSOConf.m_bUsePasswdExpire && code!=null
			&& code.equals("9")) {
		String expire = ssoRequest.getParameter("msg");
		returnURL = returnURL + "&expire=" + expire ;
		}

	genPrincipal(ssoRequest, queryInfo);
	// When the request parameter named by setPassKey is "true", the same key is stored as "true"
	// in the session.
	if (isSetPass(ssoRequest, SSO10Conf.setPassKey))
		setAttribute(ssoRequest,SSO10Conf.setPassKey,"true");
	ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);

	// An absolute loginPostProcUrl is used as is; otherwise an absolute URL is built from the
	// request scheme, server name and port.
	if (SSO10Conf.loginPostProcUrl.startsWith("http://") || SSO10Conf.loginPostProcUrl.startsWith("https://")) {
		ssoResponse.setLocation(SSO10Conf.loginPostProcUrl + "?returnurl=" + returnURL);
	} else {
		String domain = null;
		String requestHost = ssoRequest.getRequestURL();
		String port = null;
		String forcedPort = null;

        port = new StringBuffer().append(ssoRequest.getServerPort()).toString();

        // force port redirection
		if (SSO10Conf.useForceRDPort) {
			forcedPort = (String) SSO10Conf.hashForceRDPort.get(port);
			if (forcedPort != null && !forcedPort.trim().equalsIgnoreCase("")) port = forcedPort;
		}

		if (requestHost.startsWith("http://")) {
			domain = "http://" + ssoRequest.getServerName() + ":" + port + SSO10Conf.loginPostProcUrl;
        } else if (requestHost.startsWith("https://")) {
			domain = "https://" + ssoRequest.getServerName() + ":" + port + SSO10Conf.loginPostProcUrl;
        } else {
            // A request URL with neither scheme prefix leaves the post-login path relative.
            domain = SSO10Conf.loginPostProcUrl;
        }

		ssoResponse.setLocation(domain + "?returnurl=" + returnURL);
	}

	ssoResponse.appendInfo("pmi-sso-return");
    ssoResponse.appendInfo(queryInfo.getUID());
    }

	/**
	 * Same flow as process_pmi_sso_return, except the return URL always comes from getReturnURL
	 * and no pass flag is set in the session.
	 */
	protected void process_pmi_sso_return2(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse, String clientIP, String enc_pmi_sso_return2) throws SSOException
	{
	SSOTokenInfo queryInfo = null;
	String localToken = null;
	String sessionId = null;
	String returnURL=null;
	String code;

	returnURL = getReturnURL(ssoRequest);
	code = ssoRequest.getParameter("code");

    returnURL = KAUtil.urlEncode(returnURL);
	if (SSOConf.m_bUsePasswdExpire && code!=null
			&& code.equals("9")) {
		String expire = ssoRequest.getParameter("msg");
		returnURL = returnURL + "&expire=" + expire ;
		}

	// No token issued: send to the login page
	if(enc_pmi_sso_return2.equalsIgnoreCase("none")) {
		ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_RC);
		if (SSO10Conf.bUseReturlInLoginpage)
			ssoResponse.setLocation(SSO10Conf.loginUrl + "?returnurl=" + returnURL);
		else
			ssoResponse.setLocation(SSO10Conf.loginUrl );
		return;
	}

	try {
		queryInfo = verifySSOToken(clientIP, enc_pmi_sso_return2);
	} catch (SSOException ex) {
		setError(ssoResponse, String.valueOf(ex.getErrorCode()), ex.getErrorMessage());
		return;
	}

	if(!SSOConf.m_bCheckIP) {
	    queryInfo.setClientIP(clientIP);
	}
	genPrincipal(ssoRequest, queryInfo);

	ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);

	if (SSO10Conf.loginPostProcUrl.startsWith("http://") || SSO10Conf.loginPostProcUrl.startsWith("https://")) {
		ssoResponse.setLocation(SSO10Conf.loginPostProcUrl + "?returnurl=" + returnURL);
	} else {
		String domain = null;
		String requestHost = ssoRequest.getRequestURL();
		String port = null;
		String forcedPort = null;

        port = new StringBuffer().append(ssoRequest.getServerPort()).toString();

        // force port redirection
		if (SSO10Conf.useForceRDPort) {
			forcedPort = (String) SSO10Conf.hashForceRDPort.get(port);
			if (forcedPort != null && !forcedPort.trim().equalsIgnoreCase("")) port = forcedPort;
		}

		if (requestHost.startsWith("http://")) {
			domain = "http://" + ssoRequest.getServerName() + ":" + port + SSO10Conf.loginPostProcUrl;
        } else if (requestHost.startsWith("https://")) {
			domain = "https://" + ssoRequest.getServerName() + ":" + port + SSO10Conf.loginPostProcUrl;
        } else {
            domain = SSO10Conf.loginPostProcUrl;
        }
		ssoResponse.setLocation(domain + "?returnurl=" + returnURL);
	}

    ssoResponse.appendInfo("pmi-sso-return2");
     ssoResponse.appendInfo(queryInfo.getUID());
    }


	protected void process_pmi_sso(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse,String authnMethod) throws SSOException {
	SSOQueryInfo queryInfo = null;
	String pmi_sso_query = null;
	String enc_pmi_sso_query = null;
	StringBuffer query = new StringBuffer();
	String querystring=null;
	String retURL = null;
	Certificate certificate =null;
	PublicKey pubKey = null;
	String sInfo = null;

	// Throwing here makes doService pass the request through.
	if(getServerScheme() == null) {
		if(SSOLogger.isDebug())
			SSOLogger.logger.debug("Server Down!!");

		throw new SSOException("Server Down!!");
	}

	// create query
	querystring = ssoRequest.getQueryString();

	if(SSOLogger.isDebug())
		SSOLogger.logger.debug(new StringBuffer("querystring : ").append(querystring).toString());

    // receive URL + parameter
	retURL = ssoRequest.getRequestURL();
	if(SSOLogger.isDebug())
		SSOLogger.logger.debug(new StringBuffer("retURL : ").append(retURL).toString());
	if (querystring != null && !querystring.trim().equals("")) {
		retURL = retURL + "?" + querystring;
	}
	if(SSOLogger.isDebug())
		SSOLogger.logger.debug(new StringBuffer("retURL-2 : ").append(retURL).toString());
    // generate Query String
	queryInfo = new SSOQueryInfo(SSO10Conf.agentIP, authnMethod, retURL);
	pmi_sso_query = queryInfo.getQueryString();

    if(SSOLogger.isDebug())
		SSOLogger.logger.debug(new StringBuffer("pmi-sso-query : ").append(pmi_sso_query).toString());

	if (SSOConf.m_bUseSessionKey) {
        sessionKey = SessionKey.getInstance();
        // The key is regenerated once its age exceeds sessionKeyExpireTime, which is therefore in
        // milliseconds. sInfo is set only under the same flag that adds the sinfo parameter below.
        if(sessionKey.getSessionCreateTime()+ SSOConf.sessionKeyExpireTime < System.currentTimeMillis()) {
			sessionKey.createSessionKey();
        }
	sInfo= sessionKey.getPublicKeyEncrypt();
	}


	// create enc-pmi-query
	enc_pmi_sso_query = SSOCrypto.doEncrypt(pmi_sso_query, "");

	if (SSOLogger.isDebug())
		SSOLogger.logger.debug(new StringBuffer("enc-pmi-sso-query : ").append(enc_pmi_sso_query).toString());

	// Produces "?from=<gid>&pmi-sso=<enc>&returl=<url>" or the pmi-sso2 variant, optionally
	// followed by "&sinfo=<key>", with every value URL-encoded.
	query.append("?from=" + KAUtil.urlEncode(SSOConf.gid));
	if (SSO10Conf.serviceType.equals("integrate")) {
		query.append("&pmi-sso=" + KAUtil.urlEncode(enc_pmi_sso_query));
	} else {
		query.append("&pmi-sso2=" + KAUtil.urlEncode(enc_pmi_sso_query));
	}
	query.append("&returl=" + KAUtil.urlEncode(retURL));
	if (SSOConf.m_bUseSessionKey) {
		query.append("&sinfo=" + KAUtil.urlEncode(sInfo));
	}

    ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);

	if (SSO10Conf.serviceType.equals("integrate")) {
    	ssoResponse.setLocation(getServerScheme() + SSOConf.pmiSso + query.toString());
	} else {
    	ssoResponse.setLocation(getServerScheme() + SSOConf.pmiSso2 + query.toString());
	}

	ssoResponse.appendInfo("pmi-sso");
    }

	/**
	 * Returns "<scheme>://<host>:<ssoPort>" for the live server, or null when none is live. The
	 * host is the server's host name or its SSO host depending on isUseHostName, and the scheme is
	 * https when useSSL is set.
	 */
	protected String getServerScheme() {
        SSOServerInfo serverInfo = null;
		String host = null;

        serverInfo = LiveCheckManager.getInstance().getServer();

        if(serverInfo==null) return null;
		if(SSOLogger.isDebug())
			SSOLogger.logger.debug(new StringBuffer("server info :: ").append(serverInfo.toString()).toString());

        if(serverInfo.isUseHostName())
            host = serverInfo.getHostName();
        else
            host = serverInfo.getSsoServerHost();

        if(SSO10Conf.useSSL)
            return new StringBuffer("https://").append(host).append(":").append(serverInfo.getSsoPort()).toString();
        else
            return new StringBuffer("http://").append(host).append(":").append(serverInfo.getSsoPort()).toString();
    }
	/**
	 * Builds the same string as getServerScheme from the same live-server lookup.
	 */
	protected String getWebServerScheme() {
        SSOServerInfo serverInfo = null;
		String host = null;

        serverInfo = LiveCheckManager.getInstance().getServer();

        if(serverInfo==null) return null;
		if(SSOLogger.isDebug())
			SSOLogger.logger.debug(new StringBuffer("server info :: ").append(serverInfo.toString()).toString());

        if(serverInfo.isUseHostName())
            host = serverInfo.getHostName();
        else
            host = serverInfo.getSsoServerHost();

        if(SSO10Conf.useSSL)
            return new StringBuffer("https://").append(host).append(":").append(serverInfo.getSsoPort()).toString();
        else
            return new StringBuffer("http://").append(host).append(":").append(serverInfo.getSsoPort()).toString();
    }

	/**
	 * A max age of -1 makes a browser-session cookie that is dropped when the browser closes; path
	 * "/" covers the whole site.
	 */
	protected void addCookie(SSOResponseCtx response, String name, String value) {
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		response.addCookie(cookie);
	}

    /**
     * A max age of 0 asks the browser to delete the cookie; the path "/" must match the one used
     * in addCookie.
     */
    protected void expireCookie(SSOResponseCtx response, String tokenName) {
        Cookie cookie = new Cookie(tokenName,"expired");
        cookie.setMaxAge(0);
		cookie.setPath("/");
		response.addCookie(cookie);
    }

	/**
	 * A null from issueAuthenToken becomes an SSOException with code -1.
	 */
	protected String genSSOToken(SSOTokenInfo tokenInfo) throws SSOException {
        String issuedToken = null;

        if((issuedToken= SSOTokenMgr.issueAuthenToken(
                        tokenInfo.getClientIP(), tokenInfo.getAuthenMethod(),
                        tokenInfo.getUID(), tokenInfo.getCN(),tokenInfo.getSSN(), tokenInfo.getCompID(),
                        tokenInfo.getBizID(), tokenInfo.getType())) == null) {
			throw new SSOException(-1, "KA_WEB_FAIL_CREATE_AUTHEN_TOKEN");
        }
        return issuedToken;
	}

    /**
     * Decrypts the token, parses it into an SSOTokenInfo, and checks it with SSOTokenMgr against
     * the caller's address. DIFF_CLIENT_IP and TOKEN_TIMEOUT become error-page exceptions carrying
     * message keys.
     */
    protected SSOTokenInfo verifySSOToken(String clientIP, String enc_pmi_sso_token) throws SSOException {

	String pmi_sso_token = null;
	SSOTokenInfo tokenInfo = new SSOTokenInfo();
	String issuedToken = null;
	int ret = 0;

	if(SSOLogger.isDebug())
		SSOLogger.logger.debug("===verify sso token ===");

        // Only the token length is logged, with 0 for null.
        SSOLogger.logger.debug(new StringBuffer("enc_pmi_sso_token length :: ").append(enc_pmi_sso_token == null ? 0 : enc_pmi_sso_token.length()).toString());

	//Decrypt
	if((pmi_sso_token = SSOCrypto.doDecrypt(enc_pmi_sso_token, ""))== null) {
		if(SSOLogger.isDebug())
			SSOLogger.logger.debug("sso token - Failed to decrypt!!");
		throw new SSOException(SSOException.ERROR_PAGE,"Failed to decrypt.");
	}

        // Any parse failure is reported as the same invalid-token error.
        try {
            tokenInfo = new SSOTokenInfo();
            tokenInfo.parseToken(pmi_sso_token);
        } catch(Exception e) {
		throw new SSOException(SSOException.ERROR_PAGE,"Invalid sso token!!");
        }

	if(SSOLogger.isInfo()) {
			SSOLogger.logger.info(new StringBuffer("SSOTime :: ").append(tokenInfo.getTimestamp()).toString());
			SSOLogger.logger.info(new StringBuffer("SSOMETHOD :: ").append(tokenInfo.getAuthenMethod()).toString());
			SSOLogger.logger.info(new StringBuffer("SSOUID :: ").append(tokenInfo.getUID()).toString());
			SSOLogger.logger.info(new StringBuffer("SSOCN :: ").append(tokenInfo.getCN()).toString());
	}


	if((ret=SSOTokenMgr.verifyauthenToken(clientIP, tokenInfo)) != 0) {
		if(ret == SSOTokenMgr.DIFF_CLIENT_IP) {
			throw new SSOException(SSOException.ERROR_PAGE,"KA_WEB_DIFF_CLIENT_ADDR");
		}
		else if(ret == SSOTokenMgr.TOKEN_TIMEOUT) {
			throw new SSOException(SSOException.ERROR_PAGE,"KA_WEB_EXPIRED_AUTHEN_TOKEN");
		}
	}
	return tokenInfo;
   }

	/**
	 * Chooses "?" or "&" depending on whether errorUrl already has a query. For example,
	 * "/err.jsp" gives "/err.jsp?errorCode=..." and "/err.jsp?l=en" gives
	 * "/err.jsp?l=en&errorCode=...".
	 */
	private void setError(SSOResponseCtx response, String code, String msg) {
		response.setResultCode(SSOResponseCtx.REDIRECT_RC);
		String errorUrl = SSO10Conf.errorUrl;
		if(errorUrl.indexOf("?") == -1)
			response.setLocation(errorUrl + "?errorCode=" + code + "&errorMsg=" + KAUtil.urlEncode(msg) );
        else
			response.setLocation(errorUrl + "&errorCode=" + code + "&errorMsg=" + KAUtil.urlEncode(msg) );
	}

	/**
	 * Uses a case-sensitive suffix match. A null list matches nothing, so in doService every URI
	 * containing a dot then passes through.
	 */
	protected boolean isAvailableExt(String uri) {
		if(SSO10Conf.filteringExts == null)
			return false;

        for(int i=0; i<SSO10Conf.filteringExts.length ; i++) {
			if(uri.endsWith(SSO10Conf.filteringExts[i])) {
				return true;
			}
		}
		return false;
	}

	protected boolean verifySSOSession(String clientip, SSO10Principal principal) throws SSOException {

        // Rejects only when the principal fails the IP check and IP checking is enabled; otherwise
        // returns true.
        if(!principal.isValid(clientip) && SSOConf.m_bCheckIP)
		    throw new SSOException(SSOException.ERROR_PAGE,"KA_WEB_DIFF_CLIENT_ADDR");

		return true;
	}


	protected String genPrincipal(SSORequestCtx ssoRequest, SSOTokenInfo tokenInfo) throws SSOException {

	SSO10Principal principal = null;
	String extIdList;
	String[] avp = null;
	String[] extIds = null;
	SSOSessionManager mgr = null;

	// An empty privilege selects the constructor without a privilege argument.
	if(tokenInfo.getPrivilege().equals("")) {
		principal = new SSO10Principal(tokenInfo.getClientIP(), tokenInfo.getAuthenMethod(),
                                tokenInfo.getUID(), tokenInfo.getCN(),tokenInfo.getSSN(), tokenInfo.getCompID(),
								tokenInfo.getBizID(), tokenInfo.getType());
	} else {
		principal = new SSO10Principal(tokenInfo.getClientIP(), tokenInfo.getAuthenMethod(),
								tokenInfo.getUID(), tokenInfo.getCN(), tokenInfo.getSSN(),tokenInfo.getCompID(),
								tokenInfo.getBizID(), tokenInfo.getType(), tokenInfo.getPrivilege());
	}

	// extIDs are "," separated "key=value" pairs.
	extIdList = tokenInfo.getExtID().trim();
		// Ensures a trailing comma before tokenizing. For example, "dept=A,team=B" becomes
		// "dept=A,team=B," and adds attributes dept=A and team=B. Blank entries and entries that
		// parsingKeyValue rejects with an exception are skipped.
		if(!extIdList.equalsIgnoreCase("")) {

		if((extIdList.lastIndexOf(",") != (extIdList.length()-1))) {
				extIdList +=",";
			}

		extIds = KAStringTokenizer.getTokens(extIdList,",");

		for(int i=0; i<extIds.length;i++) {
			try {
					if(extIds[i].trim().equalsIgnoreCase(""))
					continue;
			avp = KAUtil.parsingKeyValue(extIds[i],"=");
			} catch (Exception e) {continue;}

			principal.addAttribute(avp[0], avp[1]);
		}
		}

			// session context
	SSOSession session = ssoRequest.getSession();
		// Stored under the key doService reads on later requests. Registering the uid with the
		// session manager maps it to this session id, and any exception from that step is
		// swallowed so login still proceeds.
		session.setAttribute("SSOPRINCIPAL",principal);

		try {
			mgr = SSOSessionFactory.getSessionManager();
			mgr.addUid(principal.getUid(), session.getId());
		} catch (Exception ex) {}

	return session.getId();
	}

    /**
     * Rebuilds the current URL, dropping the pmi-sso-return parameter and everything after it;
     * this also catches pmi-sso-return2, which contains the same text. For example,
     * "a=1&pmi-sso-return=X" has index 4, keeps "a=1" and gives url?a=1.
     */
    private String getReturnURL(SSORequestCtx ssoRequest) {

        String url =null;
        String querystring =null;
        int index=0;

        url = ssoRequest.getRequestURL();
        querystring = ssoRequest.getQueryString();

        if (querystring != null && !querystring.trim().equalsIgnoreCase("")) {
			index = querystring.indexOf("pmi-sso-return");

			if (index > 1) {
				// keep only the parameters before pmi-sso-return
				querystring = querystring.substring(0, index-1);
				url = url + "?" + querystring;
			} else if (index==0 || index ==1) {
				// query starts with pmi-sso-return: return the bare URL
			} else {
				url = url + "?" + querystring;
			}
        }
		return url;
    }

    /**
     * Always returns true.
     */
    private boolean setAttribute(SSORequestCtx ssoRequest, String key, String value) {
		SSOSession session = ssoRequest.getSession();
		session.setAttribute(key, value);
	return true;
	}

    private String getCookieValue(SSORequestCtx request, String name) {
        Cookie cookie = request.getCookie(name);
        String cookieValue = null;
        if (cookie == null)
            return null;
		cookieValue = cookie.getValue();
		return cookieValue;
    }

	/**
	 * True only for the value "true", ignoring case and surrounding spaces; a missing key or
	 * parameter gives false.
	 */
	private boolean isSetPass(SSORequestCtx request, String key) {
		String value = null;

		if (key == null) return false;

		value = request.getParameter(key);

		if (value == null || value.trim().equals("")) {
			return false;
		} else if (value.trim().equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

    private boolean isIgnoreDomain(SSORequestCtx request) {
		String host = request.getServerName();
		String port = new StringBuffer().append(request.getServerPort()).toString();

		if (SSO10Conf.hashIgnoreDomain == null) return false;
		// Checks three ways, in order: any host on this port, this host on any port, then the
		// exact pair. For example, an entry ("*", "8081") ignores every host served on 8081.
		if (SSO10Conf.hashIgnoreDomain.containValue("*", port)) return true;
		if (SSO10Conf.hashIgnoreDomain.containValue(host, "*")) return true;
		if (SSO10Conf.hashIgnoreDomain.containValue(host, port)) return true;

		return false;
    }
}
