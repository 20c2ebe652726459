/*
 * Handles each filtered web request for the SSO agent. doService sends health-check URIs, SSO
 * return tokens and ACL-protected pages to the process_* methods, and each of those fills an
 * SSOResponseCtx with a result code, a redirect location or a body. Requests to the SSO server are
 * built the same way each time: a query string is encrypted with SSOCrypto, then from, sinfo and
 * KoreaOnly parameters are added after getServerScheme() and a configured path. Tokens coming back
 * are decrypted and parsed into SSOTokenInfo, and genPrincipal turns them into an SSO10Principal
 * stored in the session. All settings are read from SSO10Conf's static fields, which are loaded
 * once when getInstance first creates the singleton.
 */
package com.eldelor.access.sso.sso10;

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
import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOCrypto;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOLogger;
import com.eldelor.access.util.SSOServerInfo;

import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;

public class SSO10Protocol extends SSOProtocol {

	/**
	 * Created lazily in getInstance under the class lock, then shared by every request.
	 */
	private static SSO10Protocol instance = null;
	/**
	 * Kept only for toString in init. Every other method reads the settings through SSO10Conf's
	 * static fields.
	 */
	private static SSO10Conf protocolConf = null;
	/**
	 * Shared by all requests. doService, process_health_pmi_sso and process_pmi_sso reassign it
	 * from SessionKey.getInstance(). process_health_pmi_issue declares a local with the same name,
	 * which hides this field.
	 */
	private static SessionKey sessionKey=null;
	private static KeyInfo keyInfo=null;

//=============================================================================
//	loger
//=============================================================================
	private static Logger Loger = Logger.getLogger(SSO10Protocol.class.getName());

//=============================================================================
//	singleton
//=============================================================================
	private SSO10Protocol() {
	}

	/**
	 * Synchronized so that only one thread runs the first creation and init. Every later call
	 * returns the same object.
	 */
	public static synchronized SSOProtocol getInstance() throws SSOException {
		if (instance == null) {
			instance = new SSO10Protocol();
			// instance is assigned before init runs. If init throws, later calls return this
			// object without running init again.
			instance.init();
		}
		return instance;
	}

	private void init() throws SSOException {
		StringBuffer error = new StringBuffer();

		protocolConf = new SSO10Conf();
		// readConf loads the SSO10Conf static fields that doService and every process_* method
		// read.
		protocolConf.readConf(error);

		if (Loger.isDebugEnabled()) {
			Loger.debug(protocolConf.toString());
		}
	}

