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
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOCrypto;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOLogger;
import com.eldelor.access.util.SSOServerInfo;
import com.eldelor.util.KAException;

import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import eldelor.jce.util.JCEUtil;

import org.apache.log4j.Logger;

/**
 * SSO를 어플리케이션에 연동하기 위한 SSO 연동 Client 클래스 
 * SSO 연동시 이 클래스를 사용 
 */
public class SSOService {
	private static SSOService instance = null;
	private static boolean isDebug = false;
	private static String version = SSOConf.m_sVersion;
	private static Logger Loger = Logger.getLogger(SSOService.class.getName());

	/**
	 * 생성자
	 */
	public SSOService() {
		setCookieKey();
	}

	// 쿠키 암호화 키, MAC 키, IV를 설정한다.
	private static void setCookieKey() {
		SSOConf.enc_cookie_key = KACipherUtil.doDecodeBase64("");
		SSOConf.enc_mac_key = KACipherUtil.doDecodeBase64("");
		SSOConf.enc_iv = KACipherUtil.doDecodeBase64("");
	}
	/**
	 * 클래스인스턴스를 반환한다.
	 * @return SSOService 클래스 인스턴스 
	 */
	public synchronized static SSOService getInstance() {
		if (instance == null) {
			instance = new SSOService();
		}
		return instance;
	}

	public void test_1() {
		System.out.println("");
	}

	/**
	 * 디버그 설정 함수 
	 * @param debug boolean값으로 true면 디버그 출력  
	 */
	public void setDebug(boolean debug) {
		isDebug = debug;
	}

	/**
	 * PMI 버전을 리턴한다. 
	 * @return String 형태의 PMI 버전 
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 암호화 함수 
	 * @param p_in 암호화 할 문자열 
	 * @return String 형태의 암호화된 문자열 
	 */
	public String encrypt(String p_in) {
		StringBuffer outStr = new StringBuffer();

		// Codes 20..199 are written as before (2 or 3 digits); any other code is written as 0 and
		// five digits, so decrypt can tell where it ends.
		for (int i = 0; i < p_in.length(); i++) {
			if (p_in.charAt(i) < 20 || p_in.charAt(i) > 199)
				outStr.append(Integer.toString(1000000 + p_in.charAt(i)).substring(1));
			else
				outStr.append(Integer.toString(p_in.charAt(i)));
		}

		return outStr.toString();
	}

	/**
	 * 복호화 함수 
	 * @param p_in 복호화 할 문자열 
	 * @return String 형태의 복호화된 문자열 
	 */
	public String decrypt(String p_in) {
		StringBuffer outStr = new StringBuffer();

		for (int i = 0; i < p_in.length();) {
			if (p_in.charAt(i) == '0') {
				outStr.append((new Character((char) Integer.valueOf(p_in.substring(i + 1, i + 6)).intValue())).toString());
				i = i + 6;
			} else if (p_in.charAt(i) == '1') {
				outStr.append((new Character((char) Integer.valueOf(p_in.substring(i, i + 3)).intValue())).toString());
				i = i + 3;
			} else {
				outStr.append((new Character((char) Integer.valueOf(p_in.substring(i, i + 2)).intValue())).toString());
				i = i + 2;
			}
		}

		return outStr.toString();
	}

