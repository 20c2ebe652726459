package com.eldelor.access.util;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * CGW Config 클래스
 * 
 */
public class SSOConf {
	// 기본속성
	public static ArrayList serverList = null;
	/**
	 * 웹서버 리스트 
	 */
	public static ArrayList webServerList = null;
	
	/**
	 * 보호 acl 파일
	 */
	public static String aclFile = null;
	/**
	 * 보호 acl 데몬 갱신 간격
	 */
	public static int aclWatchDogInterval = 30;
	
	/*Token name*/
	public static String tokenName =  "KASESSIONID";
		
	public static String domain_dns ="sso.example";
	
	public static String domain_cookie_name ="sso_example";
	
	/**세션키의 암호화 정보*/
	public static byte[] enc_cookie_key = new byte[16];
	public static byte[] enc_mac_key 	= new byte[16];
	public static byte[] enc_iv			= new byte[16];

	/**session timeout time*/
	public static int sessionTimeout =0;	
	/**session max time*/
	public static int sessionMaxTime =1440;

	public static String gid=null;
	/**
	 * 사용자 인증 프로토콜<br>
	 * ssoPrtocol = sso10 : SSO Protocol version 1.0 사용<br>
	 *   = saml20 : Security Assertion Markup Language 2.0
	 */
	public static String ssoProtocol=null;
	public static String ssoConfFile = null;
	/**
	 * PMS 인증 프로토콜<br>
	 * eamPrtocol = eam10 : AAM Protocol version 1.0 사용<br>
	 */
	public static String eamProtocol =null;
	public static String eamConfFile = null;
	/**
	 * Home 디렉토리
	 */
	public static String ssoHomeDir = null;
	
	public static String [] authnLevel = null;
	/* 인증 규칙 */
	/**
	 * Livecheck 전송 유무<br>
	 * enableLiveCheck = true  : Livecheck Thread전송 Enable <br>
	 *                    = false : Livecheck Thread전송 Disable
	 */ 
	public static boolean enableLiveCheck =false;
	
	/**
	 * PMS 서비스 전송 유무<br>
	 * enableEAM = true  : PMS Thread전송 Enable <br>
	 *                    = false : PMS Thread전송 Disable
	 */

	public static boolean enableEAM =false;
	/**
	 * SSL을 위한 로컬 인증서<br>
	 * CertCertfile	: 인증서 파일<br>
	 * CertPrivfile	: 개인키 파일<br>
	 */
	public static String certCertFile = null;
	public static String certPrivFile = null;
	private static String certPasswd = null;
	
	/**
	 * Log 정보 <br>
	 * logFile 서버로그 파일 <br>
	 */
	public static String logFile = null;
	/**
	 * Live check 값<br>
	 * detectInterval	: 정상상태시 Live Check 주기<br>
	 * EMERGENCY_INTERVAL	 : 비정상상태시 Live Check 주기<br>
	 * connTimeout	 : 접속 Timeout<br>
	 * readTimeout : 수신 Timeout<br>
	 * retryCount : 전송실패시 재전송 횟수
	 */
	public static int detectInterval = 60;
	public static int EMERGENCY_INTERVAL = 15;
	public static int connTimeout = 3;
	public static int readTimeout = 0;
	public static int retryCount = 1;
	
	/*SSO 서버와 Agent의 Public IP*/
	public static String m_localIP = null;
	/*세션 저장소 타입 */
	public static String m_sessionType = "was";	
	/*세션 갱신 인터벌 - 5분 */
	public static long sessionUpdateInterval = 5; // minute 
	/*Weblogic 사용시 true*/
	public static boolean m_useWeblogic = false;
	
	/*checkIP*/
	public static boolean m_bCheckIP = true;
	/*passwd expired*/
	public static boolean m_bUsePasswdExpire = false;

	/**키매니저 적용 인증서 관리 파일 PATH */
	public static String m_kmPath = null;
	public static boolean m_bUseFileKM = false;
	
	public static boolean m_bUseSessionKey = false;
	
	public static long sessionKeyExpireTime = 1000*60*60*6; 
	
	public static String keyInfo = "KEYINFO";
	
