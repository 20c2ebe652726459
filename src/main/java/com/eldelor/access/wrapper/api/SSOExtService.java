package com.eldelor.access.wrapper.api;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.StreamCloser;
import com.eldelor.access.wrapper.api.securech.HTTPConnectHandler;
import com.eldelor.access.wrapper.api.securech.KeyExchangeHandler;
import com.eldelor.access.wrapper.km.SessionKey;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.SSOConstant;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;
import com.eldelor.access.wrapper.sso.sso10.SSO10Principal;
import com.eldelor.access.wrapper.sso.sso10.SSOTokenInfo;
import com.eldelor.access.util.KACipherUtil;
import com.eldelor.access.util.SSOServerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import eldelor.jce.util.Base64;

import org.apache.log4j.Logger;

/**
 * External service including fix-up functions for Extranet
 * 
 *           <code>SSOExtService.getInstance().checkUserPassword(request, id, pw)</code>
 *           checks id's password. It returns result value about checking
 *           password <code>
 *  if(SSOExtService.getInstance().checkUserPassword(request, id, pw) == SSOExtService.PW_CORRECT) 
 *  { 
 *  	//Do something
 *  } 
 *  else 
 *  { 
 *  	// Password is not correct 
 * } 
 * </code>
 */

public class SSOExtService {

	private	static	final	Logger	log	= Logger.getLogger(SSOExtService.class);
	private	static	final	String	lhead = "[SSOExtService] ";

	private static	final	String extConfName = "/conf/ssoext.conf";
	private static	SSOExtService instance	= null;
	private	String extSSOHost	= null; // ext.server.host
	private	String ssoHome	= null;
	private	File ssoExtConfFile	= null;
	private	long	modifiedTime	= 0;
	private	String ssoServerURL4ManagePW	= null; // ext.password.manage.url
	private	String keyExURL	= null;	// ext.key.exchange.url
	private	static	String	SESSION_ID_NAME = "JSESSIONID";
	private	String	extEamHost	= null; // ext.eam.host
	private	String extEmergentLoginUrl	= null; // emergent.login.url
	public static final int PW_CHANGE_SUCCESS	= 101;
	public static final int PW_CORRECT	= 102;

	// from 211 to 220 are client errors
	public static final int NEW_PW_EMPTY	= 211;
	public static final int TWO_PW_NOT_SAME	= 212;
	public static final int NO_USER_SESSION	= 221;
	public static final int NO_SERVER_RESPONSE	= 222;
	public static final int NO_SECURE_CH	= 223;

	// from 231 to 240 are server errors
	public static final int PW_CHANGE_FAIL	= 231;
	public static final int NEW_PW_VIOLATE_POLICY	= 232;
	public static final int PW_NOT_CORRECT	= 233;
	public static final int INVALID_RESPONSE	= 234;
	public static final int SAME_PW_NOT_ALLOWED	= 235;

	private	SSOExtService() {
	}
	
	/**
	 * @returns	an instance of SSOExtService
	 */
	public synchronized static SSOExtService getInstance() {
		if(instance == null) {
			SSOExtService service = new SSOExtService();
			if(service.init() ==	true)
				instance = service;
		} else {
			if(instance.modifiedTime != instance.ssoExtConfFile.lastModified()) {
				if(!instance.init())
					instance = null;
			}
		}

		return instance;
	}

