/*
 * Wraps the single sign-on agent's login request, token verification, token issue and logout steps
 * for servlet code. Each call answers with an SSORspData, a token holder, a URL or a flag. Login
 * and issue requests are encrypted with the cipher from SessionKey.getInstance and sent with sinfo
 * to the live SSO server that LiveCheckManager reports. Returned tokens are decrypted either with
 * that session-key cipher or with a SEED cipher keyed by the cookie key, then parsed into
 * SSOTokenInfo and checked by SSOTokenMgr. The user's principal lives in the HTTP session under
 * SSOPRINCIPAL, and a challenge stored by genPMISSOReqParam must later match the token in
 * verifySSOToken when a session is passed.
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

public class SSOService2 {
	private static final Logger log = Logger.getLogger(SSOService2.class);
	/**
	 * The SSO server's clock and the local time it was received are static, so every instance
	 * shares them; genIssueQueryData adds the local time elapsed since recievedTime to serverTime
	 * when isGetServerTime is set. Both stay 0 until the setters run.
	 */
	private static long serverTime=0;
	private static long recievedTime=0;
	/**
	 * Must be set together with setRecievedTime, because the issue timestamp adds the local gap
	 * since recievedTime to this value.
	 */
	public static void setServerTime(long time){
		serverTime=time;
	}
	public static void setRecievedTime(long time){
		recievedTime=time;
	}

	/** Log header for easy tracing */
	private String lhead = "[SSOService] ";
	/**
	 * Creates a new instance on each call, so the per-session lhead prefix that some methods write
	 * stays with that one instance.
	 */
	public static  SSOService2 getInstance(){
		return new SSOService2();
	}
	public String getVersion(){
		return "20190410, EldeLorAccess For Wrapper filter web.xml multi conf path";
	}
	
	/**
	 * SSO Login 처리 이후 가져올 사용자 정보(SSOPrincipal) 와 리턴코드
     * 를 가져 온다.(principal 을 반환하진 않고 리턴 값 중 SSOPrincipal 필드 값에 세팅되어 있음)
	 * 
	 * @param request
	 * @return 
	 */
	public SSORspData ssoGetLoginData(HttpServletRequest request) {		
    	// Inputs go to ParameterValidator by name; a non-null result is an error message, which is
    	// logged, and the method then returns null instead of an SSORspData.
    	HashMap inputs=new HashMap();
    	inputs.put("request", request);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[ssoGetLoginData] "+validationResult);
    		return null;
    	}				
		SSORspData rspData = new SSORspData();
		SSORequestCtx requestCxt = new SSORequestCtx();
		requestCxt.setServletRequest(request);
		// The principal is whatever an earlier verify or issue step left under SSOPRINCIPAL; if it
		// is absent the result is SSO_NOK, not an exception.
		HttpSession session = requestCxt.getSession();
		SSO10Principal principal = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");
		if (principal != null) {
			rspData.setPrincipal(principal);
			rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
		} else 
			rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SSO_FAIL);
		return rspData;
	}	

	/**
	 * 인증 요청 스트링을 구성한 후 세션키를 이용하여 암호화하고, 
	 * 파라미터 명을 ‘pmi-sso’(또는 ‘pmi-sso2’) 로 하여 인증 요청 파라미터를 구성한다. <br/>
	 * 리턴 URL 은 request로 부터 자동으로 설정한다
	 * 
	 * @param request
	 * @param response
	 * @param authnMethod
	 * @return String[], sso 로그인 이동 URL 과 쿼리 스트링
	 * @throws SSOException
	 * 
	 */
	public String[] genPMISSOReqParam(HttpServletRequest request, HttpServletResponse response, 
			String authnMethod) throws SSOException {
		// Passes a null retUrlParam, so the return URL is rebuilt from the request URL.
		return genPMISSOReqParam(request,response,authnMethod,null);
	}
	
	/**
	 * 인증 요청 스트링을 구성한 후 세션키를 이용하여 암호화하고,
	 * 파라미터 명을 ‘pmi-sso’(또는 ‘pmi-sso2’) 로 하여 인증 요청 파라미터를 구성한다.<br/>
	 * retUrlParam 이 주어지면 해당 경로로 리턴 URL 이 설정되고, 비어 있으면 자동 설정한다.
	 * 
	 * @param request
	 * @param response
	 * @param authnMethod
	 * @param retUrlParam
	 * @return String[], sso 로그인 이동 URL 과 쿼리 스트링
	 * @throws SSOException
	 */
	public String[] genPMISSOReqParam(HttpServletRequest request, HttpServletResponse response, 
			String authnMethod, String retUrlParam) throws SSOException {
    	HashMap inputs=new HashMap();
    	inputs.put("request", request);
    	inputs.put("response", response);
    	inputs.put("authnMethod", authnMethod);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[genPMISSOReqParam] "+validationResult);
    		return null;
    	}		
    	
		// Rewrites this instance's log prefix with the session hash so its later log lines can be
		// grouped by session; getSession() with no argument also creates a session if the request
		// had none.
		lhead = "[SSOService."+request.getSession().hashCode()+"] ";
		SSOQueryInfo queryInfo = null;
		String pmi_sso_query = null;						// pmi-sso-query
		String enc_pmi_sso_query = null;					// request string for login
		StringBuffer query = new StringBuffer();						// query

		String querystring = null;							// querystring
		String retURL = null;								// retURL
		String sInfo = null;
		boolean isLogDebug = log.isDebugEnabled();

		// Without a live SSO server there is no login target, so this throws CODE_SERVER_DOWN
		// instead of returning a partial request.
		if(getServerScheme()==null){
			if(isLogDebug)
				log.debug(lhead+SSOConstant.SERVER_DOWN);
			throw new SSOException(SSOConstant.CODE_SERVER_DOWN,SSOConstant.SERVER_DOWN);
		}
		
		querystring = request.getQueryString();
		if(isLogDebug)
			log.debug(lhead + "querystring : " + querystring);
		if(KAUtil.isEmptyStr(retUrlParam))
			retURL=request.getRequestURL().toString();
		else
			retURL=request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+retUrlParam;
		// The original query string is kept so the user comes back with the same parameters; for
		// example a=1 gives retURL + '?a=1'.
		if (KAUtil.isEmptyStr(querystring) == false)
			retURL += "?" + querystring;
			
		if(isLogDebug)
			log.debug(lhead + "retURL : " + retURL);
			
		// generate pmi-sso-query
		SSO10Conf sso10Conf = SSO10Conf.getInstance();
		// The query carries agentIP from SSO10Conf, the requested authentication method and the
		// return URL; its string form is what gets encrypted below.
		queryInfo = new SSOQueryInfo(sso10Conf.agentIP, authnMethod, retURL); // make query
		pmi_sso_query = queryInfo.getQueryString();
		if(isLogDebug)
			log.debug(lhead+ "pmi-sso-query : " + pmi_sso_query);

		// gen session key
		SSOConf conf = SSOConf.getInstance();
		SessionKey sessionKey = SessionKey.getInstance();

		// sinfo and the cipher used on the query both come from the object returned by
		// SessionKey.getInstance, pairing the two values sent in one request.
		sInfo = sessionKey.getPublicKeyEncrypt();

		/* enc_pmi_sso_query - BASE64 */
		enc_pmi_sso_query = sessionKey.getKeyInfo().getCipherUtil()
				.doEncryptEncode(pmi_sso_query);
		
		if(isLogDebug)
			log.debug(lhead+"enc-pmi-sso-query : " + enc_pmi_sso_query);
		
		// Every value is URL-encoded before it is appended, because the encrypted query and sinfo
		// are Base64 text that can contain '+', '/' or '='.
		query.append("from=" + KAUtil.urlEncode(conf.gid));
		
		// serviceType 1 selects the pmi-sso parameter and the pmiSso target; any other value
		// selects pmi-sso2 and pmiSso2. The same test at the return below must stay in step with
		// this one.
		if(sso10Conf.serviceType==1){
			query.append("&pmi-sso=" + KAUtil.urlEncode(enc_pmi_sso_query));
		}else{
			query.append("&pmi-sso2=" + KAUtil.urlEncode(enc_pmi_sso_query));
		}
		query.append("&returl=" + KAUtil.urlEncode(retURL));
		query.append("&sinfo=" + KAUtil.urlEncode(sInfo));
		
		// The challenge is stored in the session before the request leaves. verifySSOToken with a
		// session later compares it with the token's challenge value and removes it, so each
		// challenge is accepted only once.
		if(sso10Conf.isChallengeUsed){
			String chal = makeChallengeNo(sso10Conf.challengeLength);
			request.getSession().setAttribute(sso10Conf.CHALLENGENO, chal);
			query.append("&challenge=" + KAUtil.urlEncode(chal));
		}
		
		// Element 0 is the login page to send the browser to, and element 1 is the already-encoded
		// query string to attach to it.
		if(sso10Conf.serviceType==1){
			return new String[]{conf.pmiSso, query.toString()};
		}else{
			return new String[]{conf.pmiSso2, query.toString()};
		}
	}

	/**
	 * pmi-sso-tokenName 쿠키에 대해서 유효성을 체크하고, 유저 정보를 처리할 수 있는 SSOPrincipal 클래스를 반환.
	 * 
	 * @param clientIP
	 * @param enc_pmi_sso_token
	 * @return SSORspData
	 */
	public SSORspData verifyCookieValue(String clientIP, String enc_pmi_sso_token)
	throws SSOException{
    	HashMap inputs=new HashMap();
    	inputs.put("clientIP", clientIP);
    	inputs.put("enc_pmi_sso_token", enc_pmi_sso_token);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[verifyCookieValue] "+validationResult);
    		return null;
    	}				
		// verifySSOCookie repeats the same validation, but the inputs were already checked here,
		// so its null return cannot reach the SSO10Principal constructor.
		SSORspData rspData = new SSORspData();
		try {
			SSOTokenInfo tokenInfo = verifySSOCookie(clientIP,enc_pmi_sso_token);
			rspData.setPrincipal(new SSO10Principal(tokenInfo));
			rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
		} catch (SSOException ex) {
			log.error(lhead+ex.getErrorMessage(),ex);
			rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SSO_FAIL);
		}
		return rspData;
	}

	/** 
	 * pmi-sso-tokenName 쿠키에 대해서 유효성을 체크하는 메소드. <br/>
	 * 쿠키 값은 URL 디코딩 후 복호화된다.
	 * @param clientIP
	 * @param enc_pmi_sso_token
	 * @return
	 */ 

	protected SSOTokenInfo verifySSOCookie(String clientIP, String enc_pmi_sso_token)
			throws SSOException {

    	HashMap inputs=new HashMap();
    	inputs.put("clientIP", clientIP);
    	inputs.put("enc_pmi_sso_token", enc_pmi_sso_token);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[verifySSOCookie] "+validationResult);
    		return null;
    	}				    				
    	
		String pmi_sso_token = null;			// pmi-sso-token
		SSOTokenInfo tokenInfo = new SSOTokenInfo();
		// principal
		KACipherUtil cipherUtil = null; 		// crypt util (using cookie key)
		int ret = 0; // 검증 결과, 성공 : 0, 토큰의 클라이언트 주소가 다름 : 1, 토큰의 유효
		// 기한이 다 됨 : 2
		
		SSOConf conf = SSOConf.getInstance();
		// gen Cipher
		cipherUtil = 
			new KACipherUtil("SEED", conf.enc_cookie_key, conf.enc_iv);

		// 복호화 및 디코딩(presession : pmi_sso_token)
		byte[] enc_data = KACipherUtil.doDecodeBase64(KAUtil.urlDecode(enc_pmi_sso_token));
		// Cookie tokens are URL-decoded, Base64-decoded and decrypted with a SEED cipher built
		// from the configured cookie key and IV, not with the session key that verifySSOToken
		// uses. A decrypt failure becomes CODE_SSO_TOKEN_DEC_FAIL.
		try {
			// new String without a charset uses the platform default encoding, unlike
			// verifySSOToken, which honours wasCharacterEncoding.
			pmi_sso_token = new String(
				cipherUtil.doDecrypt(enc_data)
			);
		}
		catch(Exception e){
			log.error(lhead + SSOConstant.SSO_TOKEN_DEC_FAIL,e);
			throw new SSOException(SSOConstant.CODE_SSO_TOKEN_DEC_FAIL,SSOConstant.SSO_TOKEN_DEC_FAIL);
		}

		// pmi-sso-token을 파싱후, SSOTokenInfo를 얻어온다
		try{
			// parsing pmi_sso_token
			tokenInfo = new SSOTokenInfo();
			// Any parsing exception is reported as CODE_INVALID_SSO_TOKEN, and the original cause
			// is dropped.
			tokenInfo.parseToken(pmi_sso_token);
		}catch(Exception e) {
			throw new SSOException(SSOConstant.CODE_INVALID_SSO_TOKEN,SSOConstant.INVALID_SSO_TOKEN);
		}
		
		// verify token
		ret = new SSOTokenMgr().verifyauthenToken(clientIP,tokenInfo);
		
		if(ret!=0){
			if(ret==1)
				throw new SSOException(SSOConstant.CODE_DIFF_CLIENT_ADDR,SSOConstant.DIFF_CLIENT_ADDR);
			else if(ret==2)
				throw new SSOException(SSOConstant.CODE_EXPIRED_SSO_TOKEN,SSOConstant.EXPIRED_SSO_TOKEN);
		}
		
		// Once every check has passed, this logs the client address, user id and authentication
		// method from the token at info level.
		log.info(lhead + "verify Token Ok..("+tokenInfo.getTokens(SSO10Conf.CPKey)+", "+tokenInfo.getTokens(SSO10Conf.UIDKey)+
				", "+tokenInfo.getTokens(SSO10Conf.AMKey)+")");

		return tokenInfo;
	}

	
	/**  
	 * SSO 클라이언트 모듈을 통해, 유효성을 체크하고, 유저 정보를 처리할 수 있는 SSOPrincipal 클래스를 반환.
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public SSORspData doVerify(HttpServletRequest request, HttpServletResponse response) throws SSOException{
		// Wraps the servlet objects in the filter context types that SSO10Protocol expects.
		SSORequestCtx ssoRequest = new SSORequestCtx();
        ssoRequest.setServletRequest(request);
        SSOResponseCtx ssoResponse = new SSOResponseCtx();
        ssoResponse.setServletResponse(response);        
        
        SSO10Protocol protocol = new SSO10Protocol("sso10");
        
        // The protocol reads the incoming SSO parameters from ssoParam, so it must be set before
        // doVerifySSOResponse runs.
        protocol.ssoParam = new SSOParam(ssoRequest);
        protocol.doVerifySSOResponse(ssoRequest, ssoResponse);
        
        // The outcome is read back from SSOPRINCIPAL in the session rather than from the protocol
        // call, so success here depends on that call having stored a principal. Exceptions from
        // the call propagate to the caller.
        HttpSession session = request.getSession();
        SSO10Principal principal = (SSO10Principal)session.getAttribute("SSOPRINCIPAL");
        
        SSORspData rspData = new SSORspData();
        
		if (principal != null) {
			rspData.setPrincipal(principal);
			rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
		} else 
			rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SSO_FAIL);
		return rspData;
	}	
	
	/**
	 * Decrypts a token with the SessionKey cipher, then parses and checks it as verifySSOCookie
	 * does. When a session is given and challenges are enabled, it also requires the token's
	 * challenge to equal the one stored by genPMISSOReqParam; a null session skips the challenge
	 * step entirely.
	 */
	public SSOTokenInfo verifySSOToken(String clientIP, String enc_pmi_sso_token, HttpSession session)
			throws SSOException {

    	HashMap inputs=new HashMap();
    	inputs.put("clientIP", clientIP);
    	inputs.put("enc_pmi_sso_token", enc_pmi_sso_token);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[verifySSOToken] "+validationResult);
    		return null;
    	}				
    	
		String pmi_sso_token = null;			// pmi-sso-token
		SSOTokenInfo tokenInfo = null;		// principal
		int ret = 0; // 검증 결과, 성공 : 0, 토큰의 클라이언트 주소가 다름 : 1, 토큰의 유효
		// 기한이 다 됨 : 2
		boolean logDebug = log.isDebugEnabled();
		
		// 복호화 및 디코딩(presession : pmi_sso_token)
		byte[] decToken=SessionKey.getInstance().getKeyInfo().getCipherUtil().doDecodeDecrypt(enc_pmi_sso_token);
		// doDecodeDecrypt signals failure here with null rather than an exception, so null is
		// mapped to CODE_SSO_TOKEN_DEC_FAIL.
		if(decToken==null){
			log.error(lhead + SSOConstant.SSO_TOKEN_DEC_FAIL);
			throw new SSOException(SSOConstant.CODE_SSO_TOKEN_DEC_FAIL,SSOConstant.SSO_TOKEN_DEC_FAIL);
		}
		
		// The configured wasCharacterEncoding is used when it is set, so the token bytes are read
		// in the web application's encoding. If the charset name is rejected, pmi_sso_token stays
		// null and is handed to parseToken that way.
		try {
			String charset = SSOConf.getInstance().wasCharacterEncoding;
			pmi_sso_token = charset == null ? new String(decToken) : new String(decToken, charset);
		} catch (Exception e) {			
		}

		// pmi-sso-token을 파싱후, SSOTokenInfo를 얻어온다
		try{
			// parsing pmi_sso_token
			tokenInfo = new SSOTokenInfo();
			tokenInfo.parseToken(pmi_sso_token);
		}catch(Exception e) {
			throw new SSOException(SSOConstant.CODE_INVALID_SSO_TOKEN,SSOConstant.INVALID_SSO_TOKEN);
		}
		
		// verify token
		ret = new SSOTokenMgr().verifyauthenToken(clientIP,tokenInfo);
		
		if(ret!=0){
			if(ret==1)
				throw new SSOException(SSOConstant.CODE_DIFF_CLIENT_ADDR,SSOConstant.DIFF_CLIENT_ADDR);
			else if(ret==2)
				throw new SSOException(SSOConstant.CODE_EXPIRED_SSO_TOKEN,SSOConstant.EXPIRED_SSO_TOKEN);
		}
		SSO10Conf sso10Conf = SSO10Conf.getInstance();
		log.info(lhead + "verify Token Ok..("+tokenInfo.getTokens(SSO10Conf.CPKey)+", "+tokenInfo.getTokens(SSO10Conf.UIDKey)+
				", "+tokenInfo.getTokens(SSO10Conf.AMKey)+")");
		
		if(session!=null){
			if(sso10Conf.isChallengeUsed){
				String chalStr = tokenInfo.getTokens("challenge");
				String sessionChal = null;
				sessionChal = (String) session.getAttribute(sso10Conf.CHALLENGENO);
				
				if(logDebug)
					log.debug(lhead+"in session: ["+sessionChal+"], in token: ["+chalStr+"]");
				
				// The challenge must be present in both the session and the token, and the two
				// must be equal; a missing value on either side or a mismatch throws
				// CODE_INVALID_CHALLENGE. On success the challenge is removed from both, so the
				// same token fails the check a second time.
				if(sessionChal != null && sessionChal.equals(chalStr)){
					// challenge 번호가 맞는 경우
					tokenInfo.removeToken("challenge");
					session.removeAttribute(sso10Conf.CHALLENGENO);
				}else
					throw new SSOException(SSOConstant.CODE_INVALID_CHALLENGE, SSOConstant.INVALID_CHALLENGE);
			}
		}
		return tokenInfo;
	}

	/**
	 * pmi-sso-token에 대해서 유효성을 체크하는 메소드. <br/>
	 * challenge 검증은 하지 않는다.
	 * 
	 * @param clientIP
	 * @param enc_pmi_sso_token
	 * @return SSOTokenInfo
	 * @throws SSOException
	 */
	public SSOTokenInfo verifySSOToken(String clientIP, String enc_pmi_sso_token)
	throws SSOException {

    	HashMap inputs=new HashMap();
    	inputs.put("clientIP", clientIP);
    	inputs.put("enc_pmi_sso_token", enc_pmi_sso_token);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[verifySSOToken] "+validationResult);
    		return null;
    	}				    		
		// Passes a null session, so no challenge comparison is made.
		return verifySSOToken(clientIP, enc_pmi_sso_token, null);	
	}
	
	/**
	 * pmi-sso-tokenName으로 발급된 쿠키를 실효시킨다.
	 * 
	 * @param response
	 * @param tokenName
	 * @return SSORspData
	 */
	public SSORspData ssoLogout(HttpServletResponse response, String tokenName) {  
    	HashMap inputs=new HashMap();
    	inputs.put("response", response);
    	inputs.put("tokenName", tokenName);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[ssoLogout] "+validationResult);
    		return null;
    	}		
    	
		if(log.isDebugEnabled())
			log.debug(lhead+"SSOLOGOUT : expire "+tokenName+"'s Cookie");
		SSORspData rspData = new SSORspData();
		Cookie c =null;
		try {
			// expireCookie only builds the cookie, and this method adds it to the response. The
			// cookie has no domain, so it replaces only a cookie set for the current host with
			// path '/'.
			c = expireCookie(response, tokenName);
			response.addCookie(c);
			rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
		} catch (Exception ex) {
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
		}
		return rspData;
	}
	
	/**
	 * 세션에 설정되어 있는 SSOPrincipal 정보를 삭제한다.
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public SSORspData ssoLogout(HttpServletRequest request, HttpServletResponse response) {
		
    	HashMap inputs=new HashMap();
    	inputs.put("request", request);
    	inputs.put("response", response);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[ssoLogout] "+validationResult);
    		return null;
    	}		
		
		SSORspData rspData = new SSORspData();
		try {			
			SSO10Principal principal = null; 
			SSORequestCtx requestCxt  = new SSORequestCtx();
			SSOResponseCtx responseCxt = new SSOResponseCtx();
			
			requestCxt.setServletRequest(request);
			responseCxt.setServletResponse(response);
			
			// Only the SSOPRINCIPAL attribute is removed; the session itself and any token cookie
			// are left as they are. A missing principal is reported as CANNOT_FIND_TOKEN_INFO.
			HttpSession session = requestCxt.getSession();
			
			// 세션에서 SSOPrincipal 정보를 획득
			principal = (SSO10Principal)session.getAttribute("SSOPRINCIPAL");
			if(principal == null){
				rspData.setCodeMessage(SSORspData.SSO_NOK,SSOConstant.CANNOT_FIND_TOKEN_INFO);
				return rspData;
			}
				
			// 세션에서 SSOPrincipal 정보 삭제
			session.removeAttribute("SSOPRINCIPAL");
			
			rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
		} catch (Exception ex) {
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
			log.error(lhead+ex.getMessage(),ex);
		}
		return rspData;
	}
		
	/** 
	 * pmi-sso-tokenName 으로 발급된 쿠키를 설정된 쿠키 도메인(domainForCookie)
	 * 기준으로 실효시킨다.
	 * 
	 * @param response
	 * @param tokenName
	 * @return Basic - SSORspData
	 */
	public SSORspData ssoDomainLogout(HttpServletResponse response, String tokenName) {  
		
    	HashMap inputs=new HashMap();
    	inputs.put("response", response);
    	inputs.put("tokenName", tokenName);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[ssoDomainLogout] "+validationResult);
    		return null;
    	}		
    	
		SSORspData rspData = new SSORspData();
		try {
			if(log.isDebugEnabled())
				log.debug(lhead+"SSOLOGOUT : expire "+tokenName+"'s Cookie");
			
			// Unlike ssoLogout(response, tokenName), the expiring cookie carries domainForCookie
			// and is added to the response inside the helper.
			expireDomainCookie(response, tokenName);
			rspData.setCodeMessage(SSORspData.SSO_OK, SSOConstant.SSO_SUCCESS);
		} catch (Exception ex) {
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
			log.error(lhead+ex.getMessage(),ex);
		}
		return rspData;
	}	

	/**
	 * ssoLogout		
	 * 로그아웃 URL을 만들어 SSO 서버로 전송하는 메소드.
	 *      
	 * @param request	a servlet request
	 * @param response	a servlet response
	 * @param returl	the return url after logout
	 * 
	 * @return a boolean	send logoutUrl or not.
	 */
	public boolean ssoLogout (HttpServletRequest request, HttpServletResponse response, String returl) {  
		

	    HashMap inputs=new HashMap();
	    inputs.put("request",request);
	    inputs.put("response",response);
	    inputs.put("returl", returl);
	    String validationResult=ParameterValidator.validateInput(inputs);
	    if(validationResult!=null){
	    	log.error(lhead+"[ssoLogout] "+validationResult);
	    	return false;
	    }

	    // Refreshes the log prefix with the session hash, which also creates a session if the
	    // request had none.
	    lhead = "[SSOService."+request.getSession().hashCode()+"] ";
	    KAHttpConnection conn = new KAHttpConnection();
	    String logoutURL = getLogoutUrl(returl);
	    boolean result = false;
	    String res = null;

	    // A null URL means validation failed or no SSO server is live, and no connection is
	    // attempted.
	    if ( logoutURL == null ) {
	      return result;
	    }

	    try {
	      // The logout is sent server to server as a POST. Any non-null reply counts as success
	      // whatever it contains, and connection errors are logged and give false.
	      conn.connect("POST", logoutURL);
	      res = conn.recvHTTPData();

	      if(log.isDebugEnabled())
	  		log.debug(lhead+"send to: " + logoutURL);


	      if ( res == null ) {
	    	  if(log.isDebugEnabled())
	    		  log.debug(lhead+"result is null");
	      }
	      else {
	        result = true;
	      }
	    }
	    catch (Exception ex) {
	      log.error(lhead, ex);
	    }

	    return result;
	  }
	
	/**
	 * getLogoutUrl		
	 * 웹앱으로부터 받은 returl 정보를 이용해서 로그아웃 URL 을 만드는 메소드.
     *
	 * @param returl	나갈 리다이렉션 URL
	 * @return Basic - URL
	 */
	public String getLogoutUrl(String returl
		      ) {

	    HashMap inputs=new HashMap();
	    inputs.put("returl",returl);
	    String validationResult=ParameterValidator.validateInput(inputs);
	    if(validationResult!=null){
	    	log.error(lhead+"[getLogoutUrl] "+validationResult);
	    	return null;
	    }
	    
	    StringBuffer sb = new StringBuffer();
	    // A live server from LiveCheckManager is needed to build the host part; without one, null
	    // is returned.
	    SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
	    if (serverInfo == null) {
	      log.error(lhead+SSOConstant.SERVER_DOWN);

	      return null;
	    }

	    // Only the outer URL follows useSSL; the nested pmi-logout-url value below is always
	    // written with http.
	    if (SSO10Conf.getInstance().useSSL)
	      sb.append("https://");
	    else
	      sb.append("http://");

	    // pmiSso gets a trailing '/' before it is split on '/', and the second token is reused as
	    // the path segment in front of both logout pages. pmiSso must therefore yield at least two
	    // tokens.
	    String[] pathTokens = KAStringTokenizer.getTokens(
	        SSOConf.getInstance().pmiSso + "/", "/");

	    sb.append(
	        serverInfo.getLiveCheckURL() + "/" + pathTokens[1] +
	        "/pmi-logout-url.jsp"
	        );
	    // The pmi-logout-url value is appended without URL encoding, while returl is encoded.
	    sb.append("?pmi-logout-url=http://" + serverInfo.getLiveCheckURL() +
	              "/" + pathTokens[1] + "/pmi-logout.jsp");
	    sb.append("&returl=" + KAUtil.urlEncode(returl));

	    return sb.toString();
	  }	
	
	/**
	 * 별도의 인증을 받지 않고 SSO 토큰 발급을 요청하는 메소드.<br/>
	 * 세션에 SSOPrincipal 을 설정하고, 발급 요청을 SSO 서버로 보낸다.<br/>
	 * GET 방식이면 리다이렉트하고, 그 외에는 자동 전송 폼을 응답으로 쓴다. 
	 * 
	 * @param request
	 * @param response
	 * @param authenMethod		인증 수단
	 * @param uid				사용자 ID
	 * @param avps				기타 인수들
	 * @param retUrl			return Url
	 * @param clientIP			사용자 IP
	 * @param agentip			에이전트 IP
	 * @return SSORspData
	 */
    public SSORspData ssoReqIssueToken(HttpServletRequest request, HttpServletResponse response, 
    		String authenMethod, String uid, String avps, String retUrl, String clientIP, String agentip) {
    	
    	HashMap inputs=new HashMap();
    	inputs.put("request", request);
    	inputs.put("response", response);
    	inputs.put("authenMethod", authenMethod);
    	inputs.put("uid", uid);
    	inputs.put("avps", avps);
    	inputs.put("retUrl", retUrl);
    	inputs.put("clientIP", clientIP);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[ssoReqIssueToken] "+validationResult);
    		return null;
    	}		

    	// The value returned by validateExtraTokenFormat replaces avps, and it is this value that
    	// feeds both the principal and the issue query.
    	avps=ParameterValidator.validateExtraTokenFormat(avps);    	
    	lhead = "[SSOService."+request.getSession().hashCode()+"] ";
    	SSORspData rspData = new SSORspData();
		StringBuffer query = new StringBuffer();					// query 
	
		SessionKey sessionKey = null;
		SSO10Principal principal = null;					// principal
		String logoutURL = null;							// logout URL
		String sInfo = null;
		String nonce = null;

		try{
	    	SSOTokenInfo tokens = new SSOTokenInfo(); 
	    	// The local principal gets the current local time, client IP, method and uid, the same
	    	// four core keys that genIssueQueryData writes into the issue query.
	    	tokens.setTokens(SSO10Conf.TSKey, KADateTool.getCurrentDate());
	    	tokens.setTokens(SSO10Conf.CPKey, clientIP);
	    	tokens.setTokens(SSO10Conf.AMKey, authenMethod);
	    	tokens.setTokens(SSO10Conf.UIDKey, uid);
	    	
	    	// 확장 인자가 있을 경우, avps(extra Attribute를 추출, 추가해 놓는다.
	    	String[] token = KAStringTokenizer.getTokens(avps, "$");
	    	for(int i = 0; i < token.length; i++){
	    		String key	= token[i].substring(0,token[i].indexOf("="));
	    		String value= token[i].substring(token[i].indexOf("=")+1,token[i].length());
	    		tokens.setTokens(key,value);
	    	}
	    	
	    	principal = new SSO10Principal(tokens);
	    	// The principal is stored in the session before the SSO server is contacted.
	    	request.getSession().setAttribute("SSOPRINCIPAL", principal);
			String asid = null;
			
			// With usingAgentSid, the servlet session id is written into the issue query as ASID.
			if(SSO10Conf.getInstance().usingAgentSid){
				asid = request.getSession().getId();
			}
			// A nonce parameter from the incoming request is passed into the encrypted query when
			// it is not blank.
			nonce = request.getParameter("nonce");
	    		    	
	    	String encIssueQueryData = genIssueQueryData(null, retUrl, clientIP, 
	    			authenMethod, uid, avps,asid,nonce);
	    	
			// Server availability is checked only after the query is encrypted. Without a live
			// server, SSO_NOK with SERVER_DOWN is returned and nothing is sent.
			String serverScheme = getServerScheme();
			if(serverScheme==null){
				rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SERVER_DOWN);
				return rspData;
			}
			
			/* generate Session Key */
			sessionKey = SessionKey.getInstance();
			sInfo = sessionKey.getPublicKeyEncrypt();
		
			SSOConf conf = SSOConf.getInstance();
			SSO10Conf sso10Conf = SSO10Conf.getInstance();
	
			if (sso10Conf.usingLogoutUrl) {
				logoutURL = sso10Conf.commonLogoutUri;
				if (log.isDebugEnabled())
		    		log.debug(lhead+"Dynamic logout URL: "+logoutURL);
		    	}
	    	
	    	String encreturl = null;
	    	// The return URL is encrypted only when both flags are set. encryptURL already
	    	// URL-encodes its result, which is why encreturl is appended below without another
	    	// urlEncode.
	    	if(sso10Conf.isRetURLEncrypted && sso10Conf.isRetURLEncryptedIssueToken){
	    		encreturl = encryptURL(retUrl);
	    	}
	    	
			// A sendMethod of 'GET' redirects the browser with everything on the query string; any
			// other value writes a self-submitting POST form instead. A null sendMethod throws
			// here and ends as SSO_NOK through the outer catch.
			if(conf.sendMethod.equals("GET")){
				query.append(serverScheme);
				query.append(conf.pmiSso + "?pmi-issue="+URLEncoder.encode(encIssueQueryData));
				query.append("&from="+KAUtil.urlEncode(conf.gid));
				
				if(sso10Conf.isRetURLEncrypted && sso10Conf.isRetURLEncryptedIssueToken)
					query.append("&encreturl="+encreturl);
				else 
					query.append("&returl="+KAUtil.urlEncode(retUrl));

				query.append("&sinfo="+KAUtil.urlEncode(sInfo));
	
				if (logoutURL != null)
					query.append("&logoutURL="+KAUtil.urlEncode(logoutURL));
				
				response.sendRedirect(query.toString());
			}
			else{
				String serverURL = serverScheme + conf.pmiSso;

		        StringBuffer sb = new StringBuffer();
		        // Every value in the form goes through escapeHtmlAttr, so quotes or angle brackets
		        // in URLs or tokens stay inside their attribute value.
		        sb.append("\n<form name=pmisso method=\"post\" action=\""+escapeHtmlAttr(serverURL)+"\">\n");						sb.append("<input type=\"hidden\" name=\"from\" value=\""+escapeHtmlAttr(conf.gid)+"\">\n");
		        sb.append("<input type=\"hidden\" name=\"pmi-issue\" value=\""+escapeHtmlAttr(encIssueQueryData)+"\">\n");
		        
				if(sso10Conf.isRetURLEncrypted && sso10Conf.isRetURLEncryptedIssueToken){
					sb.append("<input type=\"hidden\" name=\"encreturl\" value=\""+escapeHtmlAttr(encreturl)+"\">\n");
				}else{
					sb.append("<input type=\"hidden\" name=\"returl\" value=\""+escapeHtmlAttr(retUrl)+"\">\n");
				}
				
		        sb.append("<input type=\"hidden\" name=\"sinfo\" value=\""+escapeHtmlAttr(sInfo)+ "\">\n");
				if (logoutURL != null)
					sb.append("<input type=\"hidden\" name=\"logoutURL\" value=\""+escapeHtmlAttr(logoutURL)+"\">\n");
				
		        sb.append("</form>\n");
		        sb.append("<script>document.pmisso.submit();</script>\n");
	
		        // The no-cache headers keep the browser from storing the generated one-time form.
		        response.addIntHeader("Content-Length", sb.length());
		        response.setHeader("Cache-Control", "no-cache, no-store");
		        response.setHeader("Pragma", "no-cache");
		        response.setStatus(HttpServletResponse.SC_OK);
		        
				// A write failure is recorded on rspData and logged but is not rethrown.
				try {
					response.getWriter().print(sb.toString());
				    response.getWriter().flush();
					response.getWriter().close();
				}catch(Exception ex){
					rspData.setCodeMessage(SSORspData.SSO_NOK, ex.getMessage());
					log.error(lhead+ex.getMessage(),ex);
				}
			}
		} catch (Exception ex) {
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
			log.error(lhead+ex.getMessage(),ex);
		}	
		return rspData;
	}
	
	/**
	 * Encrypts with the SEED cookie key and IV, encodes the ciphertext with doEncryptEncode and
	 * URL-encodes the result, so the value can go into a query string as it is.
	 */
	public String encryptURL(String retUrl){

    	HashMap inputs=new HashMap();
    	inputs.put("retUrl", retUrl);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[encryptURL] "+validationResult);
    		return null;
    	}		
    	
		KACipherUtil cipherUtil = null; 
		SSOConf conf = SSOConf.getInstance();
		cipherUtil = 
			new KACipherUtil("SEED", conf.enc_cookie_key, conf.enc_iv);		
		return KAUtil.urlEncode(cipherUtil.doEncryptEncode(retUrl));
	}

	/**
	 * Decrypts with the same SEED key and IV as encryptURL, then URL-decodes the plaintext. Any
	 * failure, including a null from doDecodeDecrypt reaching new String, yields null.
	 */
	public String decryptURL(String retUrl){

    	HashMap inputs=new HashMap();
    	inputs.put("retUrl", retUrl);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[decryptURL] "+validationResult);
    		return null;
    	}		    	
		String result		= null;
    	try{
			KACipherUtil cipherUtil = null; 
			SSOConf conf = SSOConf.getInstance();
			cipherUtil = 
				new KACipherUtil("SEED", conf.enc_cookie_key, conf.enc_iv);	

			result = new String(cipherUtil.doDecodeDecrypt(retUrl));
			result = KAUtil.urlDecode(result);
    	}catch(Exception e){}
		return result;
	}
	
	/**
	 * 별도의 인증을 받지 않고 SSO 토큰 발급 요청 URL 을 만드는 메소드.<br/>
	 * 세션에 SSOPrincipal 을 설정하고, 발급 요청 URL 을 문자열로 반환한다. 
	 * 
	 * @param request
	 * @param response
	 * @param authenMethod		인증 수단
	 * @param uid				사용자 ID
	 * @param avps				기타 인수들
	 * @param retUrl			return Url
	 * @param clientIP			사용자 IP
	 * @param agentip			에이전트 IP
	 * @return String, 발급 요청 URL (실패 시 null)
	 */
    public String ssoReqIssueTokenToString(HttpServletRequest request, HttpServletResponse response, 
    		String authenMethod, String uid, String avps, String retUrl, String clientIP, String agentip) {
    	
    	HashMap inputs=new HashMap();
    	inputs.put("request", request);
    	inputs.put("response", response);
    	inputs.put("authenMethod", authenMethod);
    	inputs.put("uid", uid);
    	inputs.put("avps", avps);
    	inputs.put("retUrl", retUrl);
    	inputs.put("clientIP", clientIP);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[ssoReqIssueTokenToString] "+validationResult);
    		return null;
    	}		
    	
    	avps=ParameterValidator.validateExtraTokenFormat(avps);
    	
    	lhead = "[SSOService."+request.getSession().hashCode()+"] ";
    	SSORspData rspData = new SSORspData();
		StringBuffer query = new StringBuffer();					// query 
		SessionKey sessionKey = null;
		String sInfo = null;
		String logoutURL = null;							// logout URL
		String nonce = null;		

		// Builds the same session principal and encrypted issue query as ssoReqIssueToken but
		// returns only the GET form of the URL, leaving the caller to send the browser there.
		try{
			SSO10Principal principal = null;					// principal
	    	SSOTokenInfo tokens = new SSOTokenInfo(); 
	    	SSO10Conf sso10Conf = SSO10Conf.getInstance();
	    	tokens.setTokens(SSO10Conf.TSKey, KADateTool.getCurrentDate());
	    	tokens.setTokens(SSO10Conf.CPKey, clientIP);
	    	tokens.setTokens(SSO10Conf.AMKey, authenMethod);
	    	tokens.setTokens(SSO10Conf.UIDKey, uid);
	    	
	    	// 확장 인자가 있을 경우, avps(extra Attribute를 추출, 추가해 놓는다.
	    	String[] token = KAStringTokenizer.getTokens(avps, "$");
	    	for(int i = 0; i < token.length; i++){
	    		String key	= token[i].substring(0,token[i].indexOf("="));
	    		String value= token[i].substring(token[i].indexOf("=")+1,token[i].length());
	    		tokens.setTokens(key,value);
	    	}
	    	
	    	principal = new SSO10Principal(tokens);
	    	request.getSession().setAttribute("SSOPRINCIPAL", principal);
			if (sso10Conf.usingLogoutUrl) {
				logoutURL = sso10Conf.commonLogoutUri;
				if (log.isDebugEnabled())
		    		log.debug(lhead+"Dynamic logout URL: "+logoutURL);
		    	}
			String asid = null;
	    	if(SSO10Conf.getInstance().usingAgentSid){
				asid = request.getSession().getId();
			}
	    	nonce = request.getParameter("nonce");
	    	String encIssueQueryData = genIssueQueryData(null, retUrl, clientIP, authenMethod, uid, avps,asid, nonce);
	    	
			String serverScheme = getServerScheme();
			if(serverScheme==null){
				rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SERVER_DOWN);
				// A missing server returns null, the same value used for validation and other
				// failures, so callers cannot tell these cases apart from the result alone.
				return null;
			}
			
			SSOConf conf = SSOConf.getInstance();

			String encreturl = null;
	    	if(sso10Conf.isRetURLEncrypted && sso10Conf.isRetURLEncryptedIssueToken){
	    		encreturl = encryptURL(retUrl);
	    	}	    	
	    	
			query.append(serverScheme);
			query.append(conf.pmiSso + "?pmi-issue="+URLEncoder.encode(encIssueQueryData));
			query.append("&from="+KAUtil.urlEncode(conf.gid));
			if(sso10Conf.isRetURLEncrypted && sso10Conf.isRetURLEncryptedIssueToken)
				query.append("&encreturl="+encreturl);
			else 
				query.append("&returl="+KAUtil.urlEncode(retUrl));
			
			if (logoutURL != null)
				query.append("&logoutURL="+KAUtil.urlEncode(logoutURL));
			
			sessionKey = SessionKey.getInstance();
			sInfo = sessionKey.getPublicKeyEncrypt();
			query.append("&sinfo="+KAUtil.urlEncode(sInfo));
		} catch (Exception ex) {
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
			log.error(lhead+ex.getMessage(),ex);
			return null;
		}
		return query.toString();
    }
	

	
	/**
	 * request객체를 이용하여 특정한 쿠키 값을 가져온다
	 * 
	 * @param request
	 * @param cookieName
	 * @return String
	 */
	public String getCookieValue(HttpServletRequest request, String cookieName) {
    	HashMap inputs=new HashMap();
    	inputs.put("request", request);
    	inputs.put("cookieName", cookieName);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		log.error(lhead+"[getCookieValue] "+validationResult);
    		return null;
    	} 								
		// getCookies returns null when the request has no cookies. Otherwise the first cookie with
		// a matching name wins, so a later cookie with the same name is ignored.
		Cookie[] cookies = request.getCookies();
		if (cookies == null)
			return null;

		for (int i = 0; i < cookies.length; i++)
			if (cookies[i].getName().equals(cookieName))
				return cookies[i].getValue();

		return null;
	}

	/**
	 * Returns the live server's scheme string, or null when LiveCheckManager reports no live
	 * server; genPMISSOReqParam and the issue methods treat null as server down.
	 */
	public String getServerScheme() {
		SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
		if(serverInfo!=null)
			return serverInfo.getServerScheme();
		else
			return null;
	}
	
	/**
	 * 살아 있는 SSO 서버의 host:port 를 반환한다.
	 * 
	 * @return String, 서버가 없거나 오류 시 null
	 */
	public String getServerSchemeForLogout() {
		// Uses either the host name or the host address, depending on isUseHostName, and appends
		// ':' and the SSO port; any exception returns null.
		try {
			SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
			String host = null;
			if (serverInfo == null) return null;
			if (serverInfo.isUseHostName())
				host = serverInfo.getHostName();
			else
				host = serverInfo.getSsoServerHost();
			if (SSO10Conf.getInstance().useSSL)
				return host + ":" + serverInfo.getSsoPort() ;
			return host + ":" + serverInfo.getSsoPort() ;
		} catch (Exception ex) {
			return null;
		}
	}

	public String getGid() {
		return SSOConf.getInstance().gid;
	}	
	
	/**
	 * generate query data for issuing 
	 * 
	 * @param ssokey
	 * @param retUrl
	 * @param agentip
	 * @param authenMethod
	 * @param uid
	 * @param avps
	 * @return String
	 * @throws SSOException
	 */
	private String genIssueQueryData(String ssokey, String retUrl, String agentip, 
			String authenMethod, String uid, String avps)  throws SSOException {
		// Sends null for the agent session id and the nonce, so neither ASID nor nonce is written.
		return genIssueQueryData(ssokey, retUrl, agentip, authenMethod, uid, avps, null,null);
	}
		
	/**
	 * generate query data for issuing 
	 * 
	 * @param ssokey
	 * @param retUrl
	 * @param agentip
	 * @param authenMethod
	 * @param uid
	 * @param avps
	 * @param agentSId
	 * @param nonce
	 * @return String
	 * @throws SSOException
	 */
	private String genIssueQueryData(String ssokey, String retUrl, String agentip, 
			String authenMethod, String uid, String avps, String agentSId,String nonce)  throws SSOException {
		String timeStamp = null; 					// time stamp
		StringBuffer issueQueryData = new StringBuffer(); 	
		String encIssueQueryData = null;					// encrypted data
		SessionKey sessionKey = null;
		
		try {
			SSOConf conf = SSOConf.getInstance();
			
			// With isGetServerTime, the timestamp follows the SSO server's clock: serverTime plus
			// the local time passed since it was received. Example: serverTime 1,000,000 ms
			// received at local 2,000,000 ms, with now at 2,005,000 ms, gives a gap of 5,000 and a
			// stamp for 1,005,000 ms.
			if(conf.isGetServerTime){
				long gap=System.currentTimeMillis()-recievedTime;
				timeStamp = KADateTool.getDateFormat(serverTime+gap);			
			}else{
				timeStamp = KADateTool.getCurrentDate();
			}
			
			// Each field is written as key=value followed by '$'. The order is TS, CP, AM, UID,
			// RETURL, then the optional ASID, then avps, then the optional nonce.
			issueQueryData.append(SSO10Conf.TSKey).append("=").append(timeStamp)
																		.append("$");
			issueQueryData.append(SSO10Conf.CPKey).append("=").append(agentip)
																		.append("$");
			issueQueryData.append(SSO10Conf.AMKey).append("=").append(authenMethod)
																		.append("$");
			issueQueryData.append(SSO10Conf.UIDKey).append("=").append(uid)
																		.append("$");
				issueQueryData.append("RETURL").append("=").append(retUrl)
																		.append("$");
			if(agentSId != null) {
				issueQueryData.append("ASID=");
				issueQueryData.append(agentSId);
				issueQueryData.append("$");
			}
			
			// avps gets a trailing '$' when it lacks one, so 'lvl=3' becomes 'lvl=3$' before the
			// nonce field. A null avps throws here and is reported as ISSUE_SSO_TOKEN_FAIL.
			if(avps.endsWith("$")==false)
				avps = avps + "$";

			issueQueryData.append(avps);
			
			if(nonce!=null && nonce.trim().length()>0){
				issueQueryData.append("nonce").append("=").append(nonce).append("$");
			}
			
			// encrypt data
			sessionKey = SessionKey.getInstance();
			// The query is encrypted with the SessionKey cipher, the same key object whose
			// getPublicKeyEncrypt value the callers send as sinfo.
			encIssueQueryData = sessionKey.getKeyInfo().getCipherUtil()
                                        .doEncryptEncode(issueQueryData.toString());
			
			if(encIssueQueryData == null)
				throw new SSOException(SSOConstant.CODE_ISSUE_SSO_TOKEN_ENC_FAIL,SSOConstant.ISSUE_SSO_TOKEN_ENC_FAIL);
			
			log.info(lhead+"generate token for issue: "+uid);
			
			return encIssueQueryData;

		} catch(Exception ex) {
			// Every failure in the try block ends as CODE_ISSUE_SSO_TOKEN_FAIL, without the
			// original cause.
			throw new SSOException(SSOConstant.CODE_ISSUE_SSO_TOKEN_FAIL,SSOConstant.ISSUE_SSO_TOKEN_FAIL);
		}
	}
	
	/**
	 * domain 서브도메인을 위한 쿠키 실효
	 * 
	 * @param response
	 * @param tokenName
	 */
	private void  expireDomainCookie(HttpServletResponse response, String tokenName) {
		// A max age of 0 tells the browser to drop the cookie at once; the name, path '/' and
		// domainForCookie have to match the issued cookie for it to be replaced.
		Cookie cookie = new Cookie(tokenName, "expired");
		cookie.setDomain(SSOConf.getInstance().domainForCookie);
		cookie.setMaxAge( 0 );
		cookie.setPath( "/" ); 
		response.addCookie( cookie );
	}
	
	/**
	 * simple 으로 쿠키 실효
	 * 
	 * @param response
	 * @param name
	 * @return Cookie
	 */
	private Cookie expireCookie(HttpServletResponse response, String name) {
		// Same expiry as expireDomainCookie but with no domain; the cookie is returned for the
		// caller to add.
		Cookie cookie = new Cookie( name, "expired" );
		cookie.setMaxAge( 0 );
		cookie.setPath( "/" );
		
		return cookie;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities; for example a"b&c becomes
	 * a&quot;b&amp;c. String.valueOf turns null into the text 'null', so a null value gives
	 * value="null" rather than an error.
	 */
	private static String escapeHtmlAttr(String value) {
		String s = String.valueOf(value);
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
	 * 챌린지 번호를 생성해 주는 기능
	 * 
	 * @param length
	 * @return String
	 */
	private String makeChallengeNo(int length){
		// Fills length bytes from SecureRandom and returns them Base64-encoded, so the text is
		// longer than length: 16 bytes give 24 characters.
		byte[] challengeBytes = new byte[length];
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(challengeBytes);
		
		return new String(Base64.encode(challengeBytes));
		
	} 
	
	
	public SSORspData ssoIssueToken(HttpServletRequest request, HttpServletResponse response, String authenMethod, String uid, String cn, String ssn, String compid, String bizid, String retUrl, String clientIP, String agentip, String dn, String type){
		return new SSORspData();
	}
	public SSORspData ssoIssueToken(HttpServletRequest request, HttpServletResponse response, String authenMethod, String uid, String cn, String ssn, String compid, String bizid, String retUrl, String clientIP, String agentip, String type){
		return new SSORspData();
	}
	public SSORspData ssoIssueToken(HttpServletRequest request, HttpServletResponse response, String authenMethod, String uid, String cn, String ssn, String retUrl, String clientIP, String agentip, String type){
		return new SSORspData();
	}
	
	public int addSSOAllow(String uid){
		return 0;
	}
	public int addSSOAllow(String gid,String uid){
		return 0;
	}
	
	public int addFederationUser(String Mid, String Uid, String gid){
		return 0;
}	
	/**
	 * Gives the same value as getServerScheme, which is null when no server is live.
	 */
	public String getServerUrl(){
		return getServerScheme();
	}
	public String getAgreeUrl(){
		return null;
	}
	/**
	 * Returns true whenever validation passes, whether or not a principal was present; only a
	 * failed validation gives false.
	 */
	public boolean removeSSOToken(HttpServletRequest request){
    	HashMap inputs=new HashMap();
    	inputs.put("request", request);
    	String validationResult=ParameterValidator.validateInput(inputs);
    	if(validationResult!=null){
    		if(log.isDebugEnabled())
    			log.debug(lhead+ validationResult);    		
    		return false;
    	}
		SSO10Principal principal = null; 
		SSORequestCtx requestCxt  = new SSORequestCtx();		
		requestCxt.setServletRequest(request);
		HttpSession session = requestCxt.getSession();
		// 세션에서 SSOPrincipal 정보를 획득
		principal = (SSO10Principal)session.getAttribute("SSOPRINCIPAL");
		if(principal != null){				
			// 세션에서 SSOPrincipal 정보 삭제
			session.removeAttribute("SSOPRINCIPAL");			
			if(log.isDebugEnabled())
				log.debug(lhead+"removeSSOToken: true");
		}
		return true;
	}
	
}