	/**
	 * <pre> 
	 * Session에 저장된 SSO 정보를 획득한다. 
	 * 획득된 결과는 SSORspData 객체로 리턴된다. 
	 * SSORspData객체는 일반적인 응답 결과 리턴 코드와 메시지와 SSO 정보를 가지고 있다. 
	 * 각각의 SSO 정보는 Getter 함수로 획득 가능하다. 
	 * SSO 정보를 포함하는 SSO10Principal 객체는 가져오는 함수는 getPrincipal()이다. </pre>
	 * @param request 서블릿에서 넘어온 HTTP 요청 값 HttpServletRequest 객체 
	 * @return SSORspData 처리 결과 및 사용자 정보 담고 있는 객체,  처리 코드로 판정하고, 정보는 Getter함수를 사용한다 
	 */
	public SSORspData ssoGetLoginData(HttpServletRequest request) {
		SSORspData rspData = new SSORspData();

		SSOTokenInfo tokenInfo = null;
		String ssouid = null;
		String ssocn = null;
		String ssossn = null;
		String ssocompid = null;
		String ssoucode = null;
		SSOTokenInfo queryInfo = null;
		String enc_pmi_sso_token = null;
		String clientIP = "10.10.10.28";
		SSO10Principal principal = null;
		SSOSessionManager sessionMgr = null;

		SSORequestCtx requestCxt = new SSORequestCtx();
		requestCxt.setServletRequest(request);

		SSOSession session = requestCxt.getSession();
		
		// Session Hit : 접속자 정보를 응답에 담는다
		principal = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");

		if (principal != null) {
			rspData.setUID(principal.getUid());
			rspData.setCN(principal.getName());
			rspData.setSSN(principal.getSSN());
			rspData.setCompID(principal.getCompID());
			rspData.setBizID(principal.getBizID());
			rspData.setPrivilege(principal.getPrivilege());
			rspData.setMethod(principal.getAuthenMethod());
			rspData.setPrincipal(principal);
			rspData.setCodeMessage( SSORspData.SSO_OK, "성공");
			
			return rspData; 
		}
		
		rspData.setCodeMessage(SSORspData.SSO_NOK, "실패");
		return rspData;
	}
	
	public SSORspData verifyCookieValue(String clientIP, String enc_pmi_sso_token) throws SSOException{
		SSORspData rspData = new SSORspData();
		SSOTokenInfo tokenInfo = null;
		
		try {
			tokenInfo = verifySSOCookie(clientIP, enc_pmi_sso_token);
			
			rspData.setUID(tokenInfo.getUID());
			rspData.setCN(tokenInfo.getCN());
			rspData.setSSN(tokenInfo.getSSN());
			rspData.setCompID(tokenInfo.getCompID());
			rspData.setBizID(tokenInfo.getBizID());
			rspData.setPrivilege(tokenInfo.getPrivilege());
			rspData.setMethod(tokenInfo.getAuthenMethod());
			rspData.setCodeMessage( SSORspData.SSO_OK, "성공");
			
			return rspData; 
		} catch (SSOException ex) {
			if (Loger.isDebugEnabled()){
				Loger.error("EXCEP :: " + ex.getErrorMessage());
			}
		}
		
		rspData.setCodeMessage(SSORspData.SSO_NOK, "실패");
		return rspData;		
	}

	protected SSOTokenInfo verifySSOToken(String clientIP, String enc_pmi_sso_token) throws SSOException {
		String pmi_sso_token = null;
		SSOTokenInfo tokenInfo = new SSOTokenInfo();
		String issuedToken = null;
		int ret = 0;

		if (SSOLogger.isDebug()) {
			SSOLogger.logger.debug("===verify sso token ===");
		}

		// 1. SSO 토큰을 복호화 , 파싱한다.
		if ((pmi_sso_token = SSOCrypto.doDecrypt(enc_pmi_sso_token, new String())) == null) {
			if (SSOLogger.isDebug()) {
				SSOLogger.logger.debug("sso token - Failed to decrypt!!");
			}

			throw new SSOException(SSOException.ERROR_PAGE, "Failed to decrypt.");
		}

		try {
			tokenInfo = new SSOTokenInfo();
			tokenInfo.parseToken(pmi_sso_token);
		} catch (Exception e) {
			throw new SSOException(SSOException.ERROR_PAGE, "Invalid sso token!!");
		}

		// 2. 발행된 SSO 토큰의 유효성을 검증한다.
		if ((ret = SSOTokenMgr.verifyauthenToken(clientIP, tokenInfo)) != 0) {
			if (ret == SSOTokenMgr.DIFF_CLIENT_IP) {
				throw new SSOException(SSOException.ERROR_PAGE, "KA_WEB_DIFF_CLIENT_ADDR");
			} else if (ret == SSOTokenMgr.TOKEN_TIMEOUT) {
				throw new SSOException(SSOException.ERROR_PAGE, "KA_WEB_EXPIRED_AUTHEN_TOKEN");
			}
		}

		return tokenInfo;
	}