	/**
	 * Read configure information from the conf/ssoext.conf file under kaaccess.home to initialize.
	 * 
	 * @returns	true if it is initialized successfully. false if initialization is fail
	 */
	private boolean init() {
		if(log.isDebugEnabled())
			log.debug(lhead + "initialize...");

		boolean result = false;
		FileInputStream fis = null;

		ssoHome = System.getProperty("kaaccess.home");
		Properties prop = new Properties();

		try {
			ssoExtConfFile = new File(ssoHome + extConfName);
			if(!ssoExtConfFile.exists()) {
				log.error(lhead + "cannot find SSO Ext configure resource, " + ssoHome + extConfName);
				return result;
			}
			modifiedTime = ssoExtConfFile.lastModified();
			fis = new FileInputStream(ssoExtConfFile);
			prop.load(fis);

			extSSOHost =	prop.getProperty("ext.server.host");
			if(log.isDebugEnabled())
				log.debug(lhead + "ext Server host:" + extSSOHost);

			ssoServerURL4ManagePW	= prop.getProperty("ext.password.manage.url", "/managePassword.jsp");
			if(log.isDebugEnabled())
				log.debug(lhead + "ext.password.manage.url:" + ssoServerURL4ManagePW);
			keyExURL	= prop.getProperty("ext.key.exchange.url",	"/ka-key-exchange.jsp");
			if(log.isDebugEnabled())
				log.debug(lhead + "ext.key.exchange.url:" + keyExURL);

			extEamHost =	prop.getProperty("ext.eam.host");
			if(extEamHost == null) {
				log.warn(lhead + "ext.eam.host needs to have a value");
				return false;
			} else {
				if(log.isDebugEnabled())
					log.debug(lhead + "ext.eam.host:" + extEamHost);
			}

			extEmergentLoginUrl =	prop.getProperty("emergent.login.url");
			if(extEmergentLoginUrl ==	null) {
				log.warn(lhead + "emergent.login.url needs to have a value");
				return false;
			} else {
				if(log.isDebugEnabled())
					log.debug(lhead + "emergent.login.url:" + extEmergentLoginUrl);
			}

			result = true;
		} catch(IOException e) {
			log.error(lhead + "failed to SSOExtService Initialize..");
		} finally {
			StreamCloser.closeInputStream(fis);
		}
		return result;
	}
	
	public	String ssoReqIssueTokenToString(HttpServletRequest request, HttpServletResponse response, String retUrl){
		return	ssoReqIssueTokenToString(request, response, retUrl, null);
	}
	
	
	/**
	 * Return	query	string	to be forwarded to SSO ISSUTOKEN Server. 
	 * 
	 * @param request	is	{@link javax.servlet.http.HttpServletRequest HttpServletRequest}
	 *           			 object which is generated by Servlet Container
	 * @param response	is	{@link javax.servlet.http.HttpServletResponse HttpServletResponse}
	 *           			 object which is generated by Servlet Container
	 * @param retUrl is URL where SSOServer Redirect Client after SSOServer
	 *           administrates	requested data
	 * @param avpsMap	is	AVP data to store in the session principal, or null to use the existing one
	 * @return	String is query	string to be forwared 
	 */
	public String ssoReqIssueTokenToString(HttpServletRequest request, HttpServletResponse response, String retUrl, Map avpsMap) {
		
		SSORspData rspData = new SSORspData();
		StringBuffer query = new StringBuffer();
		SessionKey sessionKey	= null;
		String sInfo = null;

		String	clientIP = request.getRemoteAddr();
		String	AM = null;
		String	UID = null;

		try {
			HttpSession session	= request.getSession();
			SSO10Principal	principal = null;
			if(avpsMap != null) {
				SSOTokenInfo tokens = new SSOTokenInfo();
				
				String key = null;
				String value = null;

				for(Iterator it=avpsMap.keySet().iterator();it.hasNext();) {
					key = (String)it.next();
					value = (String)avpsMap.get(key);
					tokens.setTokens(key, value);
				}

				principal = new SSO10Principal(tokens);
				session.setAttribute("SSOPRINCIPAL",	principal);
			} else {
				principal =	(SSO10Principal) session.getAttribute("SSOPRINCIPAL");
			}

			if(principal	==	null)
			{
				log.warn(lhead + "cannot find sso token in session,");
				return null;
			}

			AM = principal.getAttribute(SSO10Conf.AMKey);
			UID = principal.getAttribute(SSO10Conf.UIDKey);
			StringBuffer avps = new StringBuffer();

			for(Iterator en = principal.keys(); en.hasNext();){
				String key = (String)en.next();
				String value = principal.getAttribute(key);
				
				// should filter well-known(protected) AVPs
				if(key.equals(SSO10Conf.AMKey)
					|| key.equals(SSO10Conf.UIDKey)
					|| key.equals(SSO10Conf.CPKey)
					|| key.equals(SSO10Conf.TSKey))
					continue;
				
				avps.append(key).append("=").append(value).append("$");
			}

			String encIssueQueryData = genIssueQueryData(null, retUrl, clientIP, AM, UID, avps.toString());
			String serverScheme = this.extSSOHost;
			if(serverScheme	== null) {
				rspData.setCodeMessage(SSORspData.SSO_NOK, SSOConstant.SERVER_DOWN);
				return null;
			}

			SSOConf conf = SSOConf.getInstance();
			query.append(serverScheme);
			query.append(conf.pmiSso + "?pmi-issue=").append(URLEncoder.encode(encIssueQueryData));
			query.append("&from=" + KAUtil.urlEncode(conf.gid));
			query.append("&returl=" + KAUtil.urlEncode(retUrl));
				
			// attach the encrypted session key info
			sessionKey = SessionKey.getInstance();
			sInfo = sessionKey.getPublicKeyEncrypt();
			query.append("&sinfo=" + KAUtil.urlEncode(sInfo));

		} catch(Exception ex) {
			rspData.setCodeMessage(SSORspData.SSO_NOK, ex.toString());
			log.error(lhead + ex.getMessage(), ex);
			return null;
		}

		return query.toString();
	}

