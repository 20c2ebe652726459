/*
 * Builds the SSO agent's process-wide settings as one lazily created instance. getInstance takes
 * the home directory from the kaaccess.home system property, verifies the agent license under
 * home/license, then parses home/conf/sso.conf, and keeps the instance only if parsing succeeded.
 * The file is decrypted through ConfigureEncryptor unless the eldelor.configure.encrypt property
 * is "true", in which case it is read as plain properties. readGeneralConfig fills the public
 * fields in a fixed order and stops at the first missing required key; showVersion runs inside it
 * and throws when the license check failed. Other agent classes, such as SSOProtocol, read the
 * public fields directly.
 */
package com.eldelor.access.wrapper.sso;

import com.eldelor.access.security.ConfigureEncryptor;
import com.eldelor.access.util.CheckUtil;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.KACipherUtil;
import com.eldelor.access.util.SSOServerInfo;
import com.eldelor.license.exception.LicenseAttrVerifyException;
import com.eldelor.license.verifier.NewLicenseVerifier;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import eldelor.jce.util.JCEUtil;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SSOConf {
	public final static String lhead = "[SSOConf] ";
	public final static String version = "4.0.1.0";
	public final static String m_sVersion = "20190410, EldeLorAccess For Wrapper filter web.xml multi conf path";
	public Logger log = null;

	//Server List ( data 정보 포함)
	public ArrayList serverList= null;

	//JSON 요청 처리 flag
	public boolean isJSONPass = false;
	public boolean isJSONByPass = false;

	/**
	 * Set once by the constructor; when true, readGeneralConfig reads sso.conf with a
	 * FileInputStream instead of decrypting it.
	 */
	private boolean isTestMode = false;
	/**
	 * Forced to false in checkLicense, so the signature check runs and showVersion prints the
	 * license attributes.
	 */
	private boolean skipCheckLicense = false;

	//Filter Set Using flag
	public boolean isFilterUsing = false;

	//ACL Configure File Path
	public String aclFile = null;

	/**
	 * Seconds; taken from sso.watchdog.interval, or 30 when that key is empty.
	 */
	public int WatchDogInterval = 30;
	
	public String domainForCookie = "vendor.example";
	/**
	 * Suffixes from agent.filtering.ext, split on "^"; SSOProtocol.isAvailableExt tests request
	 * URIs against them with endsWith, so an entry "jsp" matches "/a/page.jsp".
	 */
	public String[] filteringExts = null;
	public String domain_cookie_name = "sso_eldelor_com";

	public byte[] enc_cookie_key= new byte[16];
	public byte[] enc_mac_key= new byte[16];
	public byte[] enc_iv= new byte[16];

	/**
	 * From sso.token.timeout, or from sso.session.timeout when the first is empty; one of the two
	 * must be present.
	 */
	public int tokenTimeout = 0;

	public String gid = null;

	/**
	 * From sso.protocol (required); only the value "sso10", in any case, also requires
	 * sso.conf.file.
	 */
	public String ssoProtocol = null;

	public String ssoConfFile = null;

	public String ssoHomeDir = null;

	public String[] authnLevel = null;

	public boolean enableLiveCheck = false;

	public String certCertFile = null;
	public String certPrivKeyFile = "";

	//agent 경로 정보
	public String logFile = null;

	/**
	 * These live-check values are read only when service.livecheck is on; otherwise they keep the
	 * defaults shown here.
	 */
	public int detectInterval = 60;					//sec
	public int EMERGENCY_INTERVAL = 15;				//sec
	public int connTimeout = 3;						//sec
	public int readTimeout = 0;						//sec
	public int retryCount = 1;
	public boolean isGetServerTime = false;
	public boolean isSendAgentId = false;

	public boolean liveCheckAnotherPort = false;
	/**
	 * -1 means no dedicated port; read from server.livecheck.port only when
	 * using.livecheck.anotherPort is true.
	 */
	public int serverLiveCheckPort = -1;
	
	public boolean isCheckIp = true;
	
	public boolean usePasswdExpire = false;		//사용자 비밀번호 만료 정보 사용
	/**
	 * Milliseconds. The default is 6 hours (21600000 ms), but once readGeneralConfig reaches
	 * session.key.expire.time it is overwritten from that key in minutes, whose default "1" gives
	 * 60000 ms.
	 */
	public long sessionKeyExpireTime = 21600000L;

	public boolean m_bHideMsg = true;

	public String session_cacheType = "memory";
	
	public String pmiSso= "/pmi-sso.htm";
   
	public String pmiSso2 = "/pmi-sso2.htm";
	/**
	 * Built by setPmiSsoLiveCheck from the directory part of pmiSso; stays empty unless
	 * service.livecheck is on.
	 */
	public String pmiSsoLive= "";

	public String licensePath = "";
	public String agentIP = null;
	public boolean isKeyFixed = false;
	public String initValue = "";

	/**
	 * SSOProtocol.doService compares this case-sensitively with "GET"; any other value, including
	 * "get", takes the form-body branch.
	 */
	public String sendMethod = "GET";

	public String wasCharacterEncoding = null;

	public boolean charEncToken = false;  // default false

	public boolean ip_check_using_reqHeader = false; // default false

	public String ipCheckReqHeader = "";

	public boolean tokenTimeCheck = true;
	public boolean memCheck = false;

	/* 차단 IP 정보 */
	public boolean isDeniedIpListUsing = false;
	/**
	 * Filled from unchecked.ip.list.0, .1, ... only when use.unchecked.ip.list is true; cleared
	 * before each refill.
	 */
	public ArrayList deniedIpList = new ArrayList();

	/**
	 * Result of checkLicense; showVersion throws IllegalStateException when it is false.
	 */
	private boolean isLicVersionVerified = false;
	private NewLicenseVerifier licVerifier = null;

	/**
	 * Becomes true only after readGeneralConfig has processed every key.
	 */
	public boolean initialize = false;
	
	public boolean isReqParamKeepingInSession = true;
	public boolean isReqParamKeepingGetLoginPage = true;

	public boolean expireHttpCache;
	public boolean retUrlOnlySSL;

	/**
	 * Assigned only when readGeneralConfig returns true; destory clears it so the next getInstance
	 * builds a fresh one.
	 */
	private static SSOConf _instance = null;

	// Default Server Port Using Flag
	public boolean useDefaultPort = false;

	// Default Server Port
	public int defaultHttpPort = 80;
	/**
	 * Used only when use.default.port is true; a non-numeric value falls back to 80 or 443.
	 */
	public int defaultHttpsPort = 443;

	/**
	 * Only getInstance creates instances. Any value of eldelor.configure.encrypt other than "true"
	 * (ignoring case), including absence, leaves test mode off.
	 */
	private SSOConf(String sHomeDir) {
		log = Logger.getLogger(SSOConf.class);

		//테스트모드(평문 설정 파일 사용)로 시작 여부 확인
		String testMode = System.getProperty("eldelor.configure.encrypt");
		if(KAUtil.isEmptyStr(testMode)) {
			isTestMode = false;
		} else {
		 	isTestMode = (testMode.equalsIgnoreCase("true"))?true:false;
		}

		ssoHomeDir = sHomeDir;

		this.setCookieKey();

	}

	public String getSsoHomeDir() {
		return ssoHomeDir;
	}

	/**
	 * Called from readGeneralConfig right after log4j is pointed at agent.logFile, so the banner
	 * goes to the agent's log. When the license was verified it prints every attribute key the
	 * verifier returns and the signature result; otherwise it logs the raw license data and
	 * throws, which readGeneralConfig's catch turns into a false return, so getInstance keeps no
	 * instance.
	 */
	public void showVersion() {
		log.info("");
		log.info(lhead+"  e-Security Leader Vendor");
		log.info(lhead+"");
		log.info(lhead+" EldeLor SSO Agent Configure");
		log.info(lhead+"  - Version: " + version);
		log.info(lhead+"  - LastUpdate: " + m_sVersion);
		
		// Informational only: the property adds one log line and changes nothing else.
		String isKCMVP = System.getProperty("ksigncrypto.kcmv");
		if(isKCMVP!=null && isKCMVP.equals("true")) {
			log.info(lhead+"  - USE EldeLorCrypto For KCMPV");
		}
		log.info("");

		log.info(lhead + "License Verify Attributes ");

//		LicenseAttrVerifier 에서 추가할 수 있는
//		verify attribute name() =value() 형태로 로그 화면 출력
		log.info("");
		String name = null;
		String value = null;
		Iterator itr = null;

		if(isLicVersionVerified){
			if(!skipCheckLicense) {
				itr = licVerifier.getAttributeKeys();
				while(itr.hasNext()) {
					name = (String)itr.next();
					value = licVerifier.getAttribute(name);
					log.info("[License Attribute] " + name + "=" + value);
				}
				log.info("[License] License verify result="+ licVerifier.isVerifyLicenseSignature());
			} else {
				log.info("[License] License verify skip");
			}
		}else{
			log.error(lhead + "License data: \n" + licVerifier.getLicenseData());
			throw new IllegalStateException("failed to verify sso license");
		}
		log.info("");
	}

	private void setCookieKey() {
		enc_cookie_key= KACipherUtil.doDecodeBase64("");
		enc_mac_key= KACipherUtil.doDecodeBase64("");
		enc_iv= KACipherUtil.doDecodeBase64("");
	}
	
	/**
	 * Synchronized so concurrent first calls build one instance. checkLicense must run before
	 * readGeneralConfig because showVersion, called during parsing, reads its result. If parsing
	 * fails, null is returned and the next call repeats both the license check and the parsing.
	 */
	public synchronized static SSOConf getInstance() {
		if(_instance == null) {

			String ssoHomeDir = System.getProperty("kaaccess.home");

			SSOConf obj = new SSOConf(ssoHomeDir);
			StringBuffer error = new StringBuffer();

			// The verifier reads EldeLorAccess_for_SSO_Agent.license from this directory, and the
			// same directory is handed to JCEUtil.
			String licensePath = ssoHomeDir+ "/license";
			obj.checkLicense(licensePath);

			boolean isDone = obj.readGeneralConfig(error, ssoHomeDir+"/conf/sso.conf");

			if(isDone) {
				_instance = obj;
			}

		}

		return _instance;
	}

	/**
	 * Only the shared reference is cleared; callers that still hold this object keep seeing its
	 * fields unchanged.
	 */
	public void destory() {
		log.info(lhead+ "SSO Configure instance destory...");
		_instance = null;
	}
	/**
	 *  License Verify
	 */
	private boolean checkLicense(String licensePath) {
		// Restored in finally, so any change to the JVM default locale made by the verifier or
		// JCEUtil calls is undone, even when they throw.
		Locale old_lc = null;
		old_lc = Locale.getDefault();

		// the licence is always checked: eldelor_license_cer (init-param EldeLor_License) does not skip it
		skipCheckLicense = false;

		licVerifier = NewLicenseVerifier.getInstance(licensePath + "/EldeLorAccess_for_SSO_Agent.license");

		try{
			log.info(lhead + "check License...");

			//라이선스 서명 확인은 한번만
			if(!skipCheckLicense && !licVerifier.isVerifyLicenseSignature()) {
				licVerifier.verifyLicenseSignature();
				isLicVersionVerified = (licVerifier.isVerifyLicenseSignature()?true:false);
			} else {
				isLicVersionVerified = true;
			}

			String isKCMVP = System.getProperty("ksigncrypto.kcmv");
			if(isKCMVP!=null && isKCMVP.equalsIgnoreCase("true")) {
				JCEUtil.setlicensepath(licensePath);
			}else {
				//라이선스 경로를 명시적으로 지정
				JCEUtil.setlicensepath(licensePath);
				
			}
			// Provider setup runs after the license path is set; if it throws, the catch below
			// marks the license as unverified too.
			JCEUtil.initProvider();

		}catch(LicenseAttrVerifyException lave){
			lave.printStackTrace();
			log.error(lhead + lave.getMessage(), lave);
			isLicVersionVerified = false;
		}catch(Exception e){
			e.printStackTrace();
			log.error(lhead + e.getMessage(), e);
			isLicVersionVerified = false;
		}finally{
			Locale.setDefault(old_lc);
		}
		return isLicVersionVerified;
	}
	
	/**
	 * Reads keys in a fixed order, starting with the log file so the rest is logged through that
	 * log4j setup. Each required key that is missing or empty appends one message to errors and
	 * returns false at once, leaving earlier fields already set. Number parse errors and any other
	 * exception are caught, appended as the exception and also return false. Required:
	 * agent.logFile, sso.acl.file, agent.filtering.ext, a token timeout, agent.gid, server.count
	 * with each serverN.host, server.certificate, service.livecheck, sso.protocol, plus the
	 * live-check keys when that is on and sso.conf.file for sso10.
	 */
	public boolean readGeneralConfig (StringBuffer errors, String configFile) {

		if( log.isDebugEnabled()) log.debug(lhead + "readGeneralConfig is now running");
		InputStream is = null;

		try {
			int serverCount = 0;
			String tempStr = null;

			Properties p = new Properties();
			// Normal mode reads the file through ConfigureEncryptor.decrypt; test mode opens the
			// plain file. The stream is closed in the finally block.
			if(!isTestMode) {
				ConfigureEncryptor encryptor = new ConfigureEncryptor();
				encryptor.init();
				is = encryptor.decrypt(configFile);
			} else {
				is = new FileInputStream(configFile);
			}
			
			p.load(is);

			tempStr = p.getProperty("agent.logFile");
			if(log.isDebugEnabled()) log.debug(lhead+"agent.logFile from property: "+tempStr);
			logFile = CheckUtil.applyProperty(tempStr);
		
			// A null path here is fatal, and then showVersion is not called.
			if(logFile != null){
			
				// If configureAndWatch is not available at run time, the file is loaded once
				// through configure without watching for changes.
				try{
					PropertyConfigurator.configureAndWatch(logFile);
				}catch(NoSuchMethodError e){
					log.warn(lhead + e.getMessage());
					PropertyConfigurator.configure(logFile);
				}catch(Exception e){
					log.warn(lhead + e.getMessage(), e);
				}

				// 버전 및 라이선스 정보 출력
				showVersion();
				
				log.info(lhead+"setup KAAgent log: " + logFile);
				
			} else {
				errors.append("Error in reading Configuration. - agent.logFile is incorrect.");
				return false;
			}

			// 필터 적용 여부
			tempStr = p.getProperty("agent.filter.set", "false");
			// Anything but "true" (ignoring case) means false; when false, SSOProtocol.doService
			// bypasses every request before any other check.
			isFilterUsing = tempStr.equalsIgnoreCase("true")?true:false;
			log.info(lhead + "setup KAAgent filter_Set: " + isFilterUsing);

			// JSON방식 허용 +
			//json type 조회 false가 기본
			tempStr = p.getProperty("agent.filter.json.set", "false");
			isJSONPass = tempStr.equalsIgnoreCase("true")?true:false;
			log.info(lhead + "setup KAAgent filter json : " + isJSONPass);

			// JSON bypass 여부 +
			//json type 조회 false가 기본
			tempStr = p.getProperty("agent.filter.json.bypass", "false");
			isJSONByPass = tempStr.equalsIgnoreCase("true")?true:false;
			log.info(lhead + "setup KAAgent filter json ByPass : " + isJSONByPass);

			//필터 진행시 ACL 파일 경로
			tempStr = p.getProperty("sso.acl.file");
			if(KAUtil.isEmptyStr(tempStr)) {
				errors.append("Error in reading Configuration. - sso.acl.file is incorrect");
				return false;
			}
			aclFile= CheckUtil.applyProperty(tempStr);
			log.info(lhead + "setup KAAgent ACL File Path: " + aclFile);

			// Thread watchdog interval
			tempStr = p.getProperty("sso.watchdog.interval");
			if(KAUtil.isEmptyStr(tempStr)) {
				log.warn(lhead+ "Error in reading Configuration. - sso.watchdog.interval. set default: 30 sec.");
				WatchDogInterval = 30;
			} else {
				// A non-numeric value throws NumberFormatException, which the outer catch turns
				// into a false return.
				WatchDogInterval = Integer.parseInt(tempStr);
			}
			log.info(lhead + "setup KAAgent Configure WatchDog Interval: " + WatchDogInterval);

			//- agent 설정 정보
			tempStr = p.getProperty("agent.filtering.ext");
			if(KAUtil.isEmptyStr(tempStr)) {
				errors.append("Error in reading Configuration. - agent.filtering.ext is incorrect.");
				return false;
			}
			log.info(lhead + "setup KAAgent filtering extension list: " + tempStr);

			filteringExts = KAStringTokenizer.getTokens(tempStr, "^");

			tempStr = p.getProperty("cookie.domain");
			if(!KAUtil.isEmptyStr(tempStr)) {
				domainForCookie = tempStr+"";
				log.info(lhead + "setup KAAgent Cookie DomainName: " + domainForCookie);
			}
			
			tempStr = p.getProperty("domain.cookie.name");
			if(!KAUtil.isEmptyStr(tempStr)) {
				domain_cookie_name = tempStr+"";
				log.info(lhead + "setup KAAgent Cookie Name: " + domain_cookie_name);
			}

			tempStr = p.getProperty("sso.token.timeout");

			// sso.token.timeout takes priority; sso.session.timeout is read only when it is empty,
			// and the error names only the latter.
			if(KAUtil.isEmptyStr(tempStr)) {
				tempStr = p.getProperty("sso.session.timeout");
				if(KAUtil.isEmptyStr(tempStr))
				{
					errors.append("Error in reading Configuration. - sso.session.timeout is incorrect.");
					return false;
				}
			}
			tokenTimeout = Integer.parseInt(tempStr);
			log.info(lhead + "setup KAAgent SSO Token Timeout: " + tokenTimeout);

			tempStr = p.getProperty("session.key.expire.time", "1");
			// Minutes to milliseconds in long arithmetic: "360" gives 360*60*1000 = 21600000 ms.
			sessionKeyExpireTime = Long.parseLong(tempStr)*60*1000;
			log.info(lhead + "setup KAAgent SSO Session Key Expire Time: " + sessionKeyExpireTime + " ms");

			//Global ID 추출
			gid = p.getProperty("agent.gid");
			if(KAUtil.isEmptyStr(gid)){
				errors.append("Error in reading Configuration. - agent.gid is incorrect.");
				return false;
			}
			log.info(lhead + "setup KAAgent Global ID: " + gid);

			// Check Server Info
			tempStr = p.getProperty("server.count");
			if(KAUtil.isEmptyStr(tempStr)){
				errors.append("Error in reading Configuration. - server.count is incorrect.");
				return false;
			}

			// A count of 0 gives an empty serverList; a negative count makes the ArrayList
			// constructor throw IllegalArgumentException, which ends in a false return.
			serverCount = Integer.parseInt(tempStr);
			serverList = new ArrayList(serverCount);
			// Servers are numbered from 1: with server.count=2 the loop reads server1.* then
			// server2.* and adds them to serverList in that order.
			for(int i=0; i<serverCount; i++) {
				tempStr = p.getProperty("server"+(i+1)+".host");
				if(KAUtil.isEmptyStr(tempStr)){
					errors.append("Error in reading Configuration. - server"+(i+1)+".host is incorrect.");
					return false;
				}
				SSOServerInfo server = new SSOServerInfo(tempStr);

				log.info(lhead + "setup KAAgent KAServer Host(" +(i+1)+"): " + tempStr);

				tempStr = p.getProperty("server"+(i+1)+".serverIP");
				if(!KAUtil.isEmptyStr(tempStr)) {
					server.setLiveCheckIP(tempStr.trim());
					log.info(lhead + "  - setup KAServer IP(" +(i+1)+"): " + tempStr);
				}
				
				tempStr = p.getProperty("server"+(i+1)+".using.relay.host");
				
				log.info(lhead + "  - setup Use Relay Host(" +(i+1)+"): " + tempStr);
				// The relay address is read whenever using.relay.host is non-empty, even when its
				// value is "false".
				if(!KAUtil.isEmptyStr(tempStr)) {
					//Relay 서버(Proxy) 를 사용하는 경우
					server.setRelayHost(tempStr.trim().equalsIgnoreCase("true")?true:false);
					
					tempStr = p.getProperty("server"+(i+1)+".using.relay.host.address");
					if(!KAUtil.isEmptyStr(tempStr)) {
						//Relay 서버 주소를 자세히 지정하는 경우(네트웍 경로 상으로)
						server.setRelayHostAddr(tempStr);
						
						log.info(lhead + "  - setup Relay Host Address(" +(i+1)+"): " + tempStr);
					}
				}
				
				tempStr = p.getProperty("server"+(i+1)+".server.livecheck.port");
				if(!KAUtil.isEmptyStr(tempStr)) {
					// A non-numeric port fails the whole configuration through the outer catch.
					server.setLiveCheckPort(Integer.parseInt(tempStr.trim()));

					log.info(lhead + "  - setup KAServer LiveCheck Port(" +(i+1)+"): " + tempStr);
				}

				//Emergency Server 여부 추출
				tempStr = p.getProperty("server"+(i+1)+".emergency");
				if(!KAUtil.isEmptyStr(tempStr)) {
					server.setEmerServer(tempStr.equalsIgnoreCase("true")?true:false);
				}
				log.info(lhead + "  - setup type Emergency(" +(i+1)+"): " + tempStr);

				// emergency.url is read only for emergency servers; a missing key skips
				// setEmerUrl.
				if(server.isEmerServer()) {
	                tempStr = p.getProperty("server"+(i+1)+".emergency.url");
	                if(tempStr!=null) {
	                	server.setEmerUrl(tempStr.trim());
	                }

	                log.info(lhead + "  - setup type Emergency URL(" +(i+1)+"): " + tempStr);
				}

				serverList.add(server);
			}

			tempStr = p.getProperty("server.certificate");
			// Unlike sso.acl.file, the emptiness test here runs after applyProperty.
			certCertFile= CheckUtil.applyProperty(tempStr);

			if(KAUtil.isEmptyStr(certCertFile)){
				errors.append("Error in reading Configuration. - server.certificate is incorrect.");
				return false;
			}

			log.info(lhead + "setup KAAgent KAServer Certificate Path: " + certCertFile);
			
			tempStr = p.getProperty("filter.pmi.sso");
			if(!KAUtil.isEmptyStr(tempStr)) {
				pmiSso = tempStr;
			}

			log.info(lhead + "setup KAAgent pmi-sso uri: " + pmiSso);
			
			tempStr = p.getProperty("filter.pmi.sso2");
			if(!KAUtil.isEmptyStr(tempStr)) {
				pmiSso2 = tempStr;
			}

			log.info(lhead + "setup KAAgent pmi-sso2 uri: " + pmiSso2);

			//Server Live Check On
			tempStr = p.getProperty("service.livecheck");
			if(KAUtil.isEmptyStr(tempStr)){
				errors.append("Error in reading Configuration. - service.livecheck is incorrect.");
					return false;
				}
				// Accepts "on" or "true" in any case; any other value skips the whole live-check
				// block, so its keys are then not required.
				enableLiveCheck = (tempStr.equalsIgnoreCase("on") || tempStr.equalsIgnoreCase("true"))?true:false;

		log.info(lhead + "setup KAAgent KAServer Live Check: " + enableLiveCheck);

				if(enableLiveCheck) {

					// Must come after filter.pmi.sso has been read, because setPmiSsoLiveCheck
					// derives the live-check path from pmiSso.
					tempStr = p.getProperty("livecheck.request.ext.type");
					//확장자가 없으면 setPmiSsoLiveCheck 에서 html 로 처리
					setPmiSsoLiveCheck(tempStr == null ? null : tempStr.trim());

					tempStr = p.getProperty("using.livecheck.anotherPort", "false");
					liveCheckAnotherPort = tempStr.equalsIgnoreCase("true");

					log.info(lhead + "setup KAAgent KAServer Live Check use Socket: "+ liveCheckAnotherPort);
					if(liveCheckAnotherPort) {
						//Live Check 시 세션 전용 포트를 사용 하는 경우
						tempStr = p.getProperty("server.livecheck.port");
						// An empty value gives -1.
						serverLiveCheckPort = KAUtil.isEmptyStr(tempStr)?-1:Integer.parseInt(tempStr);

						log.info(lhead + "  - KAServer Default Live Check connect port: "+ serverLiveCheckPort);

					}

					tempStr = p.getProperty("livecheck.detectInterval");
					if(KAUtil.isEmptyStr(tempStr)){
						errors.append("Error in reading Configuration. -livecheck.detectInterval is incorrect.");
						return false;
					}
					detectInterval = Integer.parseInt(tempStr);

					log.info(lhead + "  - KAServer Live Check Interval: "+ detectInterval + " sec");

					// EMERGENCY DETECTING INTERVAL
					tempStr = p.getProperty("livecheck.emergencyInterval");
					if(KAUtil.isEmptyStr(tempStr)){
						errors.append("Error in reading Configuration. -livecheck.emergencyInterval is incorrect.");
						return false;
					}

					EMERGENCY_INTERVAL = Integer.parseInt(tempStr);
					log.info(lhead + "  - KAServer Live Check Emergency Interval: " + EMERGENCY_INTERVAL + " sec");

					// http connection\read timeout 설정
					tempStr = p.getProperty("livecheck.connTimeout");
					if(KAUtil.isEmptyStr(tempStr)){
						errors.append("Error in reading Configuration. -livecheck.connTimeout is incorrect.");
						return false;
					}

					connTimeout = Integer.parseInt(tempStr);

					log.info(lhead + "  - KAServer Live Check connect Timeout: " + connTimeout + " sec");

					tempStr = p.getProperty("livecheck.readTimeout");
					if(KAUtil.isEmptyStr(tempStr)){
						errors.append("Error in reading Configuration. -livecheck.readTimeout is incorrect.");
						return false;
					}
					readTimeout = Integer.parseInt(tempStr);

					log.info(lhead + "  - KAServer Live Check read Timeout: " + readTimeout + " sec");

					// LiveCheck 시 retry 횟수
					tempStr = p.getProperty("livecheck.retryCount");
					if(KAUtil.isEmptyStr(tempStr)){
						errors.append("Error in reading Configuration. -livecheck.retryCount is incorrect.");
						return false;
					}
					retryCount = Integer.parseInt(tempStr);

					log.info(lhead + "  - KAServer Live Check Retry Count: " + retryCount );

					tempStr = p.getProperty("livecheck.get.server.time");
					if(!KAUtil.isEmptyStr(tempStr)) {
						// Both this flag and isSendAgentId also need using.livecheck.anotherPort:
						// "true" with that option off still gives false.
						isGetServerTime = tempStr.equalsIgnoreCase("true") && liveCheckAnotherPort?true:false;
					}

					log.info(lhead + "setup KAAgent KAServer Live Check & get Server current time: " + isGetServerTime);

					tempStr = p.getProperty("livecheck.send.agent.id");
					if(!KAUtil.isEmptyStr(tempStr)) {
						isSendAgentId = tempStr.equalsIgnoreCase("true") && liveCheckAnotherPort?true:false;
					}

					log.info(lhead + "setup KAAgent KAServer Live Check & send agentid(support upper server 3.8.1): " + isSendAgentId);
				}

				//SSO 프로토콜 추출
				ssoProtocol = p.getProperty("sso.protocol");
				if(KAUtil.isEmptyStr(ssoProtocol)){
					errors.append("Error in reading Configuration. - sso.protocol is incorrect.");
					return false;
				}

		log.info(lhead + "setup KAAgent SSOProtocol Type: " + ssoProtocol);

				//프로토콜에 따른 SSO 설정 파일 경로 추출
				if(ssoProtocol.equalsIgnoreCase("sso10")) {
					// Only sso10 needs its own configuration file path.
					tempStr = p.getProperty("sso.conf.file");
					ssoConfFile= CheckUtil.applyProperty(tempStr);
							if(KAUtil.isEmptyStr(ssoConfFile))
							{
								errors.append("Error in reading Configuration. - sso.conf.file is incorrect.");
								return false;
							}
					log.info(lhead + "setup KAAgent SSOProtocol Config Path: " + ssoConfFile);
				}

				tempStr = p.getProperty("server.checkIP", "false");
				isCheckIp = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup KAAgent check Server IP: " + isCheckIp);

				tempStr = p.getProperty("sso.use.PasswdExpire", "false");

				usePasswdExpire = tempStr.equalsIgnoreCase("true")?true:false;

				log.info(lhead + "setup KAAgent user Password Expire: "
						+ usePasswdExpire);


				tempStr = p.getProperty("sso.initkey.fix", "false");
				isKeyFixed = tempStr.equalsIgnoreCase("true")?true:false;

				log.info(lhead + "setup KAAgent use Fixed Key:" + isKeyFixed);


				tempStr = p.getProperty("sso.initVal");
				initValue = KAUtil.isEmptyStr(tempStr)?"":tempStr;

				tempStr = p.getProperty("sso.send.method", "GET");
				// The default "GET" applies when the key is absent; a key present but blank leaves
				// sendMethod at its current value.
				if(!KAUtil.isEmptyStr(tempStr)) {
					sendMethod = tempStr;
				}
				log.info(lhead + "setup KAAgent send Method Type: "
						+ sendMethod);

				tempStr = p.getProperty("sso.wasCharacterEncoding");
				// An empty value becomes null.
				wasCharacterEncoding = KAUtil.isEmptyStr(tempStr)?null:tempStr;
				log.info(lhead + "setup KAAgent Server Character Encoding: "
						+ wasCharacterEncoding);

				tempStr = p.getProperty("using.sso.token.char.encode", "false");
				charEncToken = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup KAAgent Use Token Character Encoding: "
						+ charEncToken);

				//clientIP 값을 헤더에서 가져올지 여부
				tempStr = p.getProperty("sso.clientip.check.usingReqHeader", "false");
				
				ip_check_using_reqHeader = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup KAAgent use get ClinetIP from Header: "
						+ ip_check_using_reqHeader);

				//clientIP 값을 헤더에서 가져와 사용 시
				//request header 의 key 값 설정
				if(ip_check_using_reqHeader) {
					// Read only when the header option is on; otherwise ipCheckReqHeader stays "".
					ipCheckReqHeader = p.getProperty("sso.clientip.check.ReqHeader.value", "");
					log.info(lhead + "setup KAAgent use get ClinetIP from Header Key: "+ ipCheckReqHeader);
				}

				tempStr = p.getProperty("sso.tokenTime.check", "true");
				tokenTimeCheck = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup KAAgent use ServerToken Timeout Check: " + tokenTimeCheck);

				tempStr = p.getProperty("memory.check", "false");
				memCheck = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup KAAgent MemoryCheck: " + memCheck);

				// 차단 IP 설정
				String pname = "use.unchecked.ip.list";
				tempStr = p.getProperty(pname, "false");

				isDeniedIpListUsing = tempStr.equalsIgnoreCase("true")?true:false;

				if(isDeniedIpListUsing){
					if(deniedIpList == null) deniedIpList = new ArrayList();
					else deniedIpList.clear();

					log.info(lhead + "setup KAAgent use denied ip list: "+ isDeniedIpListUsing);

					// 차단 IP 정보
					pname = "unchecked.ip.list.";
					int i =0;
					// Indices start at 0 and must be contiguous: with .0 and .2 set but .1
					// missing, only .0 is loaded.
					while(true){
						tempStr = p.getProperty(pname + i);

						if( KAUtil.isEmptyStr(tempStr))
							break;

						deniedIpList.add(tempStr.trim());

						log.info(lhead + "setup KAAgent use denied ip list(" +i+"):" + tempStr);
						i++;
					}
				}

				//request parameter SESSION 저장 여부
				tempStr = p.getProperty("session.keep.req.param", "true");
				isReqParamKeepingInSession = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup request parameters keep in session: " + tempStr);

				//로그인 페이지 시 해당 파라미터 저장하여 UIForm에 전달 여부
				tempStr = p.getProperty("sso.keep.param.get.login", "true");
				isReqParamKeepingGetLoginPage = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup login page keeps parameter:" + tempStr);

				//SSO 토큰이 있을 때 HTTP 캐시 만료 처리 여부
				tempStr = p.getProperty("sso.expire.HttpCache", "true");
				expireHttpCache = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup expire HttpCache when sso token exists: "+ tempStr);

				//return url 을 https 로만 처리할지 여부
				tempStr = p.getProperty("sso.returl.sslonly", "true");
				retUrlOnlySSL = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup return url is only https: "+ tempStr);

				//Default Port 사용 여부
				tempStr = p.getProperty("use.default.port", "false");
				useDefaultPort = tempStr.equalsIgnoreCase("true")?true:false;
				log.info(lhead + "setup use default server port: "+ tempStr);
				
				if(useDefaultPort) {
					//기본 http 포트 설정
					tempStr = p.getProperty("default.http.port", "80");
					try{
						// Any parse failure, for example "abc", keeps the standard port.
						defaultHttpPort = Integer.parseInt(tempStr.trim());
					}catch (Exception e) {
						defaultHttpPort = 80;
					}
					log.info(lhead + "setup default http port:"+ tempStr);
					
					//기본 https 포트 설정
					tempStr = p.getProperty("default.https.port", "443");
					try{
						defaultHttpsPort = Integer.parseInt(tempStr.trim());
					}catch (Exception e) {
						defaultHttpsPort = 443;
					}
					log.info(lhead + "setup default https port:"+ tempStr);
				}

				//인증 레벨 목록
				tempStr = p.getProperty("authen.level",
						"form-based,bio-based,cert-based,otp-based");
				// Fills authnLevel; when the key is absent, the default list shown above is used.
				authenLevelSplit(tempStr);
				
				log.info(lhead + "setup KAAgent ServerToken AthenLevel list: "+ tempStr);

				log.info("");
				log.info(lhead + "initialize SSOConf... OK");
				log.info("");
				initialize = true;
				
			return true;
		} catch(Exception e) {
			log.error(lhead + "initialize fail... ", e);
			errors.append(e);
			return false;
		} finally {
			// Closes whichever stream was opened; a failure to close is ignored.
			try {
				if(is != null) is.close();
			}catch(Exception e) {}
		}
	}
	
	/**
	 * Keeps the directory part of pmiSso and replaces its file name with pmi-sso-svr-check.<type>,
	 * with type "html" when none is given. The tokens between the first and the last are joined
	 * with "/" after a leading "/"; for the default "/pmi-sso.htm" the result is
	 * "/pmi-sso-svr-check.html".
	 */
	private void setPmiSsoLiveCheck(String type) {
		if(KAUtil.isEmptyStr(type)) type = "html";
		StringBuffer sb = new StringBuffer();
		/*
		위치할 디렉토리(URI 중 마지막 파일 명) 전까지 마지막에 "/"까지 포함되도록 구성함.
		파일 명은 조회 시 약속된 파일 명 호출하도록 고정함.
		 */
		pmiSsoLive = "";
		String pathTokens[] = KAStringTokenizer.getTokens(pmiSso, "/");
		sb.append("/");
		if(pathTokens!=null && pathTokens.length>1) {
			for(int i=1; i<pathTokens.length-1; i++) {
				sb.append(pathTokens[i] + "/");
			}
		}
		sb.append("pmi-sso-svr-check.");
		sb.append(type);
		
		pmiSsoLive = sb.toString();
	}

	/**
	 * Index 0 is set to "anonymous" and the configured levels follow from index 1 in the given
	 * order. The four known names are stored in lower case (a token "OTP-based" becomes
	 * "otp-based"); other tokens are kept as written. Any exception falls back to a fixed
	 * five-entry list.
	 */
	private void authenLevelSplit(String authenLevel) {
		try {
			String[] authenToken = KAStringTokenizer.getTokens(authenLevel + ",", ",");
			authnLevel = new String[authenToken.length + 1];
			authnLevel[0] = "anonymous";
			for (int i = 0; i < authenToken.length; i++) {
				if (authenToken[i].equalsIgnoreCase("form-based")) {
					authnLevel[i + 1] = "form-based";
				} else if (authenToken[i].equalsIgnoreCase("cert-based")) {
					authnLevel[i + 1] = "cert-based";
				} else if (authenToken[i].equalsIgnoreCase("otp-based")) {
					authnLevel[i + 1] = "otp-based";
				} else if (authenToken[i].equalsIgnoreCase("bio-based")) {
					authnLevel[i + 1] = "bio-based";
				}
				else {
					authnLevel[i + 1] = authenToken[i];
				}
			}
		} catch (Exception ex) {
			log.error(lhead + ex.getMessage(), ex);
			authnLevel = new String[5];
			authnLevel[0] = "anonymous";
			authnLevel[1] = "form-based";
			authnLevel[2] = "cert-based";
			authnLevel[3] = "otp-based";
			authnLevel[4] = "bio-based";
		}

	}

	/**
	 * Returns the result of checkLicense.
	 */
	public boolean isLivVersionVerified() {
		return isLicVersionVerified;
	}

}