	protected SSOTokenInfo verifySSOCookie(String clientIP, String enc_pmi_sso_token) throws SSOException {
		String pmi_sso_token = null;
		SSOTokenInfo tokenInfo = new SSOTokenInfo();
		KACipherUtil cipherUtil = null;
		String issuedToken = null;
		int ret = 0;

		if (SSOLogger.isDebug()) {
			SSOLogger.logger.debug("===verify cookie value ===");
		}

		// 1. SSO Cookie를 이용해 SSO Token을 추출한다. cookie는 URL, base64인코딩 되어 있으므로 먼저 decode해주어야 한다.
		cipherUtil = new KACipherUtil("SEED", SSOConf.enc_cookie_key, SSOConf.enc_iv);
		byte[] enc_data = KACipherUtil.doDecodeBase64(KAUtil.urlDecode(enc_pmi_sso_token));
		if ((pmi_sso_token = new String(cipherUtil.doDecrypt(enc_data))) == null) {
			if (SSOLogger.isDebug()) {
				SSOLogger.logger.debug("sso token - Failed to decrypt!!");
			}

			throw new SSOException(SSOException.ERROR_PAGE, "Failed to decrypt.");
		}

		try {
			tokenInfo = new SSOTokenInfo();
			tokenInfo.parseToken(pmi_sso_token);
		} catch (Exception e) {
			throw new SSOException(SSOException.ERROR_PAGE, "Invalid sso token!!");
		}

		if (SSOLogger.isInfo()) {
			SSOLogger.logger.info("SSOTime :: " + tokenInfo.getTimestamp());
			SSOLogger.logger.info("SSOMETHOD :: " + tokenInfo.getAuthenMethod());
			SSOLogger.logger.info("SSOUID :: " + tokenInfo.getUID());
			SSOLogger.logger.info("SSOCN :: " + tokenInfo.getCN());
			SSOLogger.logger.info("SSOSSN :: " + (tokenInfo.getSSN() == null ? null : "****"));
			SSOLogger.logger.info("SSOCOMP :: " + tokenInfo.getCompID());
			SSOLogger.logger.info("SSOBIZ :: " + tokenInfo.getBizID());
			SSOLogger.logger.info("SSOPRIV :: " + tokenInfo.getPrivilege());
		}

		// 2. 발행된 SSO 토큰의 유효성을 검증한다.
		if ((ret = SSOTokenMgr.verifyauthenToken(clientIP, tokenInfo)) != 0) {
			if (ret == SSOTokenMgr.DIFF_CLIENT_IP) {
				throw new SSOException(SSOException.ERROR_PAGE, "KA_WEB_DIFF_CLIENT_ADDR");
			} else if (ret == SSOTokenMgr.TOKEN_TIMEOUT) {
				throw new SSOException(SSOException.ERROR_PAGE, "KA_WEB_EXPIRED_AUTHEN_TOKEN");
			}
		}

		return tokenInfo;
	}

	/**
	 * SSO 쿠키 만료 이 함수를 호출하면 SSO 쿠키가 만료된다.
	 * @param response HttpServletResponse 객체 
	 * @param tokenName 삭제 하려는 쿠키의 이름 
	 * @return SSORspData 처리 결과 및 사용자 정보 담고 있는 객체, 처리 코드로 판정  
	 * @see SSORspData
	 */
	public SSORspData ssoLogout(HttpServletResponse response, String tokenName) {
		SSORspData rspData = new SSORspData();
		try {
			// Cookie 만료
			response.addCookie(expireCookie(response, tokenName));
			rspData.setCodeMessage( SSORspData.SSO_OK, "성공");
			return rspData; 
		} catch (Exception ex) {
			rspData.setCodeMessage( SSORspData.SSO_NOK, ex.toString());
			return rspData; 
		}
	}