	/**
	 * Used only for pmi-issue Generates issue	query	data
	 * 
	 * @param	ssokey is not used
	 * @param retUrl is URL where SSOServer Redirect Client after SSOServer
	 *           administrates	requested data
	 * @param agentip is ip address of agent (web	container)
	 * @param authenMethod	is	authentication method
	 * @param uid	is	user	id
	 * @param avps	is	AVP data
	 * 
	 * @returns issue query	data (encrypted and	encoded	using base64)
	 */
	private String genIssueQueryData(String ssokey, String retUrl,
			String agentip, String authenMethod, String uid, String avps)
			throws SSOException {
			String timeStamp = null;
			StringBuffer issueQueryData = new StringBuffer();
			String encIssueQueryData = null;
			SessionKey sessionKey = null;
			
			try {
				// Get current time for T&S
				timeStamp = KADateTool.getCurrentDate();

				// T&S: time stamp
				// CP: Client's IP
				// AM: Authentication Method
				// UID: Client's ID
				issueQueryData.append(SSO10Conf.TSKey + "=" + timeStamp + "$");
				issueQueryData.append(SSO10Conf.CPKey + "=" + agentip + "$");
				issueQueryData.append(SSO10Conf.AMKey + "=" + authenMethod	+	"$");
				issueQueryData.append(SSO10Conf.UIDKey	+ "=" + uid	+	"$");
				
				// additional avps
				issueQueryData.append(avps);
				sessionKey	= SessionKey.getInstance();

				if(log.isDebugEnabled())
				log.debug(lhead + "issueQueryData: " + issueQueryData);

				// encrypt issue query data
				encIssueQueryData =
						sessionKey.getKeyInfo().getCipherUtil().doEncryptEncode(
								issueQueryData.toString());

				if(encIssueQueryData == null) 
					throw new SSOException(SSOConstant.CODE_ISSUE_SSO_TOKEN_ENC_FAIL ,SSOConstant.ISSUE_SSO_TOKEN_ENC_FAIL);
			} catch(Exception	ex) {
				throw new SSOException(SSOConstant.CODE_ISSUE_SSO_TOKEN_FAIL
					, SSOConstant.ISSUE_SSO_TOKEN_FAIL);
			}

			return encIssueQueryData;
	}
	
