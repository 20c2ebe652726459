/*
 * Acts as the application-side client of an SSO server. It stores an SSO10Principal in the HTTP
 * session, then sends the browser to the server with an encrypted token-issue request. It also
 * checks tokens and cookie values that come back, ends logins by clearing the session principal or
 * expiring cookies, and calls server endpoints over HTTP for federation, allow-list and ID checks,
 * with LDAP edits for ACLs. All settings come from the static SSOConf and SSO10Conf fields, and
 * the constructor writes the cookie keys there, so an instance must exist before any cookie
 * encryption or verification. Each server URL comes from getServerScheme, where null means no
 * usable server.
 */
package com.eldelor.access.api;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.filter.SSOResponseCtx;
import com.eldelor.access.km.SessionKey;
import com.eldelor.access.net.LiveCheckManager;
import com.eldelor.access.session.SSOSession;
import com.eldelor.access.session.SSOSessionFactory;
import com.eldelor.access.session.SSOSessionManager;
import com.eldelor.access.sso.sso10.SSO10Conf;
import com.eldelor.access.sso.sso10.SSO10Principal;
import com.eldelor.access.sso.sso10.SSOTokenInfo;
import com.eldelor.access.sso.sso10.SSOTokenMgr;
import com.eldelor.access.storage.LdapQueryAgent;
import com.eldelor.access.util.KACipherUtil;
import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.KAHttpConnection;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOCrypto;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOLogger;
import com.eldelor.access.util.SSOServerInfo;
import com.eldelor.util.KAException;