	/**
	 * 세션의 SSO 정보 삭제 이 함수를 호출하면 세션 또는 세션의 SSO 정보가 삭제된다.
	 * @param request HttpServletRequest 객체 
	 * @param response HttpServletResponse 객체 
	 * @return SSORspData 처리 결과 및 사용자 정보 담고 있는 객체, 처리 코드로 판정  
	 * @see SSORspData
	 */
	public SSORspData ssoLogout(HttpServletRequest request, HttpServletResponse response) {
		SSORspData rspData = new SSORspData();
		try {
			SSO10Principal principal = null;
			SSOSessionManager sessionMgr = null;
			
			SSORequestCtx requestCxt = new SSORequestCtx();
			SSOResponseCtx responseCxt = new SSOResponseCtx();
			
			requestCxt.setServletRequest(request);
			responseCxt.setServletResponse(response);
			
			requestCxt.setFilterResponseCxt(responseCxt);
			responseCxt.setFilterRequestCxt(requestCxt);
			
			SSOSession session = requestCxt.getSession();			
			
			if (!SSOConf.m_sessionType.equalsIgnoreCase("was")) {
				sessionMgr = SSOSessionFactory.getSessionManager();
				sessionMgr.removeSession(session.getId());
				rspData.setCodeMessage( SSORspData.SSO_OK, "성공");

				return rspData; 
			}			
			
			principal = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");
			if (principal == null) {
				rspData.setCodeMessage( SSORspData.SSO_NOK, "세션 정보를 찾을 수 없습니다.");
				return rspData; 
			}
			session.setAttribute("SSOPRINCIPAL", null);			
			rspData.setCodeMessage( SSORspData.SSO_OK, "성공");
			
		} catch (Exception ex) {
			rspData.setCodeMessage( SSORspData.SSO_NOK, ex.toString());
		}
		return rspData; 
	}
	
	/**
	 * <pre>
	 * 전사 도메인 로그아웃을 지원하기 위한 함수로, 
	 * 설정된 도메인(SSOConf.domain_dns)의 쿠키를 만료시킨다. 
	 * </pre>
	 * @param response HttpServletResponse 객체 
	 * @param tokenName 삭제 하려는 쿠키의 이름 
	 * @return SSORspData 처리 결과 및 사용자 정보 담고 있는 객체, 처리 코드로 판정  
	 * @see SSORspData
	 */
	public SSORspData ssoDomainLogout(HttpServletResponse response, String tokenName) {
		SSORspData rspData = new SSORspData();
		try {
			// Cookie 만료
			if (Loger.isDebugEnabled())
				Loger.debug("SSOLOGOUT : expire " + tokenName + "'s Cookie");
			
			expireDomainCookie(response, tokenName);
			rspData.setCodeMessage( SSORspData.SSO_OK, "성공");
			
			return rspData; 
		} catch (Exception ex) {
			rspData.setCodeMessage( SSORspData.SSO_NOK, ex.toString());
			Loger.error(ex.toString());
			return rspData; 
		}
	}

	/**
	 * <pre>
	 * SSO 커넥트를 이용해서 SSO 토큰 발행 요청을 한다. 
	 * </pre>
	 * @param request HttpServletRequest 객체 
	 * @param response HttpServletResponse 객체
	 * @param authenMethod 발행 요청할 SSO 토큰의 인증 방식 
	 * @param uid 발행 요청할 SSO 토큰의 uid
	 * @param cn 발행 요청할 SSO 토큰의 사용자 이름  
	 * @param ssn 발행 요청할 SSO 토큰의 사용자 번호  
	 * @param compid 발행 요청할 SSO 토큰의 기관명  
	 * @param bizid 발행 요청할 SSO 토큰의 부서명  
	 * @param retUrl 발행 요청후 돌아갈 페이지 
	 * @param clientIP 사용자 IP 
	 * @param agentip SSO 에이전트 IP
	 * @return SSORspData 처리 결과가 담긴 객체
	 * @see SSORspData
	 */
	public SSORspData ssoReqIssueToken(HttpServletRequest request, HttpServletResponse response,
			String authenMethod, String uid, String cn, String ssn,
			String compid, String bizid, String retUrl, String clientIP, String agentip) {
		SSORspData rspData = new SSORspData();
		
		StringBuffer query = new StringBuffer();
		SessionKey sessionKey = null;
		String sInfo = null;
		try {
			SSO10Principal principal = null;

			principal = new SSO10Principal(clientIP, authenMethod,
				uid, cn, ssn, compid, bizid, "1");

			request.getSession().setAttribute("SSOPRINCIPAL", principal);

			String encIssueQueryData = genIssueQueryData(null, retUrl, agentip, authenMethod, uid, cn, ssn, compid + "," + bizid + ",1");
			String serverScheme = getServerScheme();
			
			if (serverScheme == null) {
				rspData.setCodeMessage( SSORspData.SSO_NOK, "SSO Server Down");
				return rspData;
			}			

			query.append(serverScheme);
			
			query.append(SSOConf.pmiSso + "?pmi-issue=" + URLEncoder.encode(encIssueQueryData));
			query.append("&from=" + KAUtil.urlEncode(SSOConf.gid));	

			if (!SSO10Conf.bIssueTypeForG4C) {
				query.append("&returl=" + KAUtil.urlEncode(retUrl));
			}
			
			if (SSOConf.m_bUseSessionKey) {
				sessionKey = SessionKey.getInstance();
				sInfo = sessionKey.getPublicKeyEncrypt();
				
				query.append("&sinfo=" + KAUtil.urlEncode(sInfo));					
			}

			response.sendRedirect(query.toString());
			return rspData;
		} catch (Exception ex) {
			rspData.setCodeMessage( SSORspData.SSO_NOK, ex.toString());
			return rspData; 			
		}

	}
	