	/**
	 * SSOProtocol Service Function
	 */
	public void doService(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) {
 		ACLMatchResult matchResult = null;
		SSOTokenInfo tokenInfo = null;
		String queryStr = null;
		String clientIP = null;
		SSOSession session = null;
		SSO10Principal principal = null;
		String enc_pmi_sso_token = null;
		String ssoMark = null;
		// Fetched before any routing. A null server is treated as the SSO server being down, and
		// non-health requests are then bypassed.
		SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();

		try {
			String uri = ssoRequest.getRequestURI();

			// With WebLogic enabled, the client IP comes only from the WL-Proxy-Client-IP header,
			// which is null when a request arrives without that header.
			if (SSOConf.m_useWeblogic) {
				clientIP = ssoRequest.getServletRequest().getHeader("WL-Proxy-Client-IP");
			}
			else {
				clientIP = ssoRequest.getClientIP();
			}

			// Health-check URIs are matched by suffix and handled before the server-down, session
			// and ACL checks. Each of them answers with a text body instead of a redirect.
			if (uri.endsWith("health-pmi-sso.jsp")) {
				process_health_pmi_sso(ssoRequest, ssoResponse);
				return;
			}
			else if (uri.endsWith("health-pmi-issue.jsp")) {
				process_health_pmi_issue(ssoRequest, ssoResponse, clientIP);
				return;
			}
			else if (uri.endsWith("health-pmi-sso-return.jsp")) {
				process_health_pmi_sso_return(ssoRequest, ssoResponse, clientIP);
				return;
			}else{
				// Only non-health requests get the SSO10 marker, client IP and URI appended to the
				// response info.
				ssoResponse.appendInfo("SSO10");
				ssoResponse.appendInfo(clientIP);
				ssoResponse.appendInfo(uri);
			}

			if (serverInfo == null) {
				ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
				if (SSOLogger.isInfo()) {
					SSOLogger.logger.info("SSO Server is Down.!!");
				}
				return;
			}

			// This return sets no result code, so the response keeps the code it already had.
			if ( isIgnoreDomain(ssoRequest) ) {
				return;
			}

			session = ssoRequest.getSession();

			// 이미 SSO 를 사용하여 session 이 생성된 경우 (session 에 'sso=ok' 가 있어야 함)
			if ((queryStr = ssoRequest.getParameter("sso")) != null && queryStr.equals("ok") && "ok".equals(session.getAttribute("sso"))) {
				// This bypass needs both the sso=ok request parameter and the session attribute
				// "ok". The parameter alone does not skip SSO.
				ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
				return;
			}

			//=============================================================================
			// session 에 'sso=ok' 가 들어 있는 경우 request parameter 가 없어도
			// SSO 를 bypass 한다.
			//=============================================================================
			if ( SSO10Conf.bUseSessionBypass == true ) {
				// In this mode the session attribute alone is enough, so a request without the sso
				// parameter is also bypassed.
				if ( SSOLogger.isDebug() ) {
					SSOLogger.logger.debug( "===== [SSO10Conf.bUseSessionBypass] =====" );
				}

				if ((ssoMark = (String)session.getAttribute("sso")) != null) {
					if ( SSOLogger.isDebug() ) {
						SSOLogger.logger.debug( new StringBuffer(256)
								.append( "===== [SSO10Conf.bUseSessionBypass] :: [")
								.append( ssoMark )
								.append( "] =====" )
								.toString()
							 );
					}
					// Any session value other than "ok" falls through to normal processing.
					if ( ssoMark.equals("ok") ) {
						ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
						return;
					}
				}
			}

			// check uri extension
			if ( ! isAvailableExt(uri) && uri.indexOf(".") != -1 ) {
				// A URI that contains a dot but ends with none of the configured extensions is
				// bypassed. A URI with no dot is always processed. Example with extensions
				// {".jsp"}: "/a.gif" is bypassed, while "/a.jsp" and "/main" go on.
				ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
				return;
			}

			// The key is created lazily on first use. Its age is not checked here, unlike in
			// process_pmi_sso.
			if (SSOConf.m_bUseSessionKey) {
				sessionKey = SessionKey.getInstance();
				if (sessionKey.getSessionKey() == null) {
					sessionKey.createSessionKey();
				}
			}

			// serviceType "integrate" looks for pmi-sso-return, and any other value looks for
			// pmi-sso-return2. The raw query string is checked only to see whether the parameter
			// is present. The value passed on comes from getParameter.
			if (SSO10Conf.serviceType.equals("integrate")) {
				queryStr = KAUtil.getQueryString(ssoRequest.getQueryString(), "pmi-sso-return");
				if (queryStr != null) {
					queryStr = ssoRequest.getParameter("pmi-sso-return");
					process_pmi_sso_return(ssoRequest, ssoResponse, clientIP, queryStr);
					return;
				}
			}
			else {
				queryStr = KAUtil.getQueryString(ssoRequest.getQueryString(), "pmi-sso-return2");
				if (queryStr != null) {
					queryStr = ssoRequest.getParameter("pmi-sso-return2");
					process_pmi_sso_return2(ssoRequest, ssoResponse, clientIP, queryStr);
					return;
				}
			}

			try {
				// Sets the authentication method the ACL match sees: "anonymous" when there is no
				// principal, otherwise the principal's own method. If the attribute is of another
				// type, the ClassCastException is swallowed and no method is set.
				if ((principal = (SSO10Principal)session.getAttribute("SSOPRINCIPAL")) == null) {
					ssoRequest.setAuthnMehtod("anonymous");
				}
				if (principal != null) {
					ssoRequest.setAuthnMehtod(principal.getAuthenMethod());
				}
			}
			catch (ClassCastException e) {}

			//=============================================================================
			// ACL MATCH
			//=============================================================================
 			SSOACLManager aclMgr = SSOACLManager.getInstance();
			// Only URL_MATCH_REQ_AUTHN leads to the redirect to the SSO server. Every other result
			// bypasses.
			matchResult = aclMgr.match(ssoRequest);

			if (matchResult.getResultCode() == ACLMatchResult.URL_MATCH_REQ_AUTHN) {
				// The session check runs between session.access and session.endAccess. After it,
				// process_pmi_sso builds the redirect using the authentication method the ACL
				// requires.
				session.access();
				verifySSOSession(clientIP,principal);
				session.endAccess();

				process_pmi_sso(ssoRequest, ssoResponse, matchResult.getReqAuthnMethod());

				if(SSOLogger.isDebug()) {
					SSOLogger.logger.debug("process_pmi_sso!!");
				}
			}
			else {
				if(SSOLogger.isDebug()) {
					SSOLogger.logger.debug("Not Match ACL!!");
				}
				ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
			}
		}
		catch (SSOException ex) {
			// Any SSOException, including "Server Down!!" from process_pmi_sso, turns into a
			// bypass, so the page is served without SSO. Runtime exceptions are not caught here.
			ex.printStackTrace();
			if(SSOLogger.isDebug())SSOLogger.logger.debug("Exception SSO10Protocol!!");
			ssoResponse.setResultCode(SSOResponseCtx.BYPASS_RC);
		}
	}


	/**
	 * Returns, as the response body, the URL an agent health check should call: scheme,
	 * SSOConf.pmiSso, then from, health-pmi-sso, optional sinfo and KoreaOnly. SENDDATA_RC is set
	 * first, so each early return still sends its SSO_NOK$...$ body.
	 */
	protected void process_health_pmi_sso(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse) {

		SSOQueryInfo queryInfo = null;
		String pmi_sso_query = null;
		String enc_pmi_sso_query = null;
		StringBuffer query = new StringBuffer();
		String sInfo = null;

		ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);

		if (getServerScheme() == null) {
			ssoResponse.setBody("SSO_NOK$KA_SSO_SERVER_DOWN$");
			return;
		}

		// The query carries the agent IP, the "form-based" method and an empty return URL.
		queryInfo = new SSOQueryInfo(SSO10Conf.agentIP, "form-based", "");

		pmi_sso_query = queryInfo.getQueryString();

		if (SSOConf.m_bUseSessionKey) {
			sessionKey = SessionKey.getInstance();
			// The key is renewed once its creation time plus SSOConf.sessionKeyExpireTime falls
			// before now. Both are in milliseconds, as currentTimeMillis is. Example: a key
			// created at 1000 with an expiry of 500 is renewed on any call after 1500.
			if (sessionKey.getSessionCreateTime() + SSOConf.sessionKeyExpireTime < System.currentTimeMillis()) {
				sessionKey.createSessionKey();
			}
			sInfo = sessionKey.getPublicKeyEncrypt();
		}