import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SSOService {

	private static final int	CODE_FAILED_RECEIVE_TOKEN = -1;
	/**
	 * Lazily created singleton, filled only by getInstance.
	 */
	private static SSOService	instance = null;
	/**
	 * Static, so setDebug on any instance changes it for all of them.
	 */
	private static boolean		isDebug = false;
	/**
	 * Copied once when the class is initialised, so a later change to SSOConf.m_sVersion is not
	 * seen by getVersion.
	 */
	private static String		version	= SSOConf.m_sVersion;
	private static Logger Loger = Logger.getLogger(com.eldelor.access.api.SSOService.class.getName());

	/**
	 * Constructor
	 * Cookie 암호화 키
	 */
	public SSOService()
	{
		// The keys go into static SSOConf fields, so every construction overwrites the values
		// shared by all instances and all threads.
		setCookieKey();

	}

	/**
	 * Fills the cookie key, MAC key and IV in SSOConf from Base64 text. verifySSOCookie and
	 * genIssueQueryCookie read enc_cookie_key and enc_iv, so this must have run before either of
	 * them is used.
	 */
	private static void setCookieKey()
	{
		SSOConf.enc_cookie_key 	= KACipherUtil.doDecodeBase64("");
		SSOConf.enc_mac_key 	= KACipherUtil.doDecodeBase64("");
		SSOConf.enc_iv			= KACipherUtil.doDecodeBase64("");
	}

	/**
	 * Return Single ton instance of SSOService.
	 */
	public synchronized static SSOService getInstance() {

		if (instance == null) {
			instance = new SSOService();
		}
		return instance;

	}

	public void test_1()
	{
		System.out.println("");
	}

	public void setDebug(boolean _debug)
	{
		isDebug = _debug;
	}

	/**
	 * SSO 버전을 반환한다.
	 */
	public String getVersion(){
		return version;
	}

	/**
	 * Turns each char into decimal digits that decrypt can split without separators. A two-digit
	 * code starts with 2 to 9, a three-digit code (100 to 199) starts with 1, and every other code
	 * gets a leading 0 and five digits. A null argument throws NullPointerException.
	 */
	public String encrypt( String p_in )
	{
		StringBuffer outStr = new StringBuffer();

		// Codes 20..199 are written as before (2 or 3 digits); any other code is written as 0 and
		// five digits, so decrypt can tell where it ends.
		for( int i=0; i < p_in.length(); i++ )
		{
			// Adding 1000000 and dropping the first digit pads to six characters, for example '\n'
			// (10) gives "000010" and a char of 44032 gives "044032", while 'A' stays "65" and 'e'
			// stays "101". Five digits hold every char value up to 65535.
			if( p_in.charAt(i) < 20 || p_in.charAt(i) > 199 )
				outStr.append(Integer.toString(1000000 + p_in.charAt(i)).substring(1));
			else
				outStr.append(Integer.toString(p_in.charAt(i)));
		}

		return outStr.toString();
	}

	/**
	 * Reverses encrypt by reading the first digit of each group: '0' means the next five digits,
	 * '1' means three digits starting at that '1', and anything else means two digits. For example
	 * "65101" gives "65" then "101", which is "Ae". Truncated input throws
	 * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
	 */
	public String decrypt( String p_in )
	{
		StringBuffer outStr = new StringBuffer();

		int i=0;
		while(i < p_in.length())
		{
			if(p_in.charAt(i) == '0')
			{
				outStr.append((new Character((char)(Integer.valueOf(p_in.substring(i+1, i+6)).intValue()))).toString());
				i += 6;
			}else if(p_in.charAt(i) == '1')
			{
				outStr.append((new Character((char)(Integer.valueOf(p_in.substring(i, i+3)).intValue()))).toString());
				i += 3;
			}else{
				outStr.append((new Character((char)(Integer.valueOf(p_in.substring(i, i+2)).intValue()))).toString());
				i += 2;
			}
		}

		return outStr.toString();
	}

	/**
	 * Splits a '$'-separated message into a modData in a fixed field order: cn, tel, hp, email,
	 * addr, question, answer, smsallow, emailallow, sex, birth. A '$' is appended before
	 * splitting, and only a result of exactly eleven tokens is accepted. Any other count returns
	 * SSO_NOK with no fields set.
	 */
	public modData getUserInfo( String provideMsg )
	{
		modData mdata = new modData();
		if (Loger.isDebugEnabled())
		{
			Loger.debug("provideMsg : " + provideMsg);
		}

		String[] provideData = KAStringTokenizer.getTokens( provideMsg +"$" , "$" );
		int len = provideData.length;

		if( len == 11 )
		{
			mdata.setCn(provideData[0]);
			mdata.setTel(provideData[1]);
			mdata.setHp(provideData[2]);
			mdata.setEmail(provideData[3]);
			mdata.setAddr(provideData[4]);
			mdata.setQuestion(provideData[5]);
			mdata.setAnswer(provideData[6]);
			mdata.setSmsallow(provideData[7]);
			mdata.setEmailallow(provideData[8]);
			mdata.setSex(provideData[9]);
			mdata.setBirth(provideData[10]);
			mdata.setCode(modData.SSO_OK);
			
		} else {
			mdata.setCode(modData.SSO_NOK);
			mdata.setMessage("?\u317d\ub663");
		}

		return mdata;

	}
	/**
	 * Delegates to SSOCrypto, passing sinfo, so the result and any failure behaviour are those of
	 * decrypProvideMsg.
	 */
	public String decrypProvideMSG( String encmsg , String sinfo )
	{
		return SSOCrypto.decrypProvideMsg(encmsg, sinfo);
	}

	/**
	 * Builds a GET-style URL with the user fields packed into one csv parameter as name=value
	 * pairs joined by commas. For example id "u1" and pass "p" give
	 * "psppath?csv=userid=u1,password=p,name=...,tel=...&operid=...&from=" plus the configured
	 * gid. Values are inserted as given, without URL encoding.
	 */
	public String makeModifyMsg(String psppath ,
					String id ,
					String pass ,
					String name ,
					String addr ,
					String email ,
					String tel ,
					String operid)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( psppath );
		sb.append("?");
		sb.append("csv=");
		sb.append("userid="+ id + ",");
		sb.append("password="+ pass +",");
		sb.append("name="+ name +",");
		sb.append("addr="+addr+",");
		sb.append("eamil="+email+",");
		sb.append("tel="+tel);
		sb.append("&");
		sb.append("operid="+operid);
		sb.append("&");
		sb.append("from="+SSOConf.gid);
		return sb.toString();
	}

	/**
	 * 세션의 SSOPRINCIPAL 에서 로그인 정보를 가져온다.
	 */
	public SSORspData ssoGetLoginData(HttpServletRequest request)
	{
		SSORspData rspData = new SSORspData();
		SSO10Principal principal = null;
		SSORequestCtx requestCxt	= new SSORequestCtx();
		requestCxt.setServletRequest(request);
		SSOSession session = requestCxt.getSession();
		
		if(!(( principal = (SSO10Principal)session.getAttribute("SSOPRINCIPAL") ) == null))
		{

			rspData.setUID(principal.getUid());
			rspData.setCN(principal.getName());
			rspData.setMID(principal.getM_mid());
			rspData.setCompID(principal.getCompID());
			rspData.setBizID(principal.getBizID());
			rspData.setPrivilege(principal.getPrivilege());
			rspData.setMethod(principal.getAuthenMethod());
			rspData.setGid(principal.getGid());
			rspData.setDn(principal.getDn());
			rspData.setPrincipal(principal);
			rspData.setCodeMessage(SSORspData.SSO_OK, "success");
		}
		else
		{
			rspData.setCodeMessage(SSORspData.SSO_NOK, "fail");
		}

		return rspData;
	}

	/**
	 * CookieValue를 검증한다.
	 */
	public SSORspData verifyCookieValue(String clientIP, String enc_pmi_sso_token) throws SSOException
	{
		SSORspData rspData = new SSORspData();
		SSOTokenInfo tokenInfo = null;
		
		try {
			tokenInfo = verifySSOCookie(clientIP,enc_pmi_sso_token);
			rspData.setUID(tokenInfo.getUID());
			rspData.setCN(tokenInfo.getCN());
			rspData.setSSN(tokenInfo.getSSN());
			rspData.setCompID(tokenInfo.getCompID());
			rspData.setBizID(tokenInfo.getBizID());
			rspData.setPrivilege(tokenInfo.getPrivilege());
			rspData.setMethod(tokenInfo.getAuthenMethod());
			rspData.setCodeMessage(SSORspData.SSO_OK, "success");
		}
		catch(SSOException ex) {
			// The error is logged only when debug logging is enabled, so failures are silent at
			// the default log level.
			if (Loger.isDebugEnabled())
			{
				Loger.error("EXCEP :: "+ ex.getErrorMessage());
			}
			rspData.setCodeMessage(SSORspData.SSO_NOK, "fail");
		}
		
		return rspData;
	}
	
	/**
	 * Decrypts the token with SSOCrypto, parses it into SSOTokenInfo, and then asks SSOTokenMgr to
	 * check it against the client address and expiry. A null decrypt result and any parse
	 * exception both become ERROR_PAGE SSOExceptions.
	 */
	protected SSOTokenInfo verifySSOToken(String clientIP, String enc_pmi_sso_token) throws SSOException {

		String pmi_sso_token = null;
		SSOTokenInfo tokenInfo = new SSOTokenInfo();
		String issuedToken = null;
		int	ret= 0;

		if( SSOLogger.isDebug())
		{
			SSOLogger.logger.debug("===verify sso token ===");
		}

		if ((pmi_sso_token = SSOCrypto.doDecrypt(enc_pmi_sso_token,"")) == null)
		{
			if( SSOLogger.isDebug())
			{
				SSOLogger.logger.debug("sso token - Failed to decrypt!!");
			}
			throw new SSOException(SSOException.ERROR_PAGE, "Failed to decrypt.");
		}

		try
		{
			tokenInfo = new SSOTokenInfo();
			tokenInfo.parseToken(pmi_sso_token);
		}
		catch (Exception e)
		{
			throw new SSOException(SSOException.ERROR_PAGE, "Invalid sso token!!");
		}

		// A zero result from verifyauthenToken means the token passed. The two codes tested here
		// are turned into SSOExceptions whose messages are message keys rather than text.
		if ( (ret = SSOTokenMgr.verifyauthenToken(clientIP,tokenInfo)) != 0 ) {
			if ( ret == SSOTokenMgr.DIFF_CLIENT_IP )
				throw new SSOException(SSOException.ERROR_PAGE, "KA_WEB_DIFF_CLIENT_ADDR");
			else if ( ret == SSOTokenMgr.TOKEN_TIMEOUT )
				throw new SSOException(SSOException.ERROR_PAGE, "KA_WEB_EXPIRED_AUTHEN_TOKEN");
		}

		return tokenInfo;
	}
	
	/**
	 * 쿠키 키로 복호화한 CookieValue를 검증한다.
	 */
	protected SSOTokenInfo verifySSOCookie(String clientIP, String enc_pmi_sso_token) throws SSOException {

		String pmi_sso_token = null;
		SSOTokenInfo tokenInfo = new SSOTokenInfo();
		KACipherUtil cipherUtil = null;
		String issuedToken = null;
		int	ret= 0;

		if( SSOLogger.isDebug())
		{
			SSOLogger.logger.debug("===verify cookie value ===");
		}

		cipherUtil = new KACipherUtil("SEED", SSOConf.enc_cookie_key, SSOConf.enc_iv);
		byte[] enc_data = KACipherUtil.doDecodeBase64(KAUtil.urlDecode(enc_pmi_sso_token));

		byte[] plain_data = cipherUtil.doDecrypt(enc_data);
		if (plain_data == null)
		{
			throw new SSOException(SSOException.ERROR_PAGE, "Failed to decrypt.");
		}
		// Builds the string with the platform default charset, so the bytes must have been
		// produced with a matching encoding.
		pmi_sso_token = new String(plain_data);

		try
		{
			tokenInfo = new SSOTokenInfo();
			tokenInfo.parseToken(pmi_sso_token);
		}
		catch (Exception e)
		{
			throw new SSOException(SSOException.ERROR_PAGE, "Invalid sso token!!");
		}

		// At debug level each token field is logged, except SSN, which is shown only as "****" or
		// null.
		if( SSOLogger.isDebug())
		{
			SSOLogger.logger.info("SSOTime :: " + tokenInfo.getTimestamp());
			SSOLogger.logger.info("SSOMETHOD :: " + tokenInfo.getAuthenMethod());
			SSOLogger.logger.info("SSOUID :: "+ tokenInfo.getUID());
			SSOLogger.logger.info("SSOCN :: "+tokenInfo.getCN());
			SSOLogger.logger.info("SSOSSN :: "+(tokenInfo.getSSN() == null ? null : "****"));
			SSOLogger.logger.info("SSOCOMP :: "+tokenInfo.getCompID());
			SSOLogger.logger.info("SSOBIZ :: "+tokenInfo.getBizID());
			SSOLogger.logger.info("SSOPRIV :: "+tokenInfo.getPrivilege());
		}


		if ( (ret = SSOTokenMgr.verifyauthenToken(clientIP,tokenInfo)) != 0 ) {
			if ( ret == SSOTokenMgr.DIFF_CLIENT_IP )
				throw new SSOException(SSOException.ERROR_PAGE, "KA_WEB_DIFF_CLIENT_ADDR");
			else if ( ret == SSOTokenMgr.TOKEN_TIMEOUT )
				throw new SSOException(SSOException.ERROR_PAGE, "KA_WEB_EXPIRED_AUTHEN_TOKEN");
		}

		return tokenInfo;
	}

	/**
	 * SSOLogout 함수
	 */
	public SSORspData ssoLogout(HttpServletResponse response, String tokenName) {

		SSORspData rspData = new SSORspData();
		try {	
			expireCookie(response, tokenName);
			rspData.setCodeMessage(SSORspData.SSO_OK, "success");
		}catch( Exception ex )
		{
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
		}

		return rspData;
	}

	/**
	 * SSOLogout 함수
	 */
	public SSORspData ssoLogout( HttpServletRequest request, HttpServletResponse response )
	{
		SSORspData rspData = new SSORspData();

		try
		{
			SSO10Principal  principal = null;
			SSOSessionManager sessionMgr = null;
			SSORequestCtx requestCxt	= new SSORequestCtx();
			SSOResponseCtx responseCxt	= new SSOResponseCtx();
			requestCxt.setServletRequest(request);
			responseCxt.setServletResponse(response);

			// The request and response contexts are linked to each other before getSession is
			// called, so each can reach the other while the session is looked up.
			requestCxt.setFilterResponseCxt(responseCxt);
			responseCxt.setFilterRequestCxt(requestCxt);

			SSOSession session = requestCxt.getSession();

			// Compared case-insensitively, so "WAS" and "was" both select the attribute-clearing
			// path below.
			if(!SSOConf.m_sessionType.equalsIgnoreCase("was"))
			{
				sessionMgr = SSOSessionFactory.getSessionManager();
				sessionMgr.removeSession( session.getId() );
				rspData.setCodeMessage(SSORspData.SSO_OK, "success");
				return rspData;
			}

			if(( principal = (SSO10Principal)session.getAttribute("SSOPRINCIPAL") ) == null)
			{
				rspData.setCodeMessage(SSORspData.SSO_NOK, "session exist");
			}
			else
			{
				session.setAttribute("SSOPRINCIPAL" , null );
				rspData.setCodeMessage(SSORspData.SSO_OK, "success");
			}
		}catch(Exception ex)
		{
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
		}
		return rspData;
	}

	/**
	 * SSOLogout 함수
	 */
	public SSORspData ssoDomainLogout(HttpServletResponse response, String tokenName)
	{
		SSORspData rspData = new SSORspData();

		try {

			if (Loger.isDebugEnabled())
			{
				Loger.debug("SSOLOGOUT : expire "+ tokenName +"'s Cookie");
			}

			expireDomainCookie(response, tokenName);
			rspData.setCodeMessage(SSORspData.SSO_OK, "성공");
		}catch( Exception ex )
		{
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
			Loger.error(ex.toString());
		}

		return rspData;
	}

	/**
	 * SSO 발급 요청 함수
	 */
	public SSORspData ssoReqIssueToken(HttpServletRequest request, HttpServletResponse response,
								String authenMethod,
								String uid,
								String cn,
								String ssn,
								String compid,
								String bizid,
								String retUrl,
								String clientIP,
								String agentip ,
								String dn) {
		SSORspData rspData = new SSORspData();
		StringBuffer query = new StringBuffer();
		SessionKey sessionKey = null;
		String sInfo = null;

		try {
			SSO10Principal principal = null;

			principal = new SSO10Principal(clientIP, authenMethod, uid, cn, ssn, compid, bizid, "1", dn);
			request.getSession().setAttribute("SSOPRINCIPAL", principal);

			// The extinfo for this overload carries dn after a '^'. For example compid "C1", bizid
			// "B2" and dn "D" give "C1,B2,1,^D", and genIssueQueryData also adds dn as its own
			// last field.
			String encIssueQueryData = genIssueQueryData(null, retUrl, agentip, authenMethod, uid, cn, ssn, compid+","+bizid+",1,^"+dn);
			String serverScheme = getServerScheme();
			// A bypass setting is reported the same way as an unreachable server, and no redirect
			// is sent.
			if (serverScheme == null || SSOConf.useByPass) {
				rspData.setCodeMessage(SSORspData.SSO_NOK, "SSO Server Down");
				return rspData;
			}

			query.append(serverScheme);
			// The one-argument URLEncoder.encode uses the platform default encoding, while the
			// other parameters go through KAUtil.urlEncode.
			query.append(SSOConf.pmiSso + "?pmi-issue=" + URLEncoder.encode(encIssueQueryData));
			query.append("&from=" + KAUtil.urlEncode(SSOConf.gid));
			// In the G4C issue type genIssueQueryData puts retUrl inside the encrypted payload, so
			// it is left out of the clear query here. Otherwise the payload field is empty and
			// returl is sent here.
			if (!SSO10Conf.bIssueTypeForG4C) query.append("&returl=" + KAUtil.urlEncode(retUrl));

			// When session keys are on, the server also receives the session key encrypted under
			// its public key, and the server needs this to read the payload.
			if (SSOConf.m_bUseSessionKey) {
				sessionKey = SessionKey.getInstance();
				sInfo = sessionKey.getPublicKeyEncrypt();
				query.append("&sinfo=" + KAUtil.urlEncode(sInfo));
			}

			if (SSOConf.koreadonly)
				query.append("&KoreaOnly=true");

			response.sendRedirect(query.toString());
		}
		catch(Exception ex)
		{
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
		}

		return rspData;
	}

	/**
	 * SSO 발급 요청 함수
	 */
	public SSORspData ssoReqIssueToken(HttpServletRequest request, HttpServletResponse response,
								String authenMethod,
								String uid,
								String cn,
								String ssn,
								String compid,
								String bizid,
								String retUrl,
								String clientIP,
								String agentip)
	{
		SSORspData rspData = new SSORspData();
		StringBuffer query = new StringBuffer();
		SessionKey sessionKey = null;
		String sInfo = null;

		try {
			SSO10Principal	principal = null;

			principal = new SSO10Principal(clientIP, authenMethod, uid, cn, ssn, compid, bizid,"1");
			request.getSession().setAttribute("SSOPRINCIPAL", principal);

			String encIssueQueryData = genIssueQueryData(null, retUrl, agentip, authenMethod, uid, cn, ssn, compid+","+bizid+",1");
			String serverScheme = getServerScheme();
			if (serverScheme == null || SSOConf.useByPass) {
				rspData.setCodeMessage(SSORspData.SSO_NOK, "SSO Server Down");
				return rspData;
			}

			query.append(serverScheme);
			query.append(SSOConf.pmiSso + "?pmi-issue=" + URLEncoder.encode(encIssueQueryData));
			query.append("&from=" + KAUtil.urlEncode(SSOConf.gid));
			if (!SSO10Conf.bIssueTypeForG4C) query.append("&returl=" + KAUtil.urlEncode(retUrl));

			if (SSOConf.m_bUseSessionKey) {
				sessionKey = SessionKey.getInstance();
				sInfo = sessionKey.getPublicKeyEncrypt();
				query.append("&sinfo=" + KAUtil.urlEncode(sInfo));
			}

			if (SSOConf.koreadonly)
				query.append("&KoreaOnly=true");

			if (Loger.isDebugEnabled() == true)
				Loger.debug("redirect to "+ query.toString());

			response.sendRedirect(query.toString());
		}
		catch(Exception ex)
		{
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
		}

		return rspData;
	}

	/**
	 * SSO 발급 요청 함수
	 */
	public SSORspData ssoReqIssueToken(HttpServletRequest request, HttpServletResponse response,
						String authenMethod,
						String uid,
						String cn,
						String ssn,
						String retUrl,
						String clientIP,
						String agentip)
	{
		SSORspData rspData = new SSORspData();
		StringBuffer query = new StringBuffer();
		SessionKey sessionKey = null;
		String sInfo = null;
		String compid = "";
		String bizid = "";

		try {
			SSO10Principal	principal = null;

			principal = new SSO10Principal(clientIP, authenMethod, uid, cn, ssn, compid, bizid,"1");
			request.getSession().setAttribute("SSOPRINCIPAL", principal);

			StringBuffer sbExtinfo = new StringBuffer();
			
			sbExtinfo.append(compid);
			sbExtinfo.append(",");
			sbExtinfo.append(bizid);
			sbExtinfo.append(",");
			sbExtinfo.append("1");
			sbExtinfo.append(",");

			
			String encIssueQueryData = genIssueQueryData(null, retUrl, agentip, authenMethod, uid, cn, ssn, sbExtinfo.toString());
			String serverScheme = getServerScheme();
			if (serverScheme == null || SSOConf.useByPass) {
				rspData.setCodeMessage(SSORspData.SSO_NOK, "SSO Server Down");
				return rspData;
			}

			query.append(serverScheme);
			query.append(SSOConf.pmiSso + "?pmi-issue=" + URLEncoder.encode(encIssueQueryData));
			query.append("&from=" + KAUtil.urlEncode(SSOConf.gid));
			if (!SSO10Conf.bIssueTypeForG4C) query.append("&returl=" + KAUtil.urlEncode(retUrl));

			if (SSOConf.koreadonly)
				query.append("&KoreaOnly=true");

			if (SSOConf.m_bUseSessionKey) {
				sessionKey = SessionKey.getInstance();
				sInfo = sessionKey.getPublicKeyEncrypt();
				query.append("&sinfo=" + KAUtil.urlEncode(sInfo));
			}

			response.sendRedirect(query.toString());
		}
		catch(Exception ex)
		{
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
		}

		return rspData;
	}

	/**
	 * 쿠키 토큰을 생성하는 함수
	 * extinfo 는 compid,bizid,1 형태로 만든다.
	 */
	public String createCookieToken(String authenMethod, String uid, String cn, String ssn, String compid, String bizid, String agentip)
	{
		String encIssueQueryData = null;
		
		try {
			encIssueQueryData = genIssueQueryCookie(agentip, authenMethod, uid, cn, ssn, compid+","+bizid+",1");
		} catch (Exception ex) {
			Loger.error(ex.toString());
			return null;
		}
		return encIssueQueryData;
	}
	
	/**
	 * setDomainCookie 함수
	 * 도메인 쿠키를 설정하고 같은 값을 헤더에도 추가한다.
	 */
	private void setDomainCookie(HttpServletResponse response, String value)
	{
		Cookie cookie = new Cookie(SSOConf.domain_cookie_name, value);
		cookie.setDomain(SSOConf.domain_dns);
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		response.addCookie(cookie);
		response.addHeader("P3P", "CP='CAO PSA CONi OTR OUR DEM ONL'");
		response.addHeader(SSOConf.domain_cookie_name, value);
	}

	/**
	 * getCookieValue 함수
	 */
	public String getCookieValue(HttpServletRequest request, String cookieName)
	{
		Cookie[] cookies	= request.getCookies();
		if( cookies == null )
		{
			return null;
		}

		for(int i = 0; i < cookies.length; i++ )
		{
			if(cookies[i].getName().equals(cookieName))
				return cookies[i].getValue();
		}

		return null;
	}

	/**
	 * getServerUrl 함수
	 */
	public String getServerUrl()
	{
		return getServerScheme();

	}

	/**
	 * getServerScheme 함수
	 */
	protected String getServerScheme()
	{
		try{
			SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
			String host = null;

			if( SSOConf.m_bUseSessionKey && serverInfo ==null )
			{
				return null;
			}
			if( serverInfo.isUseHostName() )
			{
				host = serverInfo.getHostName();
			}else {
				host = serverInfo.getSsoServerHost();
			}
			if( SSO10Conf.useSSL )
				return "https://" + host + ":"+ serverInfo.getSsoPort();
			else
				return "http://" + host + ":"+ serverInfo.getSsoPort();
		} catch( Exception ex )
		{
			return null;
		}
	}

	/**
	 * getServerSchemeForLogout 함수
	 */
	public String getServerSchemeForLogout()
	{
		try{
			SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
			String host = null;

			if( SSOConf.m_bUseSessionKey && serverInfo ==null )
			{
				return null;
			}
			if( serverInfo.isUseHostName() )
			{
				host = serverInfo.getHostName();
			}else {
				host = serverInfo.getSsoServerHost();
			}
			if( SSO10Conf.useSSL )
				return host + ":"+ serverInfo.getSsoPort();
			else
				return host + ":"+ serverInfo.getSsoPort();
		} catch( Exception ex )
		{
			return null;
		}
	}


	/**
	 * getGid 함수
	 */
	public String getGid()
	{
		return SSOConf.gid;
	}

	/**
	 * SSO10Principal에 GroupName을 Set하는 메소드
	 * @param request
	 * @param grpNames
	 */
	public void setGroupNames(HttpServletRequest request, String[] grpNames)
	{
		try {
			HttpSession session = request.getSession();
			SSO10Principal  principal = (SSO10Principal)session.getAttribute("SSOPRINCIPAL");
			principal.setGrpNames( grpNames );
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 자원에 대한 ACL을 추가한다. 
	 * @param dirServer 디렉토리서버 주소
	 * @param dirPort 디렉토리서버 포트번호
	 * @param dirAdmin 디렉토리서버 관리자ID
	 * @param dirPasswd 디렉토리서버 관리자암호
	 * @param gid 관리대상 게이트웨이 ID
	 * @param resName 관리대상 자원명
	 * @param permitGrpNames 허용 그룹이름 목록
	 * @param denyGrpNames 거부 그룹이름 목록
	 * @return SSORspData처리 성공 여부를 갖는 객체
	 * @see SSORspData
	 */
	public SSORspData addACL(String dirServer, int dirPort, String dirAdmin, String dirPasswd, String gid, String resName, String[] permitGrpNames, String[] denyGrpNames) {
		SSORspData rspData = new SSORspData();

		try {
			LdapQueryAgent ldapQuery = new LdapQueryAgent();

			ldapQuery.connect(dirServer, dirPort, dirAdmin, dirPasswd);
			rspData = ldapQuery.addACL(gid, resName, permitGrpNames, denyGrpNames);
			ldapQuery.disConnect();

			return rspData;
		} catch (KAException ex) {
			ex.printStackTrace();

			return rspData;
		}
	}

	/**
	 * 자원에 대한 ACL을 수정한다. 
	 * @param dirServer 디렉토리서버 주소
	 * @param dirPort 디렉토리서버 포트번호
	 * @param dirAdmin 디렉토리서버 관리자ID
	 * @param dirPasswd 디렉토리서버 관리자암호
	 * @param gid 관리대상 게이트웨이 ID
	 * @param resName 관리대상 자원명
	 * @param permitGrpNames 허용 그룹이름 목록
	 * @param denyGrpNames 거부 그룹이름 목록
	 * @return SSORspData처리 성공 여부를 갖는 객체
	 * @see SSORspData
	 */
	public SSORspData updateACL(String dirServer, int dirPort, String dirAdmin, String dirPasswd, String gid, String resName, String[] permitGrpNames, String[] denyGrpNames) {
		SSORspData rspData = new SSORspData();

		try {
			LdapQueryAgent ldapQuery = new LdapQueryAgent();

			ldapQuery.connect(dirServer, dirPort, dirAdmin, dirPasswd);
			rspData = ldapQuery.modACL(gid, resName, permitGrpNames, denyGrpNames);
			ldapQuery.disConnect();

			return rspData;
		} catch (KAException ex) {
			ex.printStackTrace();

			return rspData;
		}
	}

	/**
	 * 자원에 대한 ACL을 삭제한다. 
	 * @param dirServer 디렉토리서버 주소
	 * @param dirPort 디렉토리서버 포트번호
	 * @param dirAdmin 디렉토리서버 관리자ID
	 * @param dirPasswd 디렉토리서버 관리자암호
	 * @param gid 관리대상 게이트웨이 ID
	 * @param resName 관리대상 자원명
	 * @return SSORspData처리 성공 여부를 갖는 객체
	 * @see SSORspData
	 */
	public SSORspData deleteACL(String dirServer, int dirPort, String dirAdmin, String dirPasswd, String gid, String resName) {
		SSORspData rspData = new SSORspData();

		try {
			LdapQueryAgent ldapQuery = new LdapQueryAgent();

			ldapQuery.connect(dirServer, dirPort, dirAdmin, dirPasswd);
			rspData = ldapQuery.deleteACL(gid, resName);
			ldapQuery.disConnect();

			return rspData;
		} catch (KAException ex) {
			ex.printStackTrace();

			return rspData;
		}
	}

	/**
	 * SSOServer 에 ACL 정보 동기화를 요청한다.
	 */
	public boolean synchronizeACL( String ssoServer, int ssoPort ) {

		String	httpBody = "";
		String serverEndPoint = null;
		KAHttpConnection connection = null;

		try {

			serverEndPoint = "http://"+ ssoServer + ":" + ssoPort +"/synchronizeacl.html";

			connection = new KAHttpConnection();
			connection.connect(serverEndPoint);

			httpBody = connection.recvHTTPData();
			connection.disConnect();


		}catch( Exception ex )
		{
			ex.printStackTrace();
			return false;
		}

		return true;
	}
	// call SSO Server:ssoPort
	public String existUserInfo( String ssoServer, int ssoPort, String uid, String passwd ) {

		String	httpBody = "";
		String serverEndPoint = null;
		KAHttpConnection connection = null;

		try{
			serverEndPoint  = "http://"+ ssoServer + ":" + ssoPort +"/pmi-sso-login-uid-passwd.html";
			serverEndPoint += "?uid="+ KAUtil.urlEncode(uid);
			serverEndPoint += "&password="+ KAUtil.urlEncode(passwd);

			connection = new KAHttpConnection();
			connection.connect(serverEndPoint);

			httpBody = connection.recvHTTPData();
			connection.disConnect();

		}catch( Exception ex ){
			ex.printStackTrace();
			return null;
		}

		return httpBody;

	}
	// call SSO Server:ssoPort
	public String existUserInfo( String ssoServer, int ssoPort, String uid, String passwd, String clientIP ) {

		String	httpBody = "";
		String serverEndPoint = null;
		KAHttpConnection connection = null;

		try {

			serverEndPoint  = "http://"+ ssoServer + ":" + ssoPort +"/pmi-sso-login-uid-passwd.html";
			serverEndPoint += "?uid="+ KAUtil.urlEncode(uid);
			serverEndPoint += "&password="+ KAUtil.urlEncode(passwd);
			serverEndPoint += "&clientIP="+ clientIP;

			connection = new KAHttpConnection();
			connection.connect(serverEndPoint);

			httpBody = connection.recvHTTPData();
			connection.disConnect();

		}catch( Exception ex ){
			ex.printStackTrace();
			return null;
		}

		return httpBody;

	}

	/**
	 * passwdEncrypt 함수
	 * 패스워드를 SHA-1 Hashing 하여 Encoding 한다
	 */
	public String passwdEncrypt(String passwd) {

		String hashPasswd = null;

		try{

			hashPasswd = KACipherUtil.doDigestEncode(passwd, "SHA1");

			if (hashPasswd != null)
				return hashPasswd;

		}catch( Exception ex ){
			ex.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * genIssueQueryData 함수
	 * SSO 토큰 발급 요청 데이터를 만들어 암호화한다. ssokey 는 사용하지 않는다.
	 */
	private String genIssueQueryData(String ssokey, String retUrl, String agentip, String authenMethod, String uid,
							String cn, String ssn, String extinfo, String dn) throws SSOException
	{
		String	timeStamp = null;
		String 	issueQueryData = null;
		String 	encIssueQueryData = null;
		SessionKey sessionKey = null;

		try {
			timeStamp = KADateTool.getCurrentDate();

			if (SSO10Conf.bIssueTypeForG4C)
			{
				issueQueryData =  timeStamp + "$"
							+ agentip + "$"
							+ authenMethod + "$"
							+ retUrl + "$"
							+ uid + "$"
							+ cn + "$"
							+ ssn + "$"
							+ extinfo + "$"
							+ dn + "$";

			} else {
				issueQueryData =  timeStamp + "$"
						+ agentip + "$"
						+ authenMethod + "$"
						+ "$"
						+ uid + "$"
						+ cn + "$"
						+ ssn + "$"
						+ extinfo + "$"
						+ dn + "$";
			}

			if( SSOConf.m_bUseSessionKey ) {

				sessionKey = SessionKey.getInstance();

				// Renews the session key before encrypting when its age exceeds
				// SSOConf.sessionKeyExpireTime. The time is added to the creation time and
				// compared with System.currentTimeMillis, so it is in milliseconds.
				if( (sessionKey.getSessionCreateTime() + SSOConf.sessionKeyExpireTime) < System.currentTimeMillis() )
				{
					sessionKey.createSessionKey();
				}
			}

			// call Encryption Method
			if((encIssueQueryData = SSOCrypto.doEncrypt(issueQueryData,"")) == null)
			{
				throw new SSOException(SSOException.ERROR_PAGE,	"Failed to encrypt.");
			}

		}catch( Exception ex ) {
			throw new SSOException(0, "issue Query2 Data생성에 실패 했습니다." + ex.getMessage());
		}
		return encIssueQueryData;
	}

	/**
	 * Same payload as the nine-argument version without the trailing dn field. For example,
	 * outside G4C it gives "T$A$M$$U$N$S$C,B,1$". The session-key renewal and the code-0
	 * re-wrapping are the same.
	 */
	private String genIssueQueryData(String ssokey, String retUrl, String agentip, String authenMethod, String uid,
			 String cn, String ssn, String extinfo) throws SSOException
	{
		String	timeStamp = null;
		String 	issueQueryData = null;
		String 	encIssueQueryData = null;
		SessionKey sessionKey = null;

		try {
			timeStamp = KADateTool.getCurrentDate();

			if (SSO10Conf.bIssueTypeForG4C)
			{
				issueQueryData =  timeStamp + "$"
							+ agentip + "$"
							+ authenMethod + "$"
							+ retUrl + "$"
							+ uid + "$"
							+ cn + "$"
							+ ssn + "$"
							+ extinfo + "$";

			} else {
				issueQueryData =  timeStamp + "$"
						+ agentip + "$"
						+ authenMethod + "$"
						+ "$"
						+ uid + "$"
						+ cn + "$"
						+ ssn + "$"
						+ extinfo + "$";
			}

			if( SSOConf.m_bUseSessionKey ) {

				sessionKey = SessionKey.getInstance();

				if( (sessionKey.getSessionCreateTime() + SSOConf.sessionKeyExpireTime) < System.currentTimeMillis() )
				{
					sessionKey.createSessionKey();
				}
			}

			// call Encryption Method
			if((encIssueQueryData = SSOCrypto.doEncrypt(issueQueryData,"")) == null)
			{
				throw new SSOException(SSOException.ERROR_PAGE,	"Failed to encrypt.");
			}

		}catch( Exception ex ) {
			throw new SSOException(0, "issue Query2 Data생성에 실패 했습니다. " + ex.getMessage());
		}
		return encIssueQueryData;
	}

	/**
	 * 쿠키 토큰 데이터를 만들어 쿠키 키로 암호화한다.
	 */
	private String genIssueQueryCookie(String agentip, String authenMethod, String uid, String cn, String ssn, String extinfo) throws SSOException
	{
		KACipherUtil cipherUtil = null;
		String	timeStamp = null;
		String 	issueQueryData = null;										// Token 발급시 암호화 하여 보낼 데이터 이다
		String 	encIssueQueryData = null;									// Token 발급시 암호화 한 데이터 이다

		try {
			timeStamp = KADateTool.getCurrentDate();

			if (SSO10Conf.bIssueTypeForG4C)
			{
				issueQueryData =  timeStamp + "$"
						+ agentip + "$"
						+ authenMethod + "$"
						+ uid + "$"
						+ cn + "$"
						+ ssn + "$"
						+ extinfo + "$"
						+ "hmac" + "$";
			} else {
				issueQueryData =  timeStamp + "$"
						+ agentip + "$"
						+ authenMethod + "$"
						+ uid + "$"
						+ cn + "$"
						+ ssn + "$"
						+ extinfo + "$"
						+ "hmac" + "$";
			}

			cipherUtil = new KACipherUtil("SEED", SSOConf.enc_cookie_key, SSOConf.enc_iv );
			if((encIssueQueryData = cipherUtil.doEncryptEncode(issueQueryData)) == null)
			{
				throw new SSOException(SSOException.ERROR_PAGE,	"Failed to encrypt.");
			}

		}catch( Exception ex ) {
			throw new SSOException(0, "issue Query2 Data생성에 실패 했습니다. " + ex.getMessage());
		}

		return encIssueQueryData;
	}

	/**
	 * SSODecrypt 함수
	 * SSOCrypto.doDecrypt 를 호출한 결과를 돌려준다.
	 */
	public String SSODecrypt(String enctext){
			String plaintext = null;

			try {
				plaintext = SSOCrypto.doDecrypt(enctext, "");
			} catch (SSOException e) {
				e.printStackTrace();
			}

			return plaintext;

	}

	/**
	 * SSO Server 에 등록한 ID가 있는지 체크하는 함수
	 * 있으면 0
	 * 없으면 -1
	 * 에러 -2
	 */
	public int checkID(String identity, String passwd){

		KAHttpConnection conn = new KAHttpConnection();
			StringBuffer sb = new StringBuffer();
			String url = null;
			String pwd = null;
			String id = null;
			String sInfo = null;

			url = getServerScheme();
			if( url == null || SSOConf.useByPass)
				return -2;

			sb.append(url);
			sb.append("/SSO/SSO-Ferderation-Check.jsp");
			sb.append("?");
			sb.append("uid=");
			sb.append(KAUtil.urlEncode(identity));
			sb.append("&password=");
			sb.append(KAUtil.urlEncode(passwd));
			sb.append("&gid=");
			sb.append(KAUtil.urlEncode(SSOConf.gid));

			if (Loger.isDebugEnabled())
			{
				// 비밀번호는 로그에 남기지 않는다
				Loger.debug("[checkID] :: "+ url + "/SSO/SSO-Ferderation-Check.jsp?uid=" + KAUtil.urlEncode(identity)
						+ "&gid=" + KAUtil.urlEncode(SSOConf.gid));
			}

			String res = null;
			String rspMsg = null;
			try {
				conn.connect("POST", sb.toString());
				res = conn.recvHTTPData();
				rspMsg = KAUtil.urlDecode(res);
				Loger.debug("" + rspMsg);
				if(rspMsg.equals("0"))
					return 0;
				else
					return -1;

			} catch (Exception e) {
				return -2;
			}
	}


	/**
	 * SSO Federation 함수
	 * LOGIN ID를 이용하여 Macting 테이블에 넣는 함수
	 *
	 * 0 - 정상
	 * -1 - 기타에러
	 * -2 - URL 에러
	 * -3 - 이미 있다.
	 */
	public int dlql(String Mid, String Uid){
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String url = null;
		String id = null;
		String masterid = null;

		url = getServerScheme();
		if( url == null || SSOConf.useByPass)
			return -2;

		try {
				id = SSOCrypto.doEncrypt(Uid, "");
				masterid = SSOCrypto.doEncrypt(Mid, "");
			} catch (SSOException e1) {
			e1.printStackTrace();
		}

		sb.append(url);
		sb.append("/SSO/SSO-Ferderation-Insert-User.jsp");
		sb.append("?");
		sb.append("uid=");
		sb.append(KAUtil.urlEncode(id));
		sb.append("&mid=");
		sb.append(KAUtil.urlEncode(masterid));
		sb.append("&gid=");
		sb.append(KAUtil.urlEncode(SSOConf.gid));

		String res = null;
		String rspMsg = null;
		try {
			conn.connect("POST", sb.toString());
			res = conn.recvHTTPData();
			rspMsg = KAUtil.urlDecode(res);
			if( SSOLogger.isDebug()) SSOLogger.logger.debug(""+rspMsg);
			if(rspMsg.equals("already"))
				return -3;

			if(rspMsg.equals("success"))
				return 0;
			else
				return -1;

		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * SSO Server 의 로그아웃 URL 을 만든다.
	 * 서버를 쓸 수 없으면 returl 을 그대로 돌려준다.
	 */
	public String globalLogout(String returl)
	{
		String url = null;
		StringBuffer sb = new StringBuffer();

		url = getServerScheme();
		if( url == null || SSOConf.useByPass)
			return returl;

		sb.append(url);
		sb.append("/SSO/pmi-logout-url.html?returl=");
		sb.append(returl);

		return sb.toString();

	}

	/**
	 * SSO Federation 함수
	 * LOGIN ID를 이용하여 Macting 테이블에 넣는 함수
	 *
	 * 0 - 정상
	 * -1 - 기타에러
	 * -2 - URL 에러
	 * -3 - 이미 있다.
	 */
	public int addFederationUser(String Mid, String Uid, String gid){
		KACipherUtil cipherUtil = null;
		SessionKey sessionKey = null;
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String url = null;
		String id = null;
		String masterid = null;
		String sinfo = null;

		url = getServerScheme();
		if( url == null || SSOConf.useByPass)
		{
			if( SSOLogger.isDebug()) SSOLogger.logger.debug("==== addFederationUser getServerScheme is NULL. ====");
			return -2;
		}

		try {
				id = SSOCrypto.doEncrypt(Uid, "");
				masterid = SSOCrypto.doEncrypt(Mid, "");
				sinfo = SSOCrypto.getSfinfo();
			} catch (SSOException e1) {
			e1.printStackTrace();
			return -2;
		}


		sb.append(url);
		sb.append("/SSO/SSO-Ferderation-Insert-User.jsp");
		sb.append("?");
		sb.append("uid=");
		sb.append(KAUtil.urlEncode(id));
		sb.append("&mid=");
		sb.append(KAUtil.urlEncode(masterid));
		sb.append("&gid=");
		sb.append(KAUtil.urlEncode(gid));
		sb.append("&sinfo=");
		sb.append(KAUtil.urlEncode(sinfo));


		String rspMsg = null;
		try {
			if( SSOLogger.isDebug()) SSOLogger.logger.debug("==== addFederationUser : "+ sb.toString());

			conn.connect("POST", sb.toString());
			rspMsg = conn.recvHTTPData();

			if( SSOLogger.isDebug()) SSOLogger.logger.debug(""+rspMsg);

			if(rspMsg.equals("already"))
				return -3;

			if(rspMsg.equals("success") )
				return 0;
			else
				return -1;

		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * SSO Server에 등록된 ID를 SSO Allow에 넣는 부분
	 *
	 *  return 0 - Success
	 *  return -1 - 실패 응답
	 *  return -2 - 서버 없음, 암호화 또는 통신 에러
	 */
	public int addSSOAllow( String Uid ) {
		return addSSOAllow(SSOConf.gid, Uid);

	}
	/**
	 * SSO Server에 등록된 ID를 SSO Allow에 넣는 부분
	 *
	 *  return 0 - Success
	 *  return -1 - 실패 응답
	 *  return -2 - 서버 없음, 암호화 또는 통신 에러
	 */
	public int addSSOAllow(String gid, String Uid) {
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String url = null;
		String encUid = null;
		String sinfo = null;
		SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();

		if( serverInfo == null )
			return -2;

		url = "http://"+ serverInfo.ssoServerHost + ":" + serverInfo.getSsoPort() + "/SSO/SSO-NOT_Allows-Insert-User.jsp";

		try {
			encUid = SSOCrypto.doEncrypt(Uid, "");
			sinfo = SSOCrypto.getSfinfo();
		} catch (SSOException e) {
			System.out.println("암호화 실패");
			return -2;
		}


		sb.append(url);
		sb.append("?");
		sb.append("uid=");
		sb.append(KAUtil.urlEncode(encUid));
		sb.append("&gid=");
		sb.append(KAUtil.urlEncode(SSOConf.gid));
		sb.append("&rgid=");
		sb.append(KAUtil.urlEncode(gid));
		sb.append("&sinfo=");
		sb.append(KAUtil.urlEncode(sinfo));

		String res = null;
		String rspMsg = null;

		try {
			conn.connect("POST", sb.toString());
			res = conn.recvHTTPData();
			rspMsg = KAUtil.urlDecode(res);
			if( SSOLogger.isDebug()) SSOLogger.logger.debug(""+rspMsg);
			if(rspMsg.equals("success"))
				return 0;
			else
				return -1;

		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * SSO Federation 삭제 함수
	 *
	 * 0 - 정상
	 * -1 - 기타에러
	 * -2 - URL 에러
	 */
	public int deleteFederationUser(String Uid){
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String url = null;
		String id = null;
		String masterid = null;

		url = getServerScheme();
		if( url == null || SSOConf.useByPass)
		{
			if( SSOLogger.isDebug()) SSOLogger.logger.debug("==== deleteFederationUser getServerScheme is NULL. ====");
			return -2;
		}

		try {
				id = SSOCrypto.doEncrypt(Uid, "");
			} catch (SSOException e1) {
			e1.printStackTrace();
		}

		sb.append(url);
		sb.append("/SSO/SSO-Ferderation-delete-User.jsp");
		sb.append("?");
		sb.append("uid=");
		sb.append(KAUtil.urlEncode(id));
		sb.append("&gid=");
		sb.append(KAUtil.urlEncode(SSOConf.gid));

		String rspMsg = null;
		try {
			if( SSOLogger.isDebug()) SSOLogger.logger.debug("==== deleteFederationUser : "+ sb.toString());

			conn.connect("POST", sb.toString());
			rspMsg = conn.recvHTTPData();

			if( SSOLogger.isDebug()) SSOLogger.logger.debug("==== deleteFederationUser rspMsg :: "+rspMsg);

			if(rspMsg.equals("success") )
				return 0;
			else
				return -1;

		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * SSO Federation 변경 함수
	 *
	 * 0 - 정상
	 * -1 - 기타에러
	 * -2 - URL 에러
	 */
	public int modifyFederationUser(String Uid, String Newid){
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();

		if( serverInfo == null )
			return -2;

		String url = null;
		String id = null;
		String nid = null;

		url = "http://"+ serverInfo.ssoServerHost + ":" + serverInfo.getSsoPort() + "/SSO/SSO-Ferderation-delete-User.jsp";

		try {
				id = SSOCrypto.doEncrypt(Uid, "");
				nid = SSOCrypto.doEncrypt(Newid, "");
			} catch (SSOException e1) {
			e1.printStackTrace();
		}

		sb.append(url);
		sb.append("?");
		sb.append("uid=");
		sb.append(KAUtil.urlEncode(id));
		sb.append("&newid=");
		sb.append(KAUtil.urlEncode(nid));
		sb.append("&gid=");
		sb.append(KAUtil.urlEncode(SSOConf.gid));

		String res = null;
		String rspMsg = null;

		try {
			conn.connect("POST", sb.toString());
			res = conn.recvHTTPData();
			rspMsg = KAUtil.urlDecode(res);
			if( SSOLogger.isDebug()) SSOLogger.logger.debug(""+rspMsg);
			if(rspMsg.equals("success"))
				return 0;
			else
				return -1;

		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * SSO 토큰의 내용을 복호화 하는 함수
	 */
	protected SSOTokenInfo decryptSSOToken(String enc_pmi_sso_token) throws SSOException {

		String pmi_sso_token = null;
		SSOTokenInfo tokenInfo = new SSOTokenInfo();
		String issuedToken = null;

		try {

			// call Decryption Method
			if ((pmi_sso_token = SSOCrypto.doDecrypt(enc_pmi_sso_token,"")) == null)
			{
				throw new SSOException(SSOException.ERROR_PAGE,	"Failed to decrypt.");
			}

			tokenInfo = new SSOTokenInfo();
			tokenInfo.parseToken(pmi_sso_token);

		}catch( Exception ex ) {
			throw new SSOException(0, "SSO Token 복호화에 실패 했습니다. " + ex.getMessage());
		}

		return tokenInfo;

	}

	/**
	 * Cookie 생성 함수
	 */
	private Cookie genCookie(HttpServletResponse response, String name, String value)
	{
		Cookie cookie = new Cookie(name,value);
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		return cookie;
	}

	/**
	 * expireCookie 함수
	 */
	private Cookie expireCookie(HttpServletResponse response, String name)
	{
		Cookie cookie = new Cookie(name,"expired");
		cookie.setMaxAge(0);
		cookie.setPath("/");
		response.addCookie(cookie);

		return cookie;
	}

	/**
	 * expireDomainCookie 함수
	 */
	protected void expireDomainCookie(HttpServletResponse response, String tokenName)
	{
		Cookie cookie = new Cookie(tokenName, "expired");
		cookie.setDomain(SSOConf.domain_dns);
		cookie.setMaxAge(0);
		cookie.setPath("/");
		response.addCookie(cookie);

	}

	/**
	 * sendLogoutRequest 함수
	 */
	protected void sendLogoutRequest(HttpServletResponse response, String tokenName)
	{
		Cookie cookie = new Cookie(tokenName,"expired");
		cookie.setDomain(SSOConf.domain_dns);
		cookie.setMaxAge(0);
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	/**
	 * getParameter 함수
	 */
	public static String getParameter( HttpServletRequest request,  String key ) {

		String value = null;

		String pName = null;
		String pValue = null;
		String pTemp = null;

		int idx = 0;
		int subIdx = 0;

		if( ( value = request.getParameter(key)) == null ) {

			Enumeration eParam = request.getParameterNames();

			while( eParam.hasMoreElements()) {

				pName = (String)eParam.nextElement();
				pValue = request.getParameter(pName);

				if( (idx = pValue.indexOf(key)) == -1 ) continue;

				pTemp = pValue.substring( idx + key.length() + 1);

				if( (subIdx = pTemp.indexOf( "&")) != -1 )
					return pTemp.substring( 0, subIdx);
				else
					return pTemp;
			}
		}

		return value;
	}
	/**
	 * getReturnUrl 함수
	 *
	 * returnurl 파라미터 뒤에 나머지 파라미터를 붙여 반환한다.
	 */
	public static String getReturnUrl( HttpServletRequest request ){

		StringBuffer sb = new StringBuffer();
		String returl = null;
		String pName = null;
		String pValue = null;

		returl = request.getParameter("returnurl");
		if( returl == null )
			return null;

		sb.append( returl);

		Enumeration eParam = request.getParameterNames();

		while( eParam.hasMoreElements()) {

			pName = (String)eParam.nextElement();
			pValue = request.getParameter(pName);

			if( pName.equalsIgnoreCase("returnurl"))
				continue;

			sb.append( "&");
			sb.append( pName);
			sb.append( "=");
			sb.append( pValue);

		}

		return sb.toString();

	}

	/**
	 * SSO 발급 요청 함수
	 */
	public SSORspData ssoIssueToken(HttpServletRequest request, HttpServletResponse response,
			String authenMethod, String uid, String cn, String ssn, String compid,
			String bizid,  String retUrl,  String clientIP, String agentip,
			String dn, String type) {

		SSORspData		rspData = new SSORspData();
		StringBuffer 	query = new StringBuffer();
		SessionKey sessionKey = null;
		String sInfo = null;

		try {

			SSO10Principal  principal = null;

			principal = new SSO10Principal( clientIP, authenMethod,
					uid, cn, ssn, compid, bizid,"1",dn);

			request.getSession().setAttribute("SSOPRINCIPAL" , principal );

			String encIssueQueryData = genIssueQueryData(null, retUrl, agentip, authenMethod, uid, cn, ssn, compid+","+bizid+",1,^"+dn);
			String serverScheme = getServerScheme();

			if( serverScheme == null || SSOConf.useByPass) {
				rspData.setCodeMessage(SSORspData.SSO_NOK, "SSO Server Down");
				return rspData;
			}

			query.append( serverScheme );
			query.append( SSOConf.pmiSso + "?pmi-issue=");
			query.append( URLEncoder.encode(encIssueQueryData));
			query.append( "&from=" + KAUtil.urlEncode(SSOConf.gid));
			if( !SSO10Conf.bIssueTypeForG4C )
				query.append( "&returl=" + KAUtil.urlEncode(retUrl));
			if( SSOConf.m_bUseSessionKey ) {
				sessionKey = SessionKey.getInstance();
				sInfo = sessionKey.getPublicKeyEncrypt();
				query.append( "&sinfo=" + KAUtil.urlEncode(sInfo));
			}

			query.append( "&issuetype=" );
			query.append( type );

			if( SSOConf.koreadonly )
				query.append( "&KoreaOnly=true");

			if( type.equals("old") )
			{
				query.append( "&confirmurl=");
				query.append( SSO10Conf.confirmUrl );
			}

			if( SSO10Conf.reqIssueUrl ) {
				rspData.setReqIssueURL(query.toString()) ;
			}
			else
				response.sendRedirect( query.toString() );

		}catch( Exception ex ) {
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
		}

		return rspData;

	}

	/**
	 * SSO 발급 요청 함수
	 */
	public SSORspData ssoIssueToken(HttpServletRequest request, HttpServletResponse response,
			String authenMethod, String uid, String cn, String ssn, String compid,
			String bizid,  String retUrl,  String clientIP, String agentip, String type) {

		SSORspData		rspData = new SSORspData();
		StringBuffer 	query = new StringBuffer();
		SessionKey sessionKey = null;
		String sInfo = null;

		try {

			SSO10Principal  principal = null;

			principal = new SSO10Principal( clientIP, authenMethod,
					uid, cn, ssn, compid, bizid,"1");

			request.getSession().setAttribute("SSOPRINCIPAL" , principal );

			String encIssueQueryData = genIssueQueryData(null, retUrl, agentip, authenMethod, uid, cn, ssn, compid+","+bizid+",1");
			String serverScheme = getServerScheme();

			if( serverScheme == null || SSOConf.useByPass) {
				rspData.setCodeMessage(SSORspData.SSO_NOK, "SSO Server Down");
				return rspData;
			}

			query.append( serverScheme );
			query.append( SSOConf.pmiSso + "?pmi-issue=");
			query.append( URLEncoder.encode(encIssueQueryData));
			query.append( "&from=" + KAUtil.urlEncode(SSOConf.gid));
			if( !SSO10Conf.bIssueTypeForG4C )
				query.append( "&returl=" + KAUtil.urlEncode(retUrl));
			if( SSOConf.m_bUseSessionKey ) {
				sessionKey = SessionKey.getInstance();
				sInfo = sessionKey.getPublicKeyEncrypt();
				query.append( "&sinfo=" + KAUtil.urlEncode(sInfo));
			}

			query.append( "&issuetype=" );
			query.append( type );

			if( SSOConf.koreadonly )
				query.append( "&KoreaOnly=true");

			if( type.equals("old") )
			{
				query.append( "&confirmurl=");
				if( SSO10Conf.confirmUrlChk )
					query.append( retUrl );
				else
					query.append( SSO10Conf.confirmUrl );
			}

			if (Loger.isDebugEnabled() == true)
				Loger.debug("redirect to "+ query.toString());

			if( SSO10Conf.reqIssueUrl ) {
				rspData.setReqIssueURL(query.toString()) ;
			}
			else
				response.sendRedirect( query.toString() );

		}catch( Exception ex ) {
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
		}

		return rspData;

	}

	/**
	 * SSO 발급 요청 함수
	 */
	public SSORspData ssoIssueToken(HttpServletRequest request, HttpServletResponse response,
			String authenMethod, String uid, String cn, String ssn,
			String retUrl,  String clientIP, String agentip, String type)
	{
		SSORspData		rspData = new SSORspData();
		StringBuffer 	query = new StringBuffer();
		SessionKey sessionKey = null;
		String sInfo = null;
		String compid = "";
		String bizid = "";

		try {

			SSO10Principal  principal = null;

			principal = new SSO10Principal( clientIP, authenMethod,
					uid, cn, ssn, compid, bizid,"1");

			request.getSession().setAttribute("SSOPRINCIPAL" , principal );

			StringBuffer sbExtinfo = new StringBuffer();

			sbExtinfo.append(compid);
			sbExtinfo.append(",");
			sbExtinfo.append(bizid);
			sbExtinfo.append(",");
			sbExtinfo.append("1");
			sbExtinfo.append(",");

			String encIssueQueryData = genIssueQueryData(null, retUrl, agentip, authenMethod, uid, cn, ssn, sbExtinfo.toString());
			String serverScheme = getServerScheme();

			if (serverScheme == null || SSOConf.useByPass) {

				rspData.setCodeMessage(SSORspData.SSO_NOK, "SSO Server Down");
				return rspData;
			}

			query.append( serverScheme );
			query.append( SSOConf.pmiSso + "?pmi-issue=");
			query.append( URLEncoder.encode(encIssueQueryData));
			query.append( "&from=" + KAUtil.urlEncode(SSOConf.gid));
			if( !SSO10Conf.bIssueTypeForG4C )
				query.append( "&returl=" + KAUtil.urlEncode(retUrl));

			query.append( "&issuetype=" );
			query.append( type );

			if( SSOConf.koreadonly )
				query.append( "&KoreaOnly=true");

			if( type.equals("old") )
			{
				query.append( "&confirmurl=");
				query.append( SSO10Conf.confirmUrl );
			}

			if( SSOConf.m_bUseSessionKey ) {
				sessionKey = SessionKey.getInstance();
				sInfo = sessionKey.getPublicKeyEncrypt();
				query.append( "&sinfo=" + KAUtil.urlEncode(sInfo));
			}
			if( SSO10Conf.reqIssueUrl ) {
				rspData.setReqIssueURL(query.toString()) ;
			}
			else
				response.sendRedirect( query.toString() );

		}catch( Exception ex ) {
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
		}

		return rspData;

	}

	/**
	 * The login URL is appended as returl without URL encoding.
	 */
	public String getAgreeUrl()
	{
		return SSO10Conf.agreeUrl +"?gid="+ SSOConf.gid +"&returl="+ SSO10Conf.loginUrl ;
	}

	/**
	 * Picks '?' or '&' depending on whether the login URL already has a query. For example
	 * "/login" becomes "/login?confirm=yes&ssoallow=reject", while "/login?x=1" becomes
	 * "/login?x=1&confirm=yes&ssoallow=reject".
	 */
	public String getRejectUrl()
	{
		if( SSO10Conf.loginUrl.indexOf('?') == -1 )
			return SSO10Conf.loginUrl +"?confirm=yes&ssoallow=reject";
		else
			return SSO10Conf.loginUrl +"&confirm=yes&ssoallow=reject";
	}

	/**
	 * SSO Server 로그아웃을 iframe 으로 호출한 뒤 rtnUrl 로 이동하는 페이지를 응답으로 보낸다.
	 */
	public String globalLogout(HttpServletResponse response, HttpServletRequest request, String rtnUrl)
	{
		request = null;
		StringBuffer sb = new StringBuffer();
		SSOResponseCtx responseCtx = new SSOResponseCtx();
		responseCtx.setServletResponse(response);
		String url = null;

		if (Loger.isDebugEnabled() == true)
			Loger.debug("rtnUrl : "+ rtnUrl);

		if( rtnUrl.trim() == null || rtnUrl.trim().length() < 1)
			return "returnUrl error";

		// Accepts only http, https or relative URLs, so the value later placed into
		// document.location cannot carry another scheme.
		if( !isWebUrl(rtnUrl) )
			return "returnUrl error";

		url = getServerScheme();
		if( url == null || SSOConf.useByPass)
		{
			return "SSO Server Down.";
		}

		// rtnUrl is URL-encoded here because it travels as a query parameter to the server.
		url = url + "/SSO/pmi-logout-url.html?returl="+KAUtil.urlEncode(rtnUrl);
		if (Loger.isDebugEnabled() == true)
			Loger.debug("url : "+ url);


		sb.append("<html>\n");
		sb.append("<script language='javascript'> \n");
		sb.append("function init(){ \n");
		sb.append(" var frm = document.ifrm; \n");
		sb.append(" setTimeout('location()', 100); \n");
		sb.append("} \n");
		sb.append("function location(){ \n");
		// rtnUrl sits inside a single-quoted JavaScript string, so it is escaped for that context.
		sb.append(" document.location = '"+escapeJsString(rtnUrl)+"'; \n");
		sb.append("} \n");
		sb.append("</script> \n");
		sb.append("<body onload='init();'> \n");
		// The iframe src is an HTML attribute in single quotes, so it needs HTML escaping, not
		// JavaScript escaping.
		sb.append("  <iframe name='ifrm' style='display:none;' src='"+escapeHtmlAttr(url)+"'></iframe>\n");
		sb.append("</body> \n");
		sb.append("</html> \n");

		responseCtx.setBody(sb.toString());
		responseCtx.sendLogoutPage();

		return "";

	}

	private static boolean isWebUrl(String u)
	{
		String s = u.trim();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ':') {
				String scheme = s.substring(0, i).toLowerCase();
				return scheme.equals("http") || scheme.equals("https");
			}
			if (c == '/' || c == '?' || c == '#')
				return true;
		}
		return true;
	}

	private static String escapeJsString(String s)
	{
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only ASCII letters, digits and the listed punctuation pass through. The c < 128 test
			// keeps isLetterOrDigit from admitting non-ASCII letters.
			if (c < 128 && (Character.isLetterOrDigit(c) || "/:.?=_-~,;+%#@!*()$&".indexOf(c) >= 0)) {
				out.append(c);
			} else {
				String hex = Integer.toHexString(c);
				out.append("\\u");
				for (int j = hex.length(); j < 4; j++)
					out.append('0');
				out.append(hex);
			}
		}
		return out.toString();
	}

	/**
	 * Replaces the five characters that can end or change an HTML attribute with entities, one
	 * char at a time. Because each char is handled once, an existing "&amp;" becomes "&amp;amp;"
	 * rather than being left as is.
	 */
	private static String escapeHtmlAttr(String s)
	{
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * RetrunURL에서 필요한 값만 가져오는 부분
	 * @param retUrl : return URL
	 * @param param : token
	 * @return param 뒤의 값, 없으면 null
	 */
	public String getReturnUrlToken(String retUrl, String param)
	{

		String subStr = null;
		int idx = 0;

		if (retUrl == null)
			return null;

		if( (idx = retUrl.indexOf( param )) != -1 )
			subStr = retUrl.substring( idx + param.length() + 1);

		Loger.debug( "getReturnUrlToken subStr : "+ subStr );

		return subStr;
	}
}