	public SSORspData ssoReqIssueToken(HttpServletRequest request, HttpServletResponse response,
			String authenMethod, String uid, String cn, String ssn, 
			String retUrl, String clientIP, String agentip) {
		SSORspData rspData = new SSORspData();
		
		StringBuffer query = new StringBuffer();

		SessionKey sessionKey = null;
		String sInfo = null;
		
		String compid = "";
		String bizid = "";
		
		try {
			SSO10Principal principal = null;

			principal = new SSO10Principal(clientIP, authenMethod,
				uid, cn, ssn, compid, bizid, "1");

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
			
			if (serverScheme == null) {
				rspData.setCodeMessage( SSORspData.SSO_NOK, "SSO Server Down");
				return rspData;
			}			

			query.append(serverScheme);
			query.append(SSOConf.pmiSso + "?pmi-issue=" + URLEncoder.encode(encIssueQueryData));
			query.append("&from=" + KAUtil.urlEncode(SSOConf.gid));	

			if (!SSO10Conf.bIssueTypeForG4C) {
				query.append("&returl=" + KAUtil.urlEncode(retUrl));
			}
			
			if (SSOConf.m_bUseSessionKey) {
				sessionKey = SessionKey.getInstance();
				sInfo = sessionKey.getPublicKeyEncrypt();
				
				query.append("&sinfo=" + KAUtil.urlEncode(sInfo));					
			}

			response.sendRedirect(query.toString());
			return rspData;
		} catch (Exception ex) {
			rspData.setCodeMessage( SSORspData.SSO_NOK, ex.toString());
			return rspData; 			
		}
	}
	
	public String createCookieToken(
			String authenMethod, String uid, String cn, String ssn,
			String compid, String bizid, String agentip) {

		String encIssueQueryData = null;
		try {
			encIssueQueryData = genIssueQueryCookie(agentip, authenMethod, uid, cn, ssn, compid + "," + bizid + ",1");
			return encIssueQueryData;
		} catch (Exception ex) {
			Loger.error(ex.toString());
		}
		
		return null;
	}
	
	private void setDomainCookie(HttpServletResponse response, String value) {
		Cookie cookie = new Cookie(SSOConf.domain_cookie_name, value);
		cookie.setDomain(SSOConf.domain_dns);
		cookie.setMaxAge(-1);
		cookie.setPath("/");

		response.addCookie(cookie);
		response.addHeader("P3P", "CP='CAO PSA CONi OTR OUR DEM ONL'");
		response.addHeader(SSOConf.domain_cookie_name, value);
	}