	/**
	 * Internal method. Send	new	password to SSO server for changing and checking
	 * 
	 * @param	inputId UserID the user entered, or null to use the session's UID
	 * @param	inputPw password user inputted
	 * @param targetURL is URL of Server	for	changing and checking password
	 * @param manageType is a kind	of action such as "change" or "check".
	 * 
	 * @returns	If succeed,	return correct result Otherwise,	it	returns	error
	 *         code mentioned above
	 */
	private	int sendPw2SSOServer(HttpServletRequest request, String inputId, String inputPw, String targetURL, String manageType) {
		SSO10Principal	principal = null;
		HTTPConnectHandler httpHandler = null;
		KeyExchangeHandler keyExHandler = null;
		SSOServerInfo ssoServer	= null;

		String uid = null;
		String encryptedValue	= null;
		String sessionKey	= null;

		int result = 0;

		principal =	(SSO10Principal) request.getSession().getAttribute("SSOPRINCIPAL");

		if(principal	== null) {
			result = NO_USER_SESSION;
			log.info(lhead + " User Session was expired");
			return result;
		}

		// use Load-Balancing function
		if(SSOConf.getInstance().enableLiveCheck){
			ssoServer	= LiveCheckManager.getInstance().getServer();
		}else{
			// use the first configured server
			ssoServer =	(SSOServerInfo) SSOConf.getInstance().serverList.get(0);
		}

		if(ssoServer ==	null) {
			result = NO_SERVER_RESPONSE;
			log.warn(lhead + request.getSession().getId() + " couldn't change password due to no server response");
			return result;
		}
		httpHandler = new HTTPConnectHandler(ssoServer.getSsoServerHost(), ssoServer.getSsoPort());
		httpHandler.setSessionIdHeader(SESSION_ID_NAME);
		keyExHandler = new KeyExchangeHandler(httpHandler);
		// Session key from key exchange with the server
		sessionKey = keyExHandler.getSessionKey(keyExURL);
		if(log.isDebugEnabled())
			log.debug(lhead + "sessionKey: " + (sessionKey == null ? "null" : "received"));

		if	(sessionKey	==	null) {
			result = NO_SECURE_CH;
			log.warn(lhead + request.getSession().getId() + " No secure channel for password");
			return result;
		}

		byte[] keyBytes	= new	byte[16];
		byte[] ivBytes	= new	byte[16];
		byte[] keys	=	Base64.decode(sessionKey);
		System.arraycopy(keys, 0, keyBytes,	0, 16);
		System.arraycopy(keys, 16, ivBytes,	0, 16);
		KACipherUtil cipher	= new KACipherUtil("SEED", keyBytes, ivBytes);
		// Get Encrypted ID value.
		// Encrypted value format	is	manageType $ "ID" $ "PW" 
		uid = principal.getAttribute(SSO10Conf.UIDKey);
		if(inputId == null)
			encryptedValue = cipher.doEncryptEncode(manageType + "$" + uid + "$" + inputPw);
		else
			encryptedValue = cipher.doEncryptEncode(manageType + "$" + inputId	+ "$" + inputPw);

		// send pw via http and returns result value
		HashMap	param = new	HashMap(2);
		// POST Param 1 : UserInfo
		param.put("UserInfo", URLEncoder.encode(encryptedValue));
		// POST Param 2 : gid (client id)
		param.put("gid", SSOConf.getInstance().gid);
		try {
			result = Integer.parseInt(httpHandler.sendNReceiveMsg(targetURL,param, "POST"));
		} catch (NumberFormatException e) {
			log.error(lhead + e.toString());
			result = INVALID_RESPONSE;
		}
		
		return result;
	}

