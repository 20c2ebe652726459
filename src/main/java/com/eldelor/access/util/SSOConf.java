/*
 * Keeps the agent's SSO settings in static fields that the rest of the agent reads directly.
 * readGeneralConfig loads a properties file and walks its keys in a fixed order. At the first
 * missing required key it returns false with a message in the caller's buffer, while optional keys
 * keep their defaults; fields assigned before a failure keep their new values.
 * readByPassWachDogTimeConfig re-reads only the byPass flag and the ACL watchdog interval. The
 * live-check page path is derived from pmiSso before the server entries are parsed, because each
 * SSOServerInfo copies SSOConf.pmiSsoLive into its URL when built.
 */
package com.eldelor.access.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class SSOConf
{

    /**
     * Set true only when live check is enabled and livecheck.useHttp is exactly "true";
     * readGeneralConfig never sets it back to false.
     */
    public static boolean useHttpLiveCheck = false;

    /**
     * Holds sso.license.path, or an empty string when that key is absent, never null after a read.
     */
    public static String m_licensePath = "";

    /**
     * One SSOServerInfo per serverN.host entry, in order from server1 to server.count; a new list
     * replaces the old one on each read that reaches server.count.
     */
    public static ArrayList serverList = null;
  
    public static String aclFile = null;

    /**
     * acl watch dog의 파일 time stamp 확인시간
     */
    public static int aclWatchDogInterval = 30;
    public static String tokenName = null;
    /**
     * Overwritten on each read by cookie.domain, and domain_cookie_name below by
     * domain.cookie.name; an absent key sets the field to null in place of its initial value.
     */
    public static String domain_dns = "company.example";
    public static String domain_cookie_name = "sso_company_example";
    public static byte[] enc_cookie_key = new byte[16];
    public static byte[] enc_mac_key = new byte[16];
    public static byte[] enc_iv = new byte[16];
    /**
     * Parsed from the required sso.cookie.expire; a non-numeric value ends the read through the
     * exception handler.
     */
    public static int cookieExpire = 0;
    public static int sessionTimeout = 0;
    public static int sessionMaxTime = 1440;               //minute
    public static String gid = null;
    public static String ssoProtocol = null;
    public static String ssoConfType = null;
    public static String ssoConfFile = null;
    public static String eamProtocol = null;
    public static String eamConfType = null;
    public static String eamConfFile = null;
    public static String ssoHomeDir = null;

    /**
     * 공백(ANONYMOUS), 로그인폼(FORM), PKI로그인(CERT), OTP로그인(OTP) 필수로 필요함
     * 배열의 인덱스 기준으로 값을 비교하기 때문 (위 배열 순서대로 정의되야 함)
     */
    public static String[] authnLevel = null;

    /**
     * Set from the required service.livecheck; when true, five livecheck.* keys become required as
     * well.
     */
    public static boolean enableLiveCheck = false;

    public static boolean enableKeyUpdate = false;

    public static boolean enableEAM = false;

    public static String certCertFile = null;

    public static String otherServerCertFile = null;

    public static String certPrivFile = null;

    /**
     * Kept private and read by other code only through getCertPassword.
     */
    private static String certPasswd = null;
    public static String logFile = null;

    public static int detectInterval = 60;

    public static int EMERGENCY_INTERVAL = 15;

    public static int connTimeout = 3;

    public static int readTimeout = 0;

    public static int retryCount = 1;

    public static long keyUpdateInterval = 30;

    public static String m_localIP = null;

    public static String m_sessionType = null;

    public static long sessionUpdateInterval = 5; //session 업데이트 간격

    /**
     * Only ever set to true by readGeneralConfig; a later read without was.useWeblogic does not
     * clear it.
     */
    public static boolean m_useWeblogic = false; //was에서 weblogic 사용여부

    /**
     * Stays true unless server.checkIP is false in any case.
     */
    public static boolean m_bCheckIP = true; //client ip와 session의 client ip가 일치하는지 비교 할건지

    public static boolean m_bUsePasswdExpire = true; //패스워드 만료 체크 사용여부

    public static String m_kmPath = null; //km.se path

    public static boolean m_bUseFileKM = false; //km.se directory에 논리적으로 설치

    /*-------------------------[EHTunning]--------------------*/
    public static boolean m_bUseSessionKey = false;
    /**
     * 60*60*6 seconds times 1000 is 21,600,000 ms, six hours; session.key.expire.time replaces it
     * when present.
     */
    public static long sessionKeyExpireTime = (60*60*6)*1000; //일정시간 session key 사용
    public static String keyInfo = "KEYINFO";

    /*---------- 추가 EXT LOG -----------*/
    //true 등록된 clientip만 filter에서 처리하고 log일 남김 나머지 에러
    public static boolean m_bExtLogFlag = false;

    /*---------- 추가 HIDE MESSGAE -----------*/
    //true filter에서 처리중 발생하는 error message를 hide 처리 : false
    //console로그 및 agent에는 error log가 표시 됨
    public static boolean m_bHideMsg = true;

    /*---------- 추가 : HttpSession timeout 연동 -----------*/
    //is memory, cache다른것
    public static String session_cacheType = "memory";

    /* 버전관리 */
    public static String m_sVersion ="KAFilter3.5.1.0 b20070703 devuser";

    public static String serviceType = null;

    /**
     * Read from the required sso.korea.only, which must be exactly true or false.
     */
    public static boolean koreadonly  = false;

    /**
     * This and wasContentsType become null when their key is missing or blank.
     */
    public static String wasCharacterEncoding = null;
    
    public static String wasContentsType = null;
    /**
     * Unlike the two WAS settings above, a missing or blank return domain is stored as an empty
     * string.
     */
    public static String ssoReturnDomain=null;

    /**
     * sso.use.NoReturnUrl이 true이면 return 하지않는다
     */
    public static boolean m_bNoReturnUrl = false;
    
    /**
     * ex)   pmi_sso2.htm와 같이 sso 처리가 넘어갈 페이지 기록
     */
    public static String pmiSso = "/pmi-sso.htm";
    public static String pmiSso2 = "/pmi-sso2.htm";
    /**
     * Empty until readGeneralConfig runs setPmiSsoLiveCheck, which derives it from pmiSso.
     */
    public static String pmiSsoLive = "";

    /**
     * byPass 패턴 사용여부 (sso.filter.useByPass)
     */
    public static boolean useByPass = false;
    
    /**
     * Sets the shared home directory and refreshes the cookie, MAC and IV arrays; since every
     * field is static, all instances and static readers see the change.
     */
    public SSOConf(String homeDir) 
    {
        ssoHomeDir = homeDir;
        setCookieKey();
    }
  
    /**
     * Leaves all static state untouched; settings come only from the read methods.
     */
    public SSOConf() 
    {
    }
  
    private static void setCookieKey() 
    {
        enc_cookie_key = KACipherUtil.doDecodeBase64("");
        enc_mac_key = KACipherUtil.doDecodeBase64("");
        enc_iv = KACipherUtil.doDecodeBase64("");
    }
    
    /**
     * acl watch dog의 시간을 위한 config read
     * @param confPath 설정 파일 경로
     * @return 읽기 성공 여부
     */
    public static boolean readByPassWachDogTimeConfig(String confPath) 
    {
		FileInputStream fis = null;
		try 
		{
			String tmp = null;
			// Touches only useByPass and aclWatchDogInterval; every other field keeps its value.
			Properties properties = new Properties();
			fis = new FileInputStream(confPath);
			properties.load(fis);
			//sso.filter.useByPass  byPass pattern 사용여부
			if((tmp = properties.getProperty("sso.filter.useByPass")) != null) 
			{
				// Only "true" in any case, after trimming, turns byPass on; any other value,
				// including an empty one, turns it off, and an absent key leaves the current
				// value.
				if (tmp.length() > 0 && "true".equalsIgnoreCase(tmp.trim())) 
				{
					SSOConf.useByPass = true;
				}
				else 
				{
					SSOConf.useByPass = false;
				}
			}

			if ((tmp = properties.getProperty("sso.acl.watchdog.interval")) == null) 
			{
			      // A missing key resets the interval to 30 on every call rather than keeping a
			      // value from an earlier read.
			      SSOConf.aclWatchDogInterval = 30;
			}
			else
			{
				// A non-numeric value throws NumberFormatException, caught below, so the method
				// returns false even though useByPass may already have changed.
				SSOConf.aclWatchDogInterval = Integer.parseInt(tmp);
			}
		}
		catch (Exception e) 
		{
			return false;
		}
		finally 
		{
			// Runs on success and failure alike, so an opened stream is always closed; an error
			// while closing is ignored and does not change the result.
			try 
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException ioEx) 
			{
			}
		}
    	return true;
    }
    
    /**
     * properties 에 설정된 정보를 읽어드린다
     * @param errors 오류 메시지를 담을 버퍼
     * @param confPath 설정 파일 경로
     * @return 읽기 성공 여부
     */
    public boolean readGeneralConfig(StringBuffer errors, String confPath) 
    {
		// Declared outside the try so the finally block can close the stream whether the read
		// returns true, false or throws.
		FileInputStream fis = null;
		try 
		{
			int count = 0;
			String port = null;
			String tmp = null;
			Properties properties = new Properties();
			fis = new FileInputStream(confPath);
			String[] token = null;
			// A missing or unreadable file throws here and lands in the catch, which appends the
			// exception text to errors.
			properties.load(fis);

			//sso.filter.useByPass  byPass pattern 사용여부
			if((tmp = properties.getProperty("sso.filter.useByPass")) != null) 
			{
				if (tmp.length() > 0 && "true".equalsIgnoreCase(tmp.trim())) 
				{
					SSOConf.useByPass = true;
				}
				else 
				{
					SSOConf.useByPass = false;
				}
			}

			//sso.acl.file  acl 정의 파일위치
			if ((aclFile = properties.getProperty("sso.acl.file")) == null) 
			{
				// Each required-key check appends one message and returns at once, so later keys
				// are not read and later fields keep their previous values.
				errors.append("Error in reading Configuration. - sso.acl.file is incorect.");
				return false;
			}
			if ((tmp = properties.getProperty("sso.acl.watchdog.interval")) == null) 
			{
				// Unlike the other checks this one goes on: the message stays in errors and the
				// interval falls back to 30, so a true result can come with a non-empty buffer.
				errors.append("Error in reading Configuration. - sso.acl.watchdog.interval.");
				SSOConf.aclWatchDogInterval = 30;
			}
			else
			{
				SSOConf.aclWatchDogInterval = Integer.parseInt(tmp);
			}

			if ((tokenName = properties.getProperty("sso.tokenname")) == null) 
			{
				errors.append("Error in reading Configuration. - sso.tokenname is incorect.");
				return false;
			}

			domain_dns = properties.getProperty("cookie.domain");
			domain_cookie_name = properties.getProperty("domain.cookie.name");

			if ((tmp = properties.getProperty("sso.cookie.expire")) == null) 
			{
				errors.append("Error in reading Configuration. - sso.cookie.expire is incorect.");
				return false;
			}
			// A parse failure here, or in any later numeric key, jumps to the catch block, which
			// reports the exception text instead of a key name.
			cookieExpire = Integer.parseInt(tmp);

			if ((tmp = properties.getProperty("sso.session.timeout")) == null) 
			{
				errors.append("Error in reading Configuration. - sso.session.timeout is incorect.");
				return false;
			}
			sessionTimeout = Integer.parseInt(tmp);

			if ((tmp = properties.getProperty("sso.session.MaxTime")) != null) 
			{
				// Optional; when absent, the 1440-minute default or a value from an earlier read
				// stays.
				sessionMaxTime = Integer.parseInt(tmp);
			}

			//session key 사용시 key expire 시간 (분 단위 설정값을 ms로 변환)
			if ((tmp = properties.getProperty("session.key.expire.time")) != null) 
			{
				// The setting is in minutes: 360 gives 360*60*1000 = 21,600,000 ms, the same as
				// the six-hour default.
				SSOConf.sessionKeyExpireTime = (Long.parseLong(tmp)*60)*1000;
			}

			if ((SSOConf.m_localIP = properties.getProperty("agent.ip")) == null) 
			{
				SSOConf.m_localIP = null;
			}

			if ((SSOConf.m_licensePath = properties.getProperty("sso.license.path")) == null) 
			{
				SSOConf.m_licensePath = "";
			}

			if ((gid = properties.getProperty("agent.gid")) == null) 
			{
				errors.append("Error in reading Configuration. - agent.gid is incorect.");
				return false;
			}

			if ((logFile = properties.getProperty("agent.logFile")) == null) 
			{
				errors.append("Error in reading Configuration. - agent.logFile is incorect.");
				return false;
			}

			if ((tmp = properties.getProperty("filter.pmi.sso")) != null) 
			{
				SSOConf.pmiSso = tmp;
			}

			if ((tmp = properties.getProperty("filter.pmi.sso2")) != null) 
			{
				SSOConf.pmiSso2 = tmp;
			}
			// Must run before the server loop below: each SSOServerInfo built there copies
			// SSOConf.pmiSsoLive into its liveCheckURL, and pmiSso is settled for this read only
			// after filter.pmi.sso is applied.
			setPmiSsoLiveCheck();

			if ((tmp = properties.getProperty("server.count")) == null) 
			{
				errors.append("Error in reading Configuration. - server.count is incorect.");
				return false;
			}

			// Servers are numbered from 1: a count of 2 reads server1.host and server2.host; 0
			// gives an empty list, and a negative count makes the ArrayList constructor throw
			// IllegalArgumentException, caught below.
			int serverCount = Integer.parseInt(tmp);
			serverList = new ArrayList(serverCount);

			for (int i = 0; i < serverCount; ++i) 
			{
				if ((tmp = properties.getProperty(new StringBuffer().append("server").append(i+1).append(".host").toString())) == null) 
				{
					errors.append(new StringBuffer().append("Error in reading Configuration. - server").append(i+1).append(".host is incorect.").toString());
					return false;
				}
				// The value is parsed as host:ssoPort:keyPort:auditPort:livePort with an optional
				// hostname; too few fields or a non-numeric port throws and ends the read in the
				// catch block.
				SSOServerInfo serverInfo = new SSOServerInfo(tmp);
				serverList.add(serverInfo);
			}

			if ((certCertFile = properties.getProperty("server.certificate")) == null) 
			{
				errors.append("Error in reading Configuration. - server.certificate is incorect.");
				return false;
			}

			if ((certPrivFile = properties.getProperty("server.privatekey")) == null) 
			{
				errors.append("Error in reading Configuration. - server.privatekey is incorect.");
				return false;
			}

			if ((certPasswd = properties.getProperty("server.password")) == null) 
			{
				errors.append("Error in reading Configuration. - server.password is incorect.");
				return false;
			}

			if ((tmp = properties.getProperty("sso.korea.only")) == null) 
			{
				errors.append("Error in reading Configuration. - sso.korea.only is incorect.");
				return false;
			}

			// Compared case-sensitively, unlike the on/true switches below, so TRUE or an empty
			// value is rejected with an error.
			if(tmp.equals("true"))
			{
				koreadonly = true;
			}
			else if(tmp.equals("false"))
			{
				koreadonly = false;
			}else
			{
				errors.append("Error in reading Configuration. - sso.korea.only is incorect true or false.");
				return false;
			}

			if ((tmp = properties.getProperty("service.livecheck")) == null) 
			{
				errors.append("Error in reading Configuration. - service.livecheck is incorect.");
				return false;
			}

			// on or true in any case enables the service and any other present value disables it;
			// service.keyupdate and service.eam follow the same rule.
			if (tmp.equalsIgnoreCase("on")||tmp.equalsIgnoreCase("true")) 
			{
				enableLiveCheck = true;
			}
			else 
			{
				enableLiveCheck = false;
			}

			if ((tmp = properties.getProperty("service.keyupdate")) == null) 
			{
				errors.append("Error in reading Configuration. - service.keyupdate is incorect.");
				return false;
			}

			if (tmp.equalsIgnoreCase("on")||tmp.equalsIgnoreCase("true")) 
			{
				enableKeyUpdate = true;
			}
			else 
			{
				enableKeyUpdate = false;
			}


			if ((tmp = properties.getProperty("service.eam")) == null) 
			{
				errors.append("Error in reading Configuration. - service.eam is incorect.");
				return false;
			}

			if (tmp.equalsIgnoreCase("on")||tmp.equalsIgnoreCase("true")) 
			{
				enableEAM = true;
			}
			else 
			{
				enableEAM = false;
			}

			// The five livecheck settings are required only when live check is on; otherwise
			// detectInterval, EMERGENCY_INTERVAL, connTimeout, readTimeout and retryCount keep
			// their defaults of 60, 15, 3, 0 and 1.
			if (enableLiveCheck) 
			{
				if ((tmp = properties.getProperty("livecheck.detectInterval")) == null) 
				{
					errors.append("Error in reading Configuration. -livecheck.detectInterval is incorect.");
					return false;
				}
				detectInterval = Integer.parseInt(tmp);

				if ((tmp = properties.getProperty("livecheck.emergencyInterval")) == null) 
				{
					errors.append("Error in reading Configuration. -livecheck.emergencyInterval is incorect.");
					return false;
				}
				EMERGENCY_INTERVAL = Integer.parseInt(tmp);

				if ((tmp = properties.getProperty("livecheck.connTimeout")) == null) 
				{
					errors.append("Error in reading Configuration. -livecheck.connTimeout is incorect.");
					return false;
				}
				connTimeout = Integer.parseInt(tmp);

				if ((tmp = properties.getProperty("livecheck.readTimeout")) == null) 
				{
					errors.append("Error in reading Configuration. -livecheck.readTimeout is incorect.");
					return false;
				}
				readTimeout = Integer.parseInt(tmp);

				if ((tmp = properties.getProperty("livecheck.retryCount")) == null) 
				{
					errors.append("Error in reading Configuration. -livecheck.retryCount is incorect.");
					return false;
				}
				retryCount = Integer.parseInt(tmp);
				// Only the exact string true switches to HTTP; any other value, or no key, leaves
				// the flag as it was.
				if (( (tmp = properties.getProperty("livecheck.useHttp"))!=null) && (tmp.equals("true")) ) 
				{
					//Java Agent인경우에는 default가 https로 check 하지만 True로 설정하면 Http로 check한다
					useHttpLiveCheck = true;
				}
			}

			if (enableKeyUpdate) 
			{
				if ((tmp = properties.getProperty("keyupdate.interval")) == null) 
				{
					errors.append("Error in reading Configuration. -keyupdate.interval is incorect.");
					return false;
				}
				// Required only with key update enabled; parsed as an int and widened into the
				// long field, which otherwise keeps 30.
				keyUpdateInterval = Integer.parseInt(tmp);
			}

			if ((ssoProtocol = properties.getProperty("sso.protocol")) == null) 
			{
				errors.append("Error in reading Configuration. - sso.protocol is incorect.");
				return false;
			}

			// sso.conf.type is read only for sso10 or saml20 in any case, and sso.conf.file only
			// when that type is local; other protocols leave both fields untouched.
			if (ssoProtocol.equalsIgnoreCase("sso10") || ssoProtocol.equalsIgnoreCase("saml20")) 
			{
				if ((ssoConfType = properties.getProperty("sso.conf.type")) == null) 
				{
					errors.append("Error in reading Configuration. - sso.conf.type is incorect.");
					return false;
				}
				if (ssoConfType.equalsIgnoreCase("local")) 
				{
					if ((ssoConfFile = properties.getProperty("sso.conf.file")) == null) 
					{
						errors.append("Error in reading Configuration. - sso.conf.file is incorect.");
						return false;
					}
				}
			}

			if (enableEAM) 
			{
				if ((eamProtocol = properties.getProperty("eam.protocol")) == null) 
				{
					errors.append("Error in reading Configuration. - eam.protocol is incorect.");
					return false;
				}
				if ((eamConfType = properties.getProperty("eam.conf.type")) == null) 
				{
					errors.append("Error in reading Configuration. - eam.conf.type is incorect.");
					return false;
				}
				// eam.conf.file is required when the type is local or file in any case; other
				// types need no file.
				if ((eamConfType.equalsIgnoreCase("local")) || (eamConfType.equalsIgnoreCase("file"))) 
				{
					if ((eamConfFile = properties.getProperty("eam.conf.file")) == null) 
					{
						errors.append("Error in reading Configuration. - eam.conf.file is incorect.");
						return false;
					}
				}
			}

			if ((SSOConf.m_sessionType = properties.getProperty("session.type")) == null) 
			{
				errors.append("Error in reading Configuration. - session.type is incorect.");
				return false;
			}

			if ((tmp = properties.getProperty("session.updateinterval")) == null) 
			{
				errors.append("Error in reading Configuration. - session.updateinterval is incorect.");
				return false;
			}

			// Parsed as an int and widened into the long field.
			SSOConf.sessionUpdateInterval = Integer.parseInt(tmp);

			//====================================================================================================================
			//cache type is memory, is cache (default is memory)는 필수가 아니므로 설정되는 부분의 조건을 만족한는 parameter만 읽는다
			if((tmp = properties.getProperty("session.cache.type")) != null) 
			{
				// Optional; any present value is copied as given over the memory default.
				SSOConf.session_cacheType = tmp;
			}
			//====================================================================================================================

			//weblogic 사용여부 (필수 아님)
			if((tmp = properties.getProperty("was.useWeblogic")) != null) 
			{
				// This and the two switches below only move a flag off its default; a later read
				// without the key does not restore it.
				if(tmp.equalsIgnoreCase("true")) 
				{
					SSOConf.m_useWeblogic = true;
				}
			}

			//====================================================================================================================
			//client ip와 session에 저장한 clientIP와 일치하는지 비교할 것인가
			//default는 true
			if((tmp = properties.getProperty("server.checkIP")) != null) 
			{
				if(tmp.equalsIgnoreCase("false")) 
				{
					SSOConf.m_bCheckIP = false;
				}
			}

			//패스워드 만료 체크 사용여부
			if((tmp = properties.getProperty("sso.use.PasswdExpire")) != null) 
			{
				if(tmp.equalsIgnoreCase("false")) 
				{
					SSOConf.m_bUsePasswdExpire = false;
				}
			}
			//====================================================================================================================

			//====================================================================================================================
			//km path를 경로로 직접 지정
			if((tmp = properties.getProperty("sso.km.path")) != null) 
			{
				// kmagent.use is consulted only when sso.km.path is present, so without a path the
				// file KM flag is never set.
				SSOConf.m_kmPath = tmp;

				//kmagent.use가 on, true로 설정된 경우에만 m_bUseFileKM변수에 저장
				tmp = null;
				tmp = properties.getProperty("kmagent.use");
				if(tmp!=null) 
				{
					if(tmp.equalsIgnoreCase("on")||tmp.equalsIgnoreCase("true")) 
					{
						SSOConf.m_bUseFileKM = true;
					}
				}
			}
			//====================================================================================================================

			//====================================================================================================================
			//session key 사용여부
			if((tmp = properties.getProperty("use.session.key")) != null) 
			{
				// on or true in any case enables session keys; other values leave the flag
				// unchanged.
				if(tmp.equalsIgnoreCase("on")||tmp.equalsIgnoreCase("true")) 
				{
					SSOConf.m_bUseSessionKey = true;
				}
			}

			//====================================================================================================================
			//sso log 저장설정 : log4j 사용여부
			if((tmp = properties.getProperty("")) != null) 
			{
				// false in any case turns log4j off in SSOLogger; any other present value turns it
				// on.
				if(tmp.equalsIgnoreCase("false")) 
				{
					SSOLogger.setUseLog4j(false);
				}
				else 
				{
					SSOLogger.setUseLog4j(true);
				}
			}

			//SSO-Filter에서 특정 clientIP인 경우에만 filter에서 처리하고 log를 남긴다
			if((tmp = properties.getProperty("sso.use.ExtLogFlag")) != null) 
			{
				if(tmp.equalsIgnoreCase("true")) 
				{
					SSOConf.m_bExtLogFlag = true;
					// SSOLogger is told only when the flag becomes true; other values make no
					// call.
					SSOLogger.setExtLog(SSOConf.m_bExtLogFlag);
				}
			}

			//no return url
			if((tmp = properties.getProperty("sso.use.NoReturnUrl")) != null) 
			{
				// Only true in any case sets the flag; it is never cleared here.
				if(tmp.equalsIgnoreCase("true")) 
				{
					SSOConf.m_bNoReturnUrl = true;
				}
			}

			String temp = null;
			// Because a default list is passed, getProperty never returns null here, so authnLevel
			// is rebuilt on every read that gets this far.
			if((temp = properties.getProperty("authen.level", "form-based,bio-based,cert-based,otp-based"))!= null) 
			{
				authenLevelSplit(temp);
			}

			// A missing or blank value stores null, so readers test for null rather than for an
			// empty string.
			if((wasCharacterEncoding = properties.getProperty("was.character.encoding")) == null || wasCharacterEncoding.trim().length() == 0) 
			{
				wasCharacterEncoding = null;
			}
			
			if((wasContentsType = properties.getProperty("was.contents.type")) == null || wasContentsType.trim().length() == 0) 
			{
				wasContentsType = null;
			}

			if((ssoReturnDomain = properties.getProperty("sso.return.domain")) == null || ssoReturnDomain.trim().length() == 0)
			{
				ssoReturnDomain = "";
			}
			
			return true;
		}
		catch (Exception e) 
		{
			// Any exception from the try, such as a parse error or an unreadable file, is appended
			// as text; fields set before it keep their new values.
			errors.append(e);
			return false;
		}
		finally 
		{
			try 
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException ioEx) 
			{
			}
		}
    }

    /**
     * Builds pmiSsoLive from the directory part of pmiSso. For /sso/app/pmi-sso.htm the tokens are
     * an empty one, sso, app and pmi-sso.htm, and the loop appends tokens 1 to length-2, giving
     * /sso/app/pmi-sso-svr-check.html. With the default /pmi-sso.htm there is no middle token and
     * the result is /pmi-sso-svr-check.html.
     */
    private void setPmiSsoLiveCheck() 
    {
		StringBuffer sb = new StringBuffer();
		String[] pathTokens = KAStringTokenizer.getTokens(pmiSso, "/");

		sb.append("/");
		// With a single token, as for a value without any slash, no directory is kept and only /
		// plus the check page remains.
		if ((pathTokens != null) && (pathTokens.length > 1)) 
		{
			// Skips token 0, which is empty when pmiSso starts with a slash, and stops before the
			// last token, the page file name.
			for (int i = 1; i < pathTokens.length - 1; ++i) 
			{
				sb.append(new StringBuffer().append(pathTokens[i]).append("/").toString());
			}
		}
		sb.append("pmi-sso-svr-check.html");
		pmiSsoLive = sb.toString();
    }

    /**
     * authen.level 값을 authnLevel 배열로 변환
     */
    private void authenLevelSplit(String authenLevel) 
    {
		try 
		{
			// For the default list of four names the split yields four tokens; the tokenizer adds
			// no empty token for the appended trailing comma.
			String[] authenToken = KAStringTokenizer.getTokens(new StringBuffer().append(authenLevel).append(",").toString(), ",");
			// Slot 0 is reserved for anonymous, so the array is one longer than the token list;
			// the default gives anonymous, form-based, bio-based, cert-based, otp-based.
			authnLevel = new String[authenToken.length + 1];
			authnLevel[0] = "anonymous";
			// Names match ignoring case and are stored in lower case; an unknown or empty token
			// leaves its slot null, so later levels keep their positions.
			for (int i = 0; i < authenToken.length; ++i) 
			{
				if (authenToken[i].equalsIgnoreCase("form-based")) 
				{
					authnLevel[(i + 1)] = "form-based";
				}
				else if (authenToken[i].equalsIgnoreCase("cert-based")) 
				{
					authnLevel[(i + 1)] = "cert-based";
				}
				else if (authenToken[i].equalsIgnoreCase("otp-based")) 
				{
					authnLevel[(i + 1)] = "otp-based";
				}
				else if (authenToken[i].equalsIgnoreCase("bio-based")) 
				{
					authnLevel[(i + 1)] = "bio-based";
				}
			}
		}
		catch (Exception ex) 
		{
			System.out.println(new StringBuffer().append("Exce :: ").append(ex).toString());
			// On any exception the array falls back to five fixed levels, ordered differently from
			// the default property list.
			authnLevel = new String[5];
			authnLevel[0] = "anonymous";
			authnLevel[1] = "form-based";
			authnLevel[2] = "cert-based";
			authnLevel[3] = "otp-based";
			authnLevel[4] = "bio-based";
		}
    }
	
	/**
	 * Returns null until readGeneralConfig has read server.password.
	 */
	public static String getCertPassword()
	{
		return certPasswd;
	}

    /**
     * Reads the static fields, so it expects a prior readGeneralConfig: serverList and ssoProtocol
     * must be non-null.
     */
    public String toString() 
    {
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer().append("agent.gid : ").append(gid).append("\n").toString());

		// Labels use the list index, which starts at 0.
		for (int i = 0; i < serverList.size(); ++i) 
		{
			sb.append(new StringBuffer().append("server").append(i).append(".host : ").append(serverList.get(i)).append("\n").toString());
		}

		sb.append(new StringBuffer().append("server.certificate : [").append(certCertFile).append("]\n").toString());
		sb.append(new StringBuffer().append("service.livecheck : [").append(enableLiveCheck).append("]\n").toString());
		sb.append(new StringBuffer().append("service.keyupdate : [").append(enableKeyUpdate).append("]\n").toString());
		sb.append(new StringBuffer().append("sso.protocol : [").append(ssoProtocol).append("]\n").toString());
		// The conf file line is printed only for sso10 or sso20 with conf type local, compared
		// case-sensitively.
		if ((ssoProtocol.equals("sso10")|| ssoProtocol.equals("sso20")) && ssoConfType.equals("local")) 
		{
			sb.append(new StringBuffer().append("sso.conf.file : [").append(ssoConfFile).append("]\n").toString());
		}

		// EAM lines appear only when EAM is enabled; eamConfFile prints null when its type needed
		// no file.
		if (enableEAM) 
		{
			sb.append(new StringBuffer().append("eam.protocol : ").append(eamProtocol).append("\n").toString());
			sb.append(new StringBuffer().append("eam.conf.type : ").append(eamConfType).append("\n").toString());
			sb.append(new StringBuffer().append("eam.conf.file : ").append(eamConfFile).append("\n").toString());
		}

		sb.append(new StringBuffer().append("sso.license.path : [").append(m_licensePath).append("]\n").toString());

		sb.append(new StringBuffer().append("livecheck.useHttp : [").append(useHttpLiveCheck).append("]\n").toString());
		sb.append(new StringBuffer().append("was.character.encoding : [").append(wasCharacterEncoding).append("]\n").toString());
		sb.append(new StringBuffer().append("was.contents.type : [").append(wasContentsType).append("]\n").toString());
		sb.append(new StringBuffer().append("sso.return.domain : [").append(ssoReturnDomain).append("]\n").toString());
		sb.append(new StringBuffer().append("sso.filter.useByPass : [").append(SSOConf.useByPass).append("]\n").toString());
		sb.append(new StringBuffer().append("sso.acl.watchdog.interval : [").append(SSOConf.aclWatchDogInterval).append("]\n").toString());
		return sb.toString();
    }
}