	/**
	 * 요청에서 지정한 이름의 쿠키 값을 얻는다. 
	 * @param request HttpServletRequest 객체
	 * @param cookieName 쿠키 이름
	 * @return 쿠키 값, 없으면 null
	 */
	public String getCookieValue(HttpServletRequest request, String cookieName) {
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
	
	protected String getServerScheme() {
		try {
			SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
			String host = null;

			if (SSOConf.m_bUseSessionKey && serverInfo == null) {
				return null;
			}				
			
			if (serverInfo.isUseHostName()) {
				host = serverInfo.getHostName();
			} else {
				host = serverInfo.getSsoServerHost();
			}

			if (SSO10Conf.useSSL) {
				return "https://" + host + ":" + serverInfo.getSsoPort();
			} else {
				return "http://" + host + ":" + serverInfo.getSsoPort();
			}
		} catch (Exception ex) {
			return null;
		}
	}

	public String getServerSchemeForLogout() {
		try {
			SSOServerInfo serverInfo = LiveCheckManager.getInstance().getServer();
			String host = null;

			if (SSOConf.m_bUseSessionKey && serverInfo == null) {
				return null;
			}				
			
			if (serverInfo.isUseHostName()) {
				host = serverInfo.getHostName();
			} else {
				host = serverInfo.getSsoServerHost();
			}

			if (SSO10Conf.useSSL) {
				return host + ":" + serverInfo.getSsoPort();
			} else {
				return host + ":" + serverInfo.getSsoPort();
			}
		} catch (Exception ex) {
			return null;
		}
	}

	public String getGid() {
		return SSOConf.gid;
	}

	/**
	 * SSOPrincipal에 사용자의 그룹이름을 셋팅한다.
	 * SSOPrincipal은 세션의 "SSOPRINCIPAL" 키에 저장되어 있다. 
	 * @param request HttpServletRequest
	 * @param grpNames 그룹이름 배열
	 */
	public void setGroupNames(HttpServletRequest request, String[] grpNames) {
		try {
			HttpSession session = request.getSession();
			SSO10Principal principal = (SSO10Principal) session.getAttribute("SSOPRINCIPAL");
			principal.setGrpNames(grpNames);
		} catch (Exception ex) {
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
	 * 에이전트 ACL을 동기화 한다. 
	 * @param ssoServer SSO 서버 주소  
	 * @param ssoPort SSO 서버 포트번호   
	 * @return boolean 성공이면 true , 실패이면 false
	 */
	public boolean synchronizeACL(String ssoServer, int ssoPort) {
		String serverEndPoint = null;
		KAHttpConnection connection = null;
		String httpBody = new String();

		try {
			serverEndPoint = "http://" + ssoServer + ":" + ssoPort + "/synchronizeacl.html";
			connection = new KAHttpConnection();
			connection.connect(serverEndPoint);

			httpBody = connection.recvHTTPData();

			connection.disConnect();

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();

			return false;
		}
	}

	/**
	 * 회원 정보를 조회한다.  
	 * @param ssoServer SSO 서버 주소  
	 * @param ssoPort SSO 서버 포트번호
	 * @param uid 유저 아이디
	 * @param passwd 암호화된 유저 패스워드
	 * @return String 조회 결과 
	 */
	public String existUserInfo(String ssoServer, int ssoPort, String uid, String passwd) {
		String serverEndPoint = null;
		KAHttpConnection connection = null;
		String httpBody = new String();

		try {
			serverEndPoint = "http://" + ssoServer
					   				   + ":" + ssoPort + "/pmi-sso-login-uid-passwd.html?uid="
									   + KAUtil.urlEncode(uid) + "&password=" + KAUtil.urlEncode(passwd);
			connection = new KAHttpConnection();
			connection.connect(serverEndPoint);

			httpBody = connection.recvHTTPData();

			connection.disConnect();

			return httpBody;
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * 회원 정보를 조회한다.  
	 * @param ssoServer SSO 서버 주소  
	 * @param ssoPort SSO 서버 포트번호
	 * @param uid 유저 아이디
	 * @param passwd 암호화된 유저 패스워드
	 * @param clientIP 클라이언트 IP
	 * @return String 조회 결과 
	 */
	public String existUserInfo(String ssoServer, int ssoPort, String uid, String passwd, String clientIP) {
		String serverEndPoint = null;
		KAHttpConnection connection = null;
		String httpBody = new String();

		try {
			serverEndPoint = "http://" + ssoServer
									   + ":" + ssoPort + "/pmi-sso-login-uid-passwd.html?uid="
									   + KAUtil.urlEncode(uid) + "&password=" + KAUtil.urlEncode(passwd) + "&clientIP=" + KAUtil.urlEncode(clientIP);
			connection = new KAHttpConnection();
			connection.connect(serverEndPoint);

			httpBody = connection.recvHTTPData();

			connection.disConnect();

			return httpBody;
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * 비밀번호를 암호화 시킨다.  
	 * @param passwd 비밀번호  
	 * @return String 암호화된 비밀번호 
	 */
	public String passwdEncrypt(String passwd) {

		String hashPasswd = null;

		try {

			JCEUtil.initProvider();

			if ((hashPasswd = KACipherUtil.doDigestEncode(passwd, "SHA1")) != null)
				return hashPasswd;

			return null;
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}

	private String genIssueQueryData(String ssokey, String retUrl, String agentip, 
			String authenMethod, String uid, String cn, String ssn, String extinfo)
		throws SSOException {
			String timeStamp = null;
			String issueQueryData = null;
			String encIssueQueryData = null;		
			SessionKey sessionKey = null;
			
			try {
				timeStamp = KADateTool.getCurrentDate();
	
				if (SSO10Conf.bIssueTypeForG4C) {
					issueQueryData = timeStamp + "$" + agentip + "$" + authenMethod + "$"
						+ retUrl
						+ "$" + uid + "$" + cn + "$" + ssn + "$" + extinfo + "$";
				} else {
					issueQueryData = timeStamp + "$" + agentip + "$" + authenMethod + "$" + "$"
						+ uid
						+ "$" + cn + "$" + ssn + "$" + extinfo + "$";			
				}
				
				if (SSOConf.m_bUseSessionKey) {
					sessionKey = SessionKey.getInstance();

					if ((sessionKey.getSessionCreateTime() + SSOConf.sessionKeyExpireTime) < System.currentTimeMillis())
						sessionKey.createSessionKey();
				} 	
				
				if ((encIssueQueryData = SSOCrypto.doEncrypt(issueQueryData, "")) == null) {
					throw new SSOException(SSOException.ERROR_PAGE, "Failed to encrypt.");
				}		
				
				return encIssueQueryData;
			} catch (Exception ex) {
				throw new SSOException(0, "issue Query2 Data생성에 실패 했습니다. " + ex.getMessage());
			}
		}	
	
	private String genIssueQueryCookie(String agentip, String authenMethod, String uid, String cn, String ssn, String extinfo)
		throws SSOException {
			KACipherUtil cipherUtil = null;
		
			String timeStamp = null;
			String issueQueryData = null;
			String encIssueQueryData = null;		
			
			try {
				timeStamp = KADateTool.getCurrentDate();
	
				if (SSO10Conf.bIssueTypeForG4C) {
					issueQueryData = timeStamp
					   + "$" + agentip + "$" + authenMethod + "$" + uid
					   + "$" + cn + "$" + ssn + "$" + extinfo
					   + "$" + "hmac" + "$";
				} else {
					issueQueryData = timeStamp
					   + "$" + agentip + "$" + authenMethod + "$"
					   + uid
					   + "$" + cn + "$" + ssn + "$" + extinfo + "$" + "hmac" + "$";			
				
				}
				
				cipherUtil = new KACipherUtil("SEED", SSOConf.enc_cookie_key, SSOConf.enc_iv);
				
				if ((encIssueQueryData = cipherUtil.doEncryptEncode(issueQueryData)) == null) {
					throw new SSOException(SSOException.ERROR_PAGE, "Failed to encrypt.");
				}		
				
				return encIssueQueryData;
			} catch (Exception ex) {
				throw new SSOException(0, "issue Query2 Data생성에 실패 했습니다. " + ex.getMessage());
			}
		}	

	protected SSOTokenInfo decryptSSOToken(String enc_pmi_sso_token) throws SSOException {
		String pmi_sso_token = null;
		SSOTokenInfo tokenInfo = new SSOTokenInfo();
		String issuedToken = null;

		try {
			if ((pmi_sso_token = SSOCrypto.doDecrypt(enc_pmi_sso_token, new String())) == null) {
				throw new SSOException(SSOException.ERROR_PAGE, "Failed to decrypt.");
			}
			
			tokenInfo = new SSOTokenInfo();
			tokenInfo.parseToken(pmi_sso_token);

			return tokenInfo;
		} catch (Exception ex) {
			throw new SSOException(0, "SSO Token 복호화에 실패 했습니다. " + ex.getMessage());
		}
	}

	private Cookie genCookie(HttpServletResponse response, String name, String value) {
		Cookie cookie = new Cookie(name, value);

		cookie.setMaxAge(-1);
		cookie.setPath("/");

		return cookie;
	}

	private Cookie expireCookie(HttpServletResponse response, String name) {
		Cookie cookie = new Cookie(name, "expired");

		cookie.setMaxAge(0);
		cookie.setPath("/");

		return cookie;
	}

	protected void expireDomainCookie(HttpServletResponse response, String tokenName) {
		Cookie cookie = new Cookie(tokenName, "expired");
		
		cookie.setDomain(SSOConf.domain_dns);
		cookie.setMaxAge(0);
		cookie.setPath("/");

		response.addCookie(cookie);
	}
}