	/**
	 * By using this method, administrator can check new	UserID and	password
	 * 
	 * <Usage>
	 *  int ret = checkUserPassword(request, newId, newPw);
	 * 	// If the new	password	is	incorrect, ret will	be	233
	 * 	if(ret == SSOExtService.PW_NOT_CORRECT) {
	 * 		doSth();
	 * 	}
	 *  
	 * 
	 * @param request	is	{@link javax.servlet.http.HttpServletRequest HttpServletRequest}
	 *           			 object which is generated by Servlet Container
	 * @param	inputId is	UserID user entered
	 * @param	inputPw is	new	password user entered
	 * 
	 * @returns	If succeed,	returns	constant varialbe setting 'no	error'. Otherwise,
	 *         returns constant	variable for representing	error
	 */
	public int checkUserPassword(HttpServletRequest request, String inputId, String inputPw) {
		int result = 0;
		String manageType = "check";
		result = sendPw2SSOServer(request, inputId, inputPw, ssoServerURL4ManagePW, manageType);
		if(result == PW_CORRECT) {
			log.info(lhead + request.getSession().getId() + "'s password is correct");
		} else if(result == PW_NOT_CORRECT) {
			log.info(lhead + request.getSession().getId() + "'s password is not correct");
		}

		return result;
	}

	/**
	 * By using this method, administrator can change user's	password.
	 * 
	 * <Usage>
	 *  int ret = changePassword(request, newId, newPw);
	 * 	// If the new	password	is	incorrect, ret will	be	232
	 * 	if(ret == SSOExtService.NEW_PW_VIOLATE_POLICY) {
	 * 		doSth();
	 * 	}
	 *  
	 * 
	 * @param request	is	{@link javax.servlet.http.HttpServletRequest HttpServletRequest}
	 *           			 object which is generated by Servlet Container
	 * @param	inputId is	UserID user entered
	 * @param	inputPw is	new	password user entered
	 * 
	 * @returns	If succeed,	returns	constant varialbe	setting	'no	error'.	Otherwise,
	 *         returns constant	variable for representing	error
	 */
	public int changePassword(HttpServletRequest request, String inputId, String inputPw) {
		int result = 0;
		String manageType = "change";
		result = sendPw2SSOServer(request, inputId, inputPw, ssoServerURL4ManagePW, manageType);
		if(result == PW_CHANGE_SUCCESS) {
			if	(log.isDebugEnabled())
				log.debug(lhead + request.getSession().getId() + "'s password was changed successfully");
		} else if(result == PW_CHANGE_FAIL) {
			if	(log.isDebugEnabled())
				log.debug(lhead + request.getSession().getId() + "'s password was not changed");
		} else if(result == NEW_PW_VIOLATE_POLICY) {
			if	(log.isDebugEnabled())
				log.debug(lhead + request.getSession().getId() + " needs to check password policy again");
		}
		return result;
	}

	/**
	 * By using this method, administrator can compare	new	password and	confirm
	 * password,	and then	also he can	change user's	password.
	 * 
	 * <Usage>
	 *  int ret = compareTwoNchangePw(request,
	 * 									UserID,
	 *  								newPWofUserEntered,
	 *  								confirmPW);
	 * 	// If the new	password	and	confirm password are not same, ret will	be	212
	 * 	if(ret == SSOExtService.TWO_PW_NOT_SAME) {
	 * 		doSth();
	 * 	}
	 * 
	 * @param request	is	{@link javax.servlet.http.HttpServletRequest HttpServletRequest}
	 *           			 object which is generated by Servlet Container
	 * @param	inputId is	UserID user entered
	 * @param	inputPw is	new	password user entered
	 * @param inputPw2 is	new	password	for	confirmation	to	compare with inputPw
	 * 
	 * @returns	If succeed,	returns	constant varialbe	setting	'no	error'.	Otherwise,
	 *         returns constant	variable for representing	error
	 */
	public int compareTwoNchangePw(HttpServletRequest request, String inputId, String inputPw, String inputPw2)
	// compare and change Pw
	{
		int result = 0;

		if((inputPw	== null) || (inputPw2	== null))
			result = NEW_PW_EMPTY;
		else if((inputPw.length()	== 0)	||	(inputPw2.length() ==	0))
			result = NEW_PW_EMPTY;
		else if(inputPw.equals(inputPw2)) {
			result = changePassword(request, inputId,	inputPw);
		} else
			result = TWO_PW_NOT_SAME; // two new passwords are not same

		return result;
	}

}