		try {
			enc_pmi_sso_query = SSOCrypto.doEncrypt(pmi_sso_query, "");
		}
		catch (SSOException e) {
			ssoResponse.setBody("SSO_NOK$KA_SSO_AGENT_FAIL_ENCRYPT_DATA$");
			return;
		}

		// from always comes first with "?", and every later parameter is joined with "&".
		query.append(new StringBuffer().append("?from=").append(KAUtil.urlEncode(SSOConf.gid)).toString());
		query.append(new StringBuffer().append("&health-pmi-sso=").append(KAUtil.urlEncode(enc_pmi_sso_query)).toString());
		if (SSOConf.m_bUseSessionKey) {
			query.append(new StringBuffer().append("&sinfo=").append(KAUtil.urlEncode(sInfo)).toString());
		}
		if (SSOConf.koreadonly) {
			query.append("&KoreaOnly=true");
		}

		ssoResponse.setBody(new StringBuffer().append(getServerScheme()).append(SSOConf.pmiSso).append(query.toString()).toString());
	}


	/**
	 * Builds a "$"-separated issue record for the uid, cn, ssn and optional dn request parameters,
	 * encrypts it, and returns the pmiSso URL with a health-pmi-issue parameter as the body.
	 */
	protected void process_health_pmi_issue(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse, String clientIP) {

		StringBuffer query = new StringBuffer();
		SessionKey sessionKey = null;
		String sInfo = null;

		String issueQueryData = null;
		String encIssueQueryData = null;
		String uid = null;
		String cn = null;
		String ssn = null;
		String dn = null;

		ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);

		uid = ssoRequest.getParameter("uid");
		cn = ssoRequest.getParameter("cn");
		ssn = ssoRequest.getParameter("ssn");
		dn = ssoRequest.getParameter("dn");
		if (SSOConf.m_bUseSessionKey) {
			sessionKey = SessionKey.getInstance();
			if (sessionKey.getSessionCreateTime() + SSOConf.sessionKeyExpireTime < System.currentTimeMillis()) {
				sessionKey.createSessionKey();
			}
		}

		// Without dn the record ends in ",,1$". With dn it ends in ",,1,^" plus dn and "$".
		// Example: uid "u1", cn "c", ssn "s", dn "d" gives "...$form-based$$u1$c$s$,,1,^d$". A
		// missing uid, cn or ssn is appended as the text "null".
		if ( dn == null ){
			issueQueryData = new StringBuffer()
								.append(KADateTool.getCurrentDate())
								.append("$")
								.append(clientIP)
								.append("$")
								.append("form-based")
								.append("$")
								.append("")
								.append("$")
								.append(uid)
								.append("$")
								.append(cn)
								.append("$")
								.append(ssn)
								.append("$")
								.append("")
								.append(",")
								.append("")
								.append(",")
								.append("1")
								.append("$")
								.toString();
		}else{
			issueQueryData = new StringBuffer()
								.append(KADateTool.getCurrentDate())
								.append("$")
								.append(clientIP)
								.append("$")
								.append("form-based")
								.append("$")
								.append("")
								.append("$")
								.append(uid)
								.append("$")
								.append(cn)
								.append("$")
								.append(ssn)
								.append("$")
								.append("")
								.append("," + "")
								.append(",")
								.append("1" + ",^")
								.append(dn)
								.append("$")
								.toString();
		}
		// The scheme is resolved after the record is built but before encryption, so a server that
		// is down stops the method before any encryption.
		String serverScheme = getServerScheme();

		if (serverScheme == null) {
			ssoResponse.setBody("SSO_NOK$KA_SSO_SERVER_DOWN$");
			return;
		}

		try {
			encIssueQueryData = SSOCrypto.doEncrypt(issueQueryData, "");
		}
		catch(Exception ex) {
			ssoResponse.setBody("SSO_NOK$KA_SSO_AGENT_FAIL_ENCRYPT_DATA$");
			return;
		}

		query.append(serverScheme);
		// Unlike the other builders, health-pmi-issue opens the query here and from follows it.
		// This value is encoded with URLEncoder.encode, not KAUtil.urlEncode.
		query.append(new StringBuffer().append(SSOConf.pmiSso).append("?health-pmi-issue=").append(URLEncoder.encode(encIssueQueryData)).toString());
		query.append(new StringBuffer().append("&from=").append(KAUtil.urlEncode(SSOConf.gid)).toString());
		if (SSOConf.m_bUseSessionKey) {
			// sInfo is read from the local key, after any renewal made above.
			sInfo = sessionKey.getPublicKeyEncrypt();
			query.append(new StringBuffer().append("&sinfo=").append(KAUtil.urlEncode(sInfo)).toString());
		}
		if (SSOConf.koreadonly) {
			query.append("&KoreaOnly=true");
		}

		ssoResponse.setBody(query.toString());
	}


	/**
	 * Reads health-pmi-sso-return straight from the raw query string, verifies it and stores a
	 * principal. The body is "SSO_OK$" on success or "SSO_NOK$" plus the error message and "$" on
	 * failure.
	 */
	protected void process_health_pmi_sso_return(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse, String clientIP) {

		SSOTokenInfo queryInfo = null;
		String enc_pmi_sso_return = null;

		ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);

		enc_pmi_sso_return = KAUtil.getQueryString(ssoRequest.getQueryString(), "health-pmi-sso-return");

		try {
			queryInfo = healthVerifySSOToken(clientIP, enc_pmi_sso_return);
		}
		catch (SSOException ex) {
			String errMsg = ex.getErrorMessage();
			// healthVerifySSOToken reports a failed decryption with the ENCRYPT message, and it is
			// rewritten here to KA_SSO_AGENT_FAIL_DECRYPT_DATA. Other messages pass through
			// unchanged.
			if ( "KA_SSO_AGENT_FAIL_ENCRYPT_DATA".equalsIgnoreCase(ex.getErrorMessage()) ) {
				errMsg = "KA_SSO_AGENT_FAIL_DECRYPT_DATA";
			}
			ssoResponse.setBody(new StringBuffer().append("SSO_NOK$").append(errMsg).append("$").toString());
			return;
		}

		// genPrincipal stores the principal in the session, so this health return also sets the
		// session's logged-in user.
		genPrincipal(ssoRequest, queryInfo);

		ssoResponse.appendInfo("pmi-sso-return");
		ssoResponse.appendInfo(queryInfo.getUID());

		ssoResponse.setBody("SSO_OK$");
	}


	/**
	 * Decrypts with an empty second argument. A null result throws with
	 * KA_SSO_AGENT_FAIL_ENCRYPT_DATA, and any parse failure throws with
	 * KA_SSO_AGENT_INVALID_TOKEN.
	 */
	protected SSOTokenInfo healthVerifySSOToken(String clientIP, String enc_pmi_sso_token) throws SSOException {
		String pmi_sso_token = null;
		SSOTokenInfo tokenInfo = new SSOTokenInfo();

		if(SSOLogger.isDebug())SSOLogger.logger.debug("===health verify sso token ===");

		pmi_sso_token = SSOCrypto.doDecrypt(enc_pmi_sso_token, "");

		if (pmi_sso_token == null)throw new SSOException(SSOException.ERROR_PAGE, "KA_SSO_AGENT_FAIL_ENCRYPT_DATA");

		try {
			// Replaces the SSOTokenInfo created in the declaration, so a parse starts from a fresh
			// object.
			tokenInfo = new SSOTokenInfo();
			tokenInfo.parseToken(pmi_sso_token);
		}
		catch (Exception e) {
			throw new SSOException(SSOException.ERROR_PAGE, "KA_SSO_AGENT_INVALID_TOKEN");
		}

		return tokenInfo;
	}


	/**
	 * Handles the token sent back in "integrate" mode. It verifies the token, chooses the return
	 * URL, stores the principal, then redirects with cookies to loginPostProcUrl carrying
	 * returnurl.
	 */
	protected void process_pmi_sso_return(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse, String clientIP, String enc_pmi_sso_return) throws SSOException {

		SSOTokenInfo queryInfo = null;
		String returnURL = null;
		String code = null;

		code = ssoRequest.getParameter("code");

		try {
			queryInfo = verifySSOToken(clientIP, enc_pmi_sso_return);
		}
		catch (SSOException ex) {
			// A decryption or parse failure redirects to the configured error URL with the
			// exception's code and message.
			setError(ssoResponse, String.valueOf(ex.getErrorCode()), ex.getErrorMessage());
			return;
		}

		//=============================================================================
		// retURL must be urlEncoded
		//=============================================================================
		String refererURL = (String)ssoRequest.getSession().getAttribute("return_url");
		// A non-empty return_url in the session wins over the URL rebuilt from this request.
		// Either one is URL-encoded once before going into the redirect.
		returnURL = getReturnURL(ssoRequest);
		if ((refererURL != null) && (!refererURL.equals(""))) {
			returnURL = refererURL;
		}
		returnURL = KAUtil.urlEncode(returnURL);

		if(!SSOConf.m_bCheckIP) {
			// With IP checking off, the token's client IP is replaced by the IP seen on this
			// request before the principal is built.
			queryInfo.setClientIP(clientIP);
		}

		// When password expiry is on and code is "9", msg is appended unencoded as &expire= after
		// the encoded return URL. It therefore becomes its own parameter of the redirect, not part
		// of returnurl.
		if (SSOConf.m_bUsePasswdExpire && code != null && code.equals("9")){
			String expire = ssoRequest.getParameter("msg");
			returnURL = returnURL + "&expire="+expire;
		}
		genPrincipal(ssoRequest, queryInfo);

		// setPassKey names a request parameter. When that parameter is "true", the same name is
		// stored in the session with the value "true".
		if ( isSetPass(ssoRequest, SSO10Conf.setPassKey) ) {
			setAttribute(ssoRequest, SSO10Conf.setPassKey, "true");
		}

		ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);

		// An absolute loginPostProcUrl is used as-is with "?returnurl=" added directly. A relative
		// one gets the scheme, server name and port put in front of it.
		if ( SSO10Conf.loginPostProcUrl.startsWith("http://") || SSO10Conf.loginPostProcUrl.startsWith("https://") ) {
			ssoResponse.setLocation(new StringBuffer().append(SSO10Conf.loginPostProcUrl).append("?returnurl=").append(returnURL).toString());
		}
		else {
			String domain = null;
			String requestHost = ssoRequest.getRequestURL();
			String port = null;
			String forcedPort = null;

			port = new StringBuffer().append(ssoRequest.getServerPort()).toString();
			// The port table maps a request port string to another port. Example: an entry
			// "8080:80" sends a request that arrived on 8080 to port 80. A blank or missing
			// mapping keeps the request port.
			if ( SSO10Conf.useForceRDPort ) {
				forcedPort = (String)SSO10Conf.hashForceRDPort.get(port);

				if ( forcedPort != null && !forcedPort.trim().equalsIgnoreCase("") ) {
					port = forcedPort;
				}
			}

			// The scheme prefix of the full request URL picks http or https. Without either
			// prefix, the bare configured path is used.
			if (requestHost.startsWith("http://")) {
				domain = new StringBuffer().append("http://").append(ssoRequest.getServerName()).append(":").append(port).append(SSO10Conf.loginPostProcUrl).toString();
			}
			else if (requestHost.startsWith("https://")) {
				domain = new StringBuffer().append("https://").append(ssoRequest.getServerName()).append(":").append(port).append(SSO10Conf.loginPostProcUrl).toString();
			}
			else {
				domain = SSO10Conf.loginPostProcUrl;
			}
			ssoResponse.setLocation(KAUtil.appendQueryString(domain, new StringBuffer().append("returnurl=").append(returnURL).toString()));
		}

		ssoResponse.appendInfo("pmi-sso-return");
		ssoResponse.appendInfo(queryInfo.getUID());
	}


	/**
	 * Handles the token sent back outside "integrate" mode. The value "none" means no token, and
	 * the user is sent to the confirm or login page. Any other value goes through verification and
	 * is redirected like process_pmi_sso_return, but without the session return_url and setPass
	 * handling.
	 */
	protected void process_pmi_sso_return2(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse, String clientIP, String enc_pmi_sso_return2) throws SSOException {

		SSOTokenInfo queryInfo = null;
		String returnURL = null;
		String code = null;
		String ssoallow = null;

 		returnURL = getReturnURL(ssoRequest);

		code = ssoRequest.getParameter("code");

		//=============================================================================
		// retURL must be urlEncoded
		//=============================================================================
		if(!SSO10Conf.bUseParamInLoginpage) {
			// In the param-in-loginpage mode the return URL is left unencoded. Otherwise it is
			// encoded once here.
			returnURL = KAUtil.urlEncode(returnURL);
		}

		if (SSOConf.m_bUsePasswdExpire && code != null && code.equals("9")){
			String expire = ssoRequest.getParameter("msg");
			returnURL = returnURL + "&expire="+expire;
		}

		// Compared ignoring case, and it must be non-null here. doService reaches this method only
		// after it has found the parameter.
		if ( enc_pmi_sso_return2.equalsIgnoreCase("none") ) {

			ssoallow = ssoRequest.getParameter("ssoallow");

			// Only the literal text "null" in ssoallow takes the confirm path. An absent ssoallow
			// or any other value goes to the login page.
			if ( ssoallow != null && ssoallow.equals("null") ) {

				if ( SSO10Conf.bUseParamInLoginpage ) {

					ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);

					// The session is marked sso=ok and the user is sent back with sso=ok in the
					// query. doService's sso=ok check then bypasses SSO on that next request.
					if ( SSO10Conf.confirmUrlChk ) {
						setAttribute(ssoRequest, "sso", "ok");
						ssoResponse.setBody( KAUtil.makeHTTPPostMsg( KAUtil.appendQueryString(returnURL, "ssoallow=null&sso=ok") ) );
					}
					else {
						ssoResponse.setBody( KAUtil.makeHTTPPostMsg( KAUtil.appendQueryString(SSO10Conf.confirmUrl, "ssoallow=null") ) );
					}
				}
				else {
					ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_RC);
					ssoResponse.setLocation(KAUtil.appendQueryString(SSO10Conf.confirmUrl, "ssoallow=null"));
				}
			}
			else {
				if ( SSO10Conf.bUseParamInLoginpage ) {
					ssoResponse.setResultCode(SSOResponseCtx.SENDDATA_RC);
					// bUseReturlInLoginpage is true unless sso10.use.NoReturlInLoginpage is set to
					// something other than "false". Only when it is true is returnurl added to the
					// login page address.
					if ( SSO10Conf.bUseReturlInLoginpage ) {
						ssoResponse.setBody( KAUtil.makeHTTPPostMsg( KAUtil.appendQueryString(SSO10Conf.loginUrl, new StringBuffer().append("returnurl=").append(returnURL).toString()) ) );
					}
					else {
						ssoResponse.setBody( KAUtil.makeHTTPPostMsg(SSO10Conf.loginUrl) );
					}
				}
				else {
					ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_RC);
					if ( SSO10Conf.bUseReturlInLoginpage ) {
						ssoResponse.setLocation(KAUtil.appendQueryString(SSO10Conf.loginUrl, new StringBuffer().append("returnurl=").append(returnURL).toString()));
					}
					else {
						ssoResponse.setLocation(SSO10Conf.loginUrl);
					}
				}
			}

			return;
		}

		try {
			// From here the steps match process_pmi_sso_return, except that the absolute-URL case
			// also uses appendQueryString.
			queryInfo = verifySSOToken(clientIP, enc_pmi_sso_return2);
		}
		catch (SSOException ex) {
			setError(ssoResponse, String.valueOf(ex.getErrorCode()), ex.getErrorMessage());
			return;
		}

		if(!SSOConf.m_bCheckIP) {
			queryInfo.setClientIP(clientIP);
		}
		genPrincipal(ssoRequest, queryInfo);

		ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);

		//SSO10Conf.loginPostProcUrl 에 'http' 가 붙은 fullpath 로 들어온 경우,
		//or 붙지 않은 문자열만 들어온 경우
		if ( SSO10Conf.loginPostProcUrl.startsWith("http://") || SSO10Conf.loginPostProcUrl.startsWith("https://") ) {
			ssoResponse.setLocation(KAUtil.appendQueryString(SSO10Conf.loginPostProcUrl, new StringBuffer().append("returnurl=").append(returnURL).toString()));
		}
		else {
			String domain = null;
			String requestHost = ssoRequest.getRequestURL();
			String port = null;
			String forcedPort = null;

			port = new StringBuffer().append(ssoRequest.getServerPort()).toString();
			if ( SSO10Conf.useForceRDPort ) {
				forcedPort = (String)SSO10Conf.hashForceRDPort.get(port);

				if ( forcedPort != null && !forcedPort.trim().equalsIgnoreCase("") ) {
					port = forcedPort;
				}
			}

			if (requestHost.startsWith("http://")) {
				domain = new StringBuffer().append("http://").append(ssoRequest.getServerName()).append(":").append(port).append(SSO10Conf.loginPostProcUrl).toString();
			}
			else if (requestHost.startsWith("https://")) {
				domain = new StringBuffer().append("https://").append(ssoRequest.getServerName()).append(":").append(port).append(SSO10Conf.loginPostProcUrl).toString();
			}
			else {
				domain = SSO10Conf.loginPostProcUrl;
			}
			ssoResponse.setLocation(KAUtil.appendQueryString(domain, new StringBuffer().append("returnurl=").append(returnURL).toString()));
		}

		ssoResponse.appendInfo("pmi-sso-return2");
		ssoResponse.appendInfo(queryInfo.getUID());
	}


	/**
	 * Builds the redirect that sends an unauthenticated request for a protected page to the SSO
	 * server. When no server is live it throws, and doService turns that into a bypass.
	 */
	protected void process_pmi_sso(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse, String authnMethod) throws SSOException {
		SSOQueryInfo queryInfo = null;
		String pmi_sso_query = null;
		String enc_pmi_sso_query = null;
		StringBuffer query = new StringBuffer();
		String querystring  = null;
		String retURL = null;
		Certificate certificate = null;
		PublicKey pubKey = null;
		String sInfo=null;

		if (getServerScheme() == null) {
			if (SSOLogger.isDebug()) { SSOLogger.logger.debug("Server Down!!"); }
			throw new SSOException("Server Down!!");
		}

		querystring  = ssoRequest.getQueryString();
		if(SSOLogger.isDebug())SSOLogger.logger.debug(new StringBuffer().append("querystring : ").append(querystring).toString());

		retURL = ssoRequest.getRequestURL();
		if(SSOLogger.isDebug())SSOLogger.logger.debug(new StringBuffer().append("retURL : ").append(retURL).toString());

		if (!(querystring == null || querystring.trim().equals(""))){
			retURL = new StringBuffer().append(retURL).append("?").append(querystring).toString();
		}
		if(SSOLogger.isDebug())SSOLogger.logger.debug(new StringBuffer().append("retURL-2 : ").append(retURL).toString());

		queryInfo = new SSOQueryInfo(SSO10Conf.agentIP, authnMethod , retURL);
		pmi_sso_query = queryInfo.getQueryString();
		if(SSOLogger.isDebug())SSOLogger.logger.debug(new StringBuffer().append("pmi-sso-query : ").append(pmi_sso_query).toString());

		if (SSOConf.m_bUseSessionKey) {
			sessionKey = SessionKey.getInstance();
			if (sessionKey.getSessionCreateTime() + SSOConf.sessionKeyExpireTime < System.currentTimeMillis()) {
				sessionKey.createSessionKey();
			}
			sInfo = sessionKey.getPublicKeyEncrypt();
		}

		// An encryption failure goes up as SSOException to doService, which bypasses.
		enc_pmi_sso_query = SSOCrypto.doEncrypt(pmi_sso_query, "");
		if(SSOLogger.isDebug())SSOLogger.logger.debug(new StringBuffer().append("enc-pmi-sso-query : ").append(enc_pmi_sso_query).toString());

		query.append(new StringBuffer().append("?from=").append(KAUtil.urlEncode(SSOConf.gid)).toString());

		// "integrate" uses the pmi-sso parameter and the SSOConf.pmiSso path. Other modes use
		// pmi-sso2 and pmiSso2. This matches the pmi-sso-return and pmi-sso-return2 handling in
		// doService.
		if (SSO10Conf.serviceType.equals("integrate")) {
			query.append(new StringBuffer().append("&pmi-sso=").append(KAUtil.urlEncode(enc_pmi_sso_query)).toString());
		}
		else {
			query.append(new StringBuffer().append("&pmi-sso2=").append(KAUtil.urlEncode(enc_pmi_sso_query)).toString());
		}

		query.append(new StringBuffer().append("&returl=").append(KAUtil.urlEncode(retURL)).toString());

		if (SSOConf.m_bUseSessionKey) {
			query.append(new StringBuffer().append("&sinfo=").append(KAUtil.urlEncode(sInfo)).toString());
		}

		if (SSOConf.koreadonly) {
			query.append("&KoreaOnly=true");
		}

		ssoResponse.setResultCode(SSOResponseCtx.REDIRECT_WITH_COOKIE_RC);
		if (SSO10Conf.serviceType.equals("integrate")) {
			ssoResponse.setLocation(new StringBuffer().append(getServerScheme()).append(SSOConf.pmiSso).append(query.toString()).toString());
		}
		else {
			ssoResponse.setLocation(new StringBuffer().append(getServerScheme()).append(SSOConf.pmiSso2).append(query.toString()).toString());
		}
		ssoResponse.appendInfo("pmi-sso");
	}

	protected String getServerScheme() {

		SSOServerInfo serverInfo = null;
		String host = null;

		// server down 이 됐는지를 판별할 수 있는 정보를 필요로 한다.
		serverInfo = LiveCheckManager.getInstance().getServer();
		if (serverInfo == null) {
			return null;
		}

		if (SSOLogger.isDebug()) {
			SSOLogger.logger.debug(new StringBuffer().append("server info :: ").append(serverInfo.toString()).toString());
		}

		if ( serverInfo.isUseHostName() ) {
			host = serverInfo.getHostName();
		}
		else {
			host = serverInfo.getSsoServerHost();
		}

		if (SSO10Conf.useSSL) {
			return new StringBuffer().append("https://").append(host).append(":").append(serverInfo.getSsoPort()).toString();
		}
		else {
			return new StringBuffer().append("http://").append(host).append(":").append(serverInfo.getSsoPort()).toString();
		}
	}


	/**
	 * maxAge -1 makes a browser-session cookie, dropped when the browser closes. Path "/" sends it
	 * with every request on the host.
	 */
	protected void addCookie(SSOResponseCtx response, String name, String value) {

		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		response.addCookie(cookie);
	}


	/**
	 * maxAge 0 tells the browser to delete the cookie. The path "/" matches the one addCookie
	 * sets, so it replaces that cookie.
	 */
	protected void expireCookie(SSOResponseCtx response, String tokenName) {

		Cookie cookie = new Cookie(tokenName, "expired");
		cookie.setMaxAge(0);
		cookie.setPath("/");
		response.addCookie(cookie);
	}


	/**
	 * Passes the token's fields to SSOTokenMgr.issueAuthenToken. A null token becomes SSOException
	 * -1 with KA_WEB_FAIL_CREATE_AUTHEN_TOKEN.
	 */
	protected String genSSOToken(SSOTokenInfo tokenInfo) throws SSOException {

		String issuedToken = null;

		if ((issuedToken = SSOTokenMgr.issueAuthenToken(
				tokenInfo.getClientIP(), tokenInfo.getAuthenMethod(),
				tokenInfo.getUID(), tokenInfo.getCN(), tokenInfo.getSSN(),
				tokenInfo.getCompID(), tokenInfo.getBizID(), tokenInfo.getType()
			)) == null)
			throw new SSOException(-1,  "KA_WEB_FAIL_CREATE_AUTHEN_TOKEN");

		return issuedToken;
	}


	/**
	 * Decrypts and parses the same way as healthVerifySSOToken, but uses the messages "Failed to
	 * decrypt." and "Invalid sso token!!". setError passes them on to the error page.
	 */
	protected SSOTokenInfo verifySSOToken(String clientIP, String enc_pmi_sso_token) throws SSOException {
		String pmi_sso_token = null;
		SSOTokenInfo tokenInfo = new SSOTokenInfo();

		if(SSOLogger.isDebug())SSOLogger.logger.debug("===verify sso token ===");

		// This call is not wrapped in a level check, so the string is built on every call. log4j
		// still drops it below debug level.
		Loger.debug(new StringBuffer().append("enc_pmi_sso_token :: ").append(enc_pmi_sso_token).toString());

		pmi_sso_token = SSOCrypto.doDecrypt( enc_pmi_sso_token, "");

		if (pmi_sso_token == null) {
			if(SSOLogger.isDebug())SSOLogger.logger.debug("sso token - Failed to decrypt!!");
			throw new SSOException(SSOException.ERROR_PAGE, "Failed to decrypt.");
		}

		try {
			tokenInfo = new SSOTokenInfo();
			tokenInfo.parseToken(pmi_sso_token);
		}
		catch (Exception e) {
			throw new SSOException(SSOException.ERROR_PAGE, "Invalid sso token!!");
		}

		if(SSOLogger.isDebug()) {
			// These lines are written at info level, but only when SSOLogger debug is on.
			SSOLogger.logger.info(new StringBuffer().append("SSOTime :: ").append(tokenInfo.getTimestamp()).toString());
			SSOLogger.logger.info(new StringBuffer().append("SSOMETHOD :: ").append(tokenInfo.getAuthenMethod()).toString());
			SSOLogger.logger.info(new StringBuffer().append("SSOMID :: ").append(tokenInfo.getMid()).toString());
			SSOLogger.logger.info(new StringBuffer().append("SSOUID :: ").append(tokenInfo.getUID()).toString());
			SSOLogger.logger.info(new StringBuffer().append("SSOCN :: ").append(tokenInfo.getCN()).toString());
		}

		return tokenInfo;
	}


	/**
	 * Adds errorCode and an encoded errorMsg, using "&" when the error URL already has a query.
	 * Example: "/err.jsp?l=ko" with code 3 becomes "/err.jsp?l=ko&errorCode=3&errorMsg=...".
	 */
	private void setError(SSOResponseCtx response, String code, String msg) {

		response.setResultCode(SSOResponseCtx.REDIRECT_RC);

		String errorUrl = SSO10Conf.errorUrl;

		if(errorUrl.indexOf("?")==-1)
			response.setLocation(new StringBuffer().append(errorUrl).append("?errorCode=").append(code).append("&errorMsg=").append(KAUtil.urlEncode(msg)).toString());
		else
			response.setLocation(new StringBuffer().append(errorUrl).append("&errorCode=").append(code).append("&errorMsg=").append(KAUtil.urlEncode(msg)).toString());
	}


	/**
	 * Does a case-sensitive suffix match against each configured extension. A null list returns
	 * false, so doService bypasses every URI that contains a dot.
	 */
	protected boolean isAvailableExt(String uri) {

		if ( SSO10Conf.filteringExts == null ) {
			return false;
		}

		for ( int i = 0; i < SSO10Conf.filteringExts.length; i++ ) {
			if ( uri.endsWith(SSO10Conf.filteringExts[i]) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for any input. doService calls it between session.access and endAccess.
	 */
	protected boolean verifySSOSession(String clientip, SSO10Principal principal) throws SSOException {
		return true;
	}

	/**
	 * Copies eleven token fields into a new SSO10Principal and stores it under SSOPRINCIPAL, which
	 * doService reads back. It also registers uid to session id with the session manager. A
	 * manager failure is swallowed, and the principal stays stored. Returns the session id.
	 */
	protected String genPrincipal(SSORequestCtx ssoRequest, SSOTokenInfo tokenInfo) {

		SSO10Principal principal = null;
		SSOSessionManager mgr = null;

		principal = new SSO10Principal (
			tokenInfo.getClientIP(),
			tokenInfo.getAuthenMethod(),
			tokenInfo.getUID(),
			tokenInfo.getCN(),
			tokenInfo.getSSN(),
			tokenInfo.getCompID(),
			tokenInfo.getBizID(),
			tokenInfo.getType(),
			tokenInfo.getMid(),
			tokenInfo.getGid(),
			tokenInfo.getDn()
		);

		SSOSession session = ssoRequest.getSession();
		session.setAttribute("SSOPRINCIPAL", principal);

		try {
			mgr = SSOSessionFactory.getSessionManager();
			mgr.addUid(principal.getUid(), session.getId());
		}
		catch ( Exception e ) {
			// nothing to do.
		}

		return session.getId();
	}

	//=============================================================================
	// get return url.
	//=============================================================================
	private String getReturnURL(SSORequestCtx ssoRequest) {

		String url = null;
		String querystring = null;
		int index = 0;

		url = ssoRequest.getRequestURL();
		querystring = ssoRequest.getQueryString();

		if ( !(querystring == null || querystring.trim().equalsIgnoreCase("")) ) {
			// Drops the pmi-sso-return parameter and everything after it from the query. This also
			// matches pmi-sso-return2. Example: "a=1&pmi-sso-return=X" finds index 4, keeps "a=1"
			// without its "&", and gives url?a=1. An index of 0 or 1 means nothing is kept before
			// the parameter, so no query is added. A missing match keeps the whole query.
			index = querystring.indexOf("pmi-sso-return");

			if (index > 1) {
				querystring = querystring.substring(0, index - 1);
				url = new StringBuffer().append(url).append("?").append(querystring).toString();
			}
			else if (index == 0 || index == 1) {
				//== do nothing ==
			}
			else {
				url = new StringBuffer().append(url).append("?").append(querystring).toString();
			}
		}

		return url;
	}

	/**
	 * Always returns true, and the result is not needed by callers.
	 */
	private boolean setAttribute(SSORequestCtx ssoRequest, String key, String value) {

		SSOSession session = ssoRequest.getSession();
		session.setAttribute(key, value);

		return true;
	}

	/**
	 * Returns null when the request has no cookie with that name.
	 */
	private String getCookieValue( SSORequestCtx request, String name ) {

		Cookie cookie = request.getCookie(name);

		if ( cookie == null ) {
			return null;
		}

		return cookie.getValue();
	}

	//=============================================================================
	// check setPass.
	//=============================================================================
	private boolean isSetPass(SSORequestCtx request, String key) {

		// A null key, which happens when sso10.use.setPass is absent, gives false. Otherwise the
		// parameter is trimmed and compared ignoring case, so " TRUE " counts as set.
		String value = null;

		if ( key == null ) {
			return false;
		}

		value = request.getParameter(key);

		if ( value == null || value.trim().equals("") ) {
			return false;
		}
		else if ( value.trim().equalsIgnoreCase("true") ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * The table is built from the sso10.domainIgnore entries, split at ":" into key and value.
	 * Three lookups are made in turn: ("*", port), (host, "*") and (host, port). Any hit returns
	 * true, and a null table returns false.
	 */
	private boolean isIgnoreDomain(SSORequestCtx request) {

		String host = request.getServerName();
		String port = new StringBuffer().append(request.getServerPort()).toString();

		if ( SSO10Conf.hashIgnoreDomain == null ) {
			return false;
		}

		if ( SSO10Conf.hashIgnoreDomain.containValue("*", port) ) {
			return true;
		}

		if ( SSO10Conf.hashIgnoreDomain.containValue(host, "*") ) {
			return true;
		}

		if ( SSO10Conf.hashIgnoreDomain.containValue(host, port) ) {
			return true;
		}

		return false;
	}
}