	/**
	 * m_bHideMsg이 true이면 단일 인증 인증 API에 대한 결과 메시지를 Web Browser에 나타나지
	 * 않는다.
	 */
	public static boolean m_bHideMsg = true;
	
	/**
	 * session Cache type
	 */
	public static String session_cacheType = "memory";
	/**
	 * returnURL
	 */
	public static boolean m_bNoReturnUrl = false;

	public static String pmiSso = "/pmi-sso.htm";
	public static String pmiSso2 = "/pmi-sso2.htm";
	
	public static String m_sVersion = "KAFilter3.5.1.0 b20070703 fmoct";
	
	public static String m_licensePath = "";
	
	public SSOConf(String homeDir) {
		ssoHomeDir = homeDir;
		
		setCookieKey();
	}
	public SSOConf() {
	}

	/**
	 * 세션 설정에 필요한 키쌍을 설정한다. 
	 */
	private static void setCookieKey() {
		enc_cookie_key = KACipherUtil.doDecodeBase64( "");
		enc_mac_key    = KACipherUtil.doDecodeBase64( "");
		enc_iv         = KACipherUtil.doDecodeBase64("");
	}
		
	public boolean readGeneralConfig(StringBuffer errors, String configPath) {
		try {			
			int count = 0;
			String port = null;
			String tmp = null;
			Properties properties = new Properties();
			FileInputStream fis = new FileInputStream(configPath);
			
			String [] token = null;
			properties.load(fis);
			
			/*acl 파일 읽기.*/			
			if ( (aclFile = properties.getProperty("sso.acl.file")) == null) {
				errors.append("Error in reading Configuration. - sso.acl.file is incorect.");
				return false;
			}
			
			/*acl 파일 개신 간격 설정.*/
			if ( (tmp = properties.getProperty("sso.acl.watchdog.interval")) == null ) {
				errors.append("Error in reading Configuration. - sso.acl.watchdog.interval.");
				aclWatchDogInterval = 30;
			} else {
				aclWatchDogInterval = Integer.parseInt(tmp);
			}
						
			domain_dns = properties.getProperty("cookie.domain");
			domain_cookie_name = properties.getProperty("domain.cookie.name");
			
			/* session timeout time 설정. */
			if ( (tmp = properties.getProperty("sso.session.timeout")) == null ) {
				errors.append("Error in reading Configuration. - sso.session.timeout is incorect.");
				return false;
			}
			sessionTimeout = Integer.parseInt(tmp);
			
			if ( (tmp = properties.getProperty("sso.session.MaxTime")) != null ) {
				sessionMaxTime = Integer.parseInt(tmp);
			}
			
			// session key timeout time.
			if ( (tmp = properties.getProperty("session.key.expire.time")) != null) {
				sessionKeyExpireTime = Long.parseLong(tmp) * 60L * 1000L;
			}
			
			if ( (m_localIP = properties.getProperty("agent.ip")) == null) {
				m_localIP = null;
			}
			
			if ( (m_licensePath = properties.getProperty("sso.license.path")) == null) {
				m_licensePath = "";
			}
			
			if ( (gid = properties.getProperty("agent.gid")) == null) {
				errors.append("Error in reading Configuration. - agent.gid is incorect.");
				return false;
			}

			/* 로그파일 위치 */
			if ( (logFile = properties.getProperty("agent.logFile")) == null) {
				errors.append("Error in reading Configuration. - agent.logFile is incorect.");
				return false;
			}		

			/* CGW 서버 정보 읽기*/
			if ( (tmp = properties.getProperty("server.count"))==null) {
				errors.append("Error in reading Configuration. - server.count is incorect.");
				return false;
			}			
			count = Integer.parseInt(tmp);
			
			serverList = new ArrayList(count);
			for (int i=0; i<count; i++) {
				if ( (tmp = properties.getProperty("server"+(i+1)+".host"))==null) {
					errors.append("Error in reading Configuration. - server"+i+".host is incorect.");
					return false;
				}		
				
				SSOServerInfo serverInfo = new SSOServerInfo(tmp);

				serverList.add(serverInfo);
			}
			
			webServerList = new ArrayList(1);
			
			/* 서버 인증서 위치 */
			if ( (certCertFile = properties.getProperty("server.certificate"))==null) {
				errors.append("Error in reading Configuration. - server.certificate is incorect.");
				return false;
			}
			
			if ( (certPrivFile = properties.getProperty("server.privatekey"))==null) {
				errors.append("Error in reading Configuration. - server.privatekey is incorect.");
				return false;
			}
			
			if ( (certPasswd = properties.getProperty("server.password"))==null) {
				errors.append("Error in reading Configuration. - server.privatekey is incorect.");
				return false;
			}
			
			// add sso filter uri info.
			if((tmp = properties.getProperty("filter.pmi.sso")) != null){
				pmiSso = tmp;
			}
			
			
			// add sso filter uri info.
			if((tmp = properties.getProperty("filter.pmi.sso2")) != null){
				pmiSso2 = tmp;
			}
			
			/*livecheck 사용 유무*/
			if ( (tmp = properties.getProperty("service.livecheck"))==null) {
				errors.append("Error in reading Configuration. - service.livecheck is incorect.");
				return false;
			}
			
			if ( tmp.equalsIgnoreCase("on") || tmp.equalsIgnoreCase("true")) {
				enableLiveCheck = true; /* on */
			}
			else {
				enableLiveCheck = false; /* off */
			}
			
			if (enableLiveCheck) {
				/*livecheck 간격*/
				if ( (tmp = properties.getProperty("livecheck.detectInterval"))==null) {
					errors.append("Error in reading Configuration. -livecheck.detectInterval is incorect.");
					return false;
				}
				detectInterval = Integer.parseInt(tmp);
				/*livecheck 비상 간격*/
				if ( (tmp = properties.getProperty("livecheck.emergencyInterval"))==null) {
					errors.append("Error in reading Configuration. -livecheck.emergencyInterval is incorect.");
					return false;
				}
				EMERGENCY_INTERVAL = Integer.parseInt(tmp);
				/*livecheck 접속 Timeout*/
				if ( (tmp = properties.getProperty("livecheck.connTimeout"))==null) {
					errors.append("Error in reading Configuration. -livecheck.connTimeout is incorect.");
					return false;
				}
				connTimeout = Integer.parseInt(tmp);
				/*livecheck 수신 Timeout*/
				if ( (tmp = properties.getProperty("livecheck.readTimeout"))==null) {
					errors.append("Error in reading Configuration. -livecheck.detectInterval is incorect.");
					return false;
				}
				readTimeout = Integer.parseInt(tmp);
				/*livecheck 재시도 횟수*/
				if ( (tmp = properties.getProperty("livecheck.retryCount"))==null) {
					errors.append("Error in reading Configuration. -livecheck.retryCount is incorect.");
					return false;
				}
				retryCount = Integer.parseInt(tmp);				
			}
			
			/* SSO Protocol */
			if ( (ssoProtocol = properties.getProperty("sso.protocol"))==null) {
				errors.append("Error in reading Configuration. - sso.protocol is incorect.");
				return false;
			}
			
			if (ssoProtocol.equalsIgnoreCase("sso10")
				|| ssoProtocol.equalsIgnoreCase("saml20")) {
				/* SSO Configuration File	*/
				if ( (ssoConfFile = properties.getProperty("sso.conf.file"))==null) {
					errors.append("Error in reading Configuration. - sso.conf.file is incorect.");
					return false;
				}				
			} 
						
			/* EAM Protocol */
			if (enableEAM) {
				if ( (eamProtocol = properties.getProperty("eam.protocol"))==null) {
					errors.append("Error in reading Configuration. - eam.protocol is incorect.");
					return false;
				}
				
				/* EAM Configuration File	*/
				if ( (eamConfFile = properties.getProperty("eam.conf.file"))==null) {
					errors.append("Error in reading Configuration. - eam.conf.file is incorect.");
					return false;
				}

			}
			
			if ( (tmp = properties.getProperty("was.useWeblogic")) != null) {
				if (tmp.equalsIgnoreCase("true")) {				
					m_useWeblogic = true;
				}
			}
			
			if ((tmp = properties.getProperty("server.checkIP")) != null) {
				// default setting = true
				if (tmp.equalsIgnoreCase("false")) {
					m_bCheckIP = false;
				}
			}
			
			// passwd expired message.
			// Default : false.
			if ( (tmp = properties.getProperty("sso.use.PasswdExpire")) != null) {
				if (tmp.equalsIgnoreCase("true")) {				
					m_bUsePasswdExpire = true;
				}
			}				
			
			if ( (tmp = properties.getProperty("sso.km.path")) != null) {
				m_kmPath = tmp;
				tmp = properties.getProperty("kmagent.use");
				if(tmp  != null && (tmp.equalsIgnoreCase("on") || tmp.equalsIgnoreCase("true"))){
					m_bUseFileKM = true;
				}

			}		
			
			if ( (tmp = properties.getProperty("use.session.key")) != null) {				
				if (tmp.equalsIgnoreCase("on") || tmp.equalsIgnoreCase("true"))  {
					m_bUseSessionKey = true;
				}	
			}
			

				
			// Agent log mode.
			if ( (tmp = properties.getProperty("")) != null) {
				if (tmp.equalsIgnoreCase("false")) {
					SSOLogger.setUseLog4j(false);
				}
				else {
					SSOLogger.setUseLog4j(true);
				}
			}
			
			// Set option for not redirect after authen
			if ( (tmp = properties.getProperty("sso.use.NoReturnUrl")) != null) {
				if (tmp.equalsIgnoreCase("true"))  {
					m_bNoReturnUrl = true;
				}	
			}
			String temp = null;
			
			//Authentication Level
			if ( (temp = properties.getProperty("authen.level", "form-based,bio-based,cert-based,otp-based")) != null) {
				authenLevelSplit(temp);
			}
						
		} catch (Exception e) {
			errors.append(e);
			return false;
		}
		return true;
	}
	/**
	 * 
	 * @param authenLevel 인증 단계 split 
	 * 
	 */
	private void authenLevelSplit(String authenLevel){
		try {
			
			String authenToken[] = KAStringTokenizer.getTokens(authenLevel+",", ",");
			
			authnLevel = new String[authenToken.length+1];
			
			authnLevel[0] = "anonymous";
			for(int i = 0;i<authenToken.length;i++){
								
				if (authenToken[i].equalsIgnoreCase("form-based")) {				
					authnLevel[i+1] = "form-based";
				} else if (authenToken[i].equalsIgnoreCase("cert-based")) {				
					authnLevel[i+1] = "cert-based";
				} else if (authenToken[i].equalsIgnoreCase("otp-based")) {				
					authnLevel[i+1] = "otp-based";
				} else if (authenToken[i].equalsIgnoreCase("bio-based")) {				
					authnLevel[i+1] = "bio-based";
				}
				
			}
			
		}catch(Exception ex){
			System.out.println("Exce :: "+ex);
			authnLevel = new String[5];
			authnLevel[0] = "anonymous";
			authnLevel[1] = "form-based";
			authnLevel[2] = "cert-based";
			authnLevel[3] = "otp-based";
			authnLevel[4] = "bio-based";
		}		
	}
	
		
	/**
	 * 서버 인증서 비밀번호를 반환한다.				
	 * @return
	 */
	public static String getCertPassword() {
		return certPasswd;
	}
		
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("agent.gid : " + gid + "\n");
		for (int i=0; i<serverList.size(); i++) {
			sb.append("server" +(i+1)+ ".host : " + (serverList.get(i)) + "\n");
		}
		
		sb.append("server.certificate : " + certCertFile+ "\n");		
		sb.append("server.privatekey : " + certPrivFile+ "\n");
		sb.append("server.password : " + (certPasswd == null ? null : "****")+ "\n");
		sb.append("service.livecheck : " + enableLiveCheck +"\n");
		sb.append("service.eam : " + enableEAM + "\n");
		sb.append("sso.protocol : " + ssoProtocol + "\n");
		sb.append("sso.license.path : " + m_licensePath + "\n");
		if (ssoProtocol.equals("sso10") ||
			ssoProtocol.equals("sso20")) {
			sb.append("sso.conf.file : " + ssoConfFile + "\n");		
		} 
		if (enableEAM) {
			sb.append("eam.protocol : " + eamProtocol + "\n");
			sb.append("eam.conf.file : " + eamConfFile + "\n");				
		}		
		return sb.toString();
	}
}
