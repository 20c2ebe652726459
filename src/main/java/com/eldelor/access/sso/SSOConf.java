/*
 * Loads the SSO agent's settings from a properties file into public fields that other code reads
 * directly, and hands out one shared instance. getInstance builds an object for the kaaccess.home
 * directory, runs readGeneralConfig on conf/sso.conf and keeps the object only when that call
 * returns true; otherwise it returns null and the next call tries again. readGeneralConfig reads
 * keys in a fixed order, sets up log4j from the log file first, logs each value and stops at the
 * first missing required key with a message in the caller's buffer. After all keys are read it
 * starts the crypto provider, keeping the default Locale across that call, and destory clears the
 * shared instance so the next getInstance reads the file again.
 */
package com.eldelor.access.sso;

import com.eldelor.access.util.CheckUtil;
import com.eldelor.access.util.KACipherUtil;
import com.eldelor.access.util.SSOServerInfo;
import com.eldelor.access.util.KAStringTokenizer;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import eldelor.jce.util.JCEUtil;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Each field starts at the default shown and is overwritten by readGeneralConfig only as far as
 * that method gets; when a key is absent some fields keep their default and others are set to null
 * or a fixed value, as noted at each read.
 */
public class SSOConf {

    public static final String lhead = "[SSOConf] ";
    public static final String m_sVersion = "b20130917 KAAgent, bug fixed server livecheck ";
    public static final String version = "3.6.0_6";

    /**
     * Created only by the one-argument constructor; showVersion and readGeneralConfig write to it,
     * so they need an object built that way.
     */
    public Logger log = null;

    // Server
    public ArrayList serverList = null;

    /* Web Server 정보 */
    public ArrayList webServerList = null;

    // Filtering Ext
    public boolean filter_Set = false;
    public String aclFile = null;
    /**
     * Taken from sso.watchdog.interval; when that key is absent the value is reset to 30 and a
     * note is added to the error buffer, but loading goes on.
     */
    public int WatchDogInterval = 30;

    public String tokenName = "KASESSIONID";
    /**
     * Overwritten by cookie.domain on every load and set to null when that key is absent, so this
     * default only holds before readGeneralConfig runs.
     */
    public String domain_dns = "acme.example";
    public String [] filteringExts = null;
    /**
     * Same as domain_dns: replaced by domain.cookie.name, or by null when that key is absent.
     */
    public String domain_cookie_name = "sso_acme_example";
    /**
     * These three arrays are replaced in the constructor by setCookieKey, so the 16-byte
     * allocations are never what other code reads.
     */
    public byte [] enc_cookie_key = new byte[16];
    public byte [] enc_mac_key = new byte[16];
    public byte [] enc_iv = new byte[16];

    /**
     * Required: a missing sso.session.timeout makes the whole load fail.
     */
    public int sessionTimeout = 0;
    /**
     * Minutes, as logged; kept at 1440 when sso.session.MaxTime is absent.
     */
    public int sessionMaxTime = 1440;

    public String gid = null;

    public String ssoProtocol = null;
    public String ssoConfFile = null;
    public String eamProtocol = null;
    public String eamConfFile = null;

    /* authnLevel 필드 */
    public String[] authnLevel = null;
    /* default anonymous, form-based, cert-based, otp-based,bio-based */

    /* Availability Management */
    public boolean enableLiveCheck = false;

    /* EAM Management */
    public boolean enableEAM = false;

    public String certCertFile = null;
    public String certPrivKeyFile = null;
    public String certPrivKeyPasswd = null;

    public String logFile = null;

    /* Live Check를 위한 property 필드 */
    public int detectInterval = 60;
    /**
     * This and the timeouts and retry count below are read only when live check is enabled;
     * otherwise these defaults stay. Intervals and timeouts are logged as seconds.
     */
    public int EMERGENCY_INTERVAL = 15;
    public int connTimeout = 3;
    public int readTimeout = 0;
    public int retryCount = 1;
    public boolean GET_SERVER_TIME = false;

    public boolean liveCheckAnotherPort = false;
    /**
     * Stays -1 unless live check is on and using.livecheck.anotherPort is present; it is also -1
     * when that key is present but server.livecheck.port is not.
     */
    public int serverLiveCheckPort = -1;


    public String m_localIP = null;
    public String m_sessionType = "was";
    public long sessionUpdateInterval = 5;
    public boolean m_useWeblogic = false;
    public boolean m_bCheckIP = true;
    public boolean m_bUsePasswdExpire = false;

    public boolean m_bUseFileKM = false;
    public String m_kmPath = null;

    /**
     * Milliseconds: 6*3600*1000 = 21,600,000, which is six hours.
     */
    public long sessionKeyExpireTime = 6*3600*1000;
    public boolean m_bHideMsg = true;
    public boolean m_bNoReturnUrl = false;
    public String session_cacheType = "memory";


    public String keyInfo = "KEYINFO";
    public String pmiSso = "/pmi-sso.htm";
    public String pmiSso2 = "/pmi-sso2.htm";
    /**
     * Built from pmiSso by setPmiSsoLiveCheck during loading.
     */
    public String pmiSsoLive = "";

    /**
     * An empty or blank value makes readGeneralConfig start the provider with the no-argument
     * initProvider call.
     */
    public String m_licensePath = "";
    public String agentIP = null;

    public boolean key_fix = false;
    public String initValue = "";
    public String sendMethod = "GET";

    // 추가 속성 값 설정
    public String wasCharacterEncoding = null;
    public boolean charEncToken = false;                          // tokenCharacter Encode

    // Token IP check 옵션
    public boolean ip_check = true;
    public boolean ip_check_using_reqHeader = false;                  // Request Header에서 clinetip 가져옴
    /**
     * Read only when ip_check_using_reqHeader is true; otherwise it stays empty.
     */
    public String ipCheckReqHeader = "";

    public boolean tokenTime_check = true;

    /** 
     * Creates the configuration for the given SSO home directory.
     *
     * @param   homeDir      String : SSO home directory
     */
    private SSOConf(String homeDir) {
        // The constructor is private, so getInstance is the only way to get a loaded object.
        log = Logger.getLogger( SSOConf.class );
        ssoHomeDir = homeDir;
        setCookieKey();
    }

    /**
     * Declared after the constructor but its initializer runs before the constructor body, so the
     * assignment of homeDir there is not undone.
     */
    public String ssoHomeDir = null;

    public String getSsoHomeDir() {
        return ssoHomeDir;
    }

    /**
     * Leaves log null; showVersion or readGeneralConfig on such an object would fail on the first
     * log call.
     */
    private SSOConf() {

    }

    /**
     * Called from readGeneralConfig only after log4j has been set up from agent.logFile, so the
     * banner goes to that log.
     */
    public void showVersion() {
        log.info("");
        log.info(lhead + "  e-Security Leader Acme");
        log.info(lhead);
        log.info(lhead + " Acme SSO Agent Configure");
        log.info(lhead + "  - Version: " + version);
        log.info(lhead + "  - LastUpdate: " + m_sVersion);
        log.info("");
    }

    /**
     * Replaces the three key arrays with whatever KACipherUtil returns for its arguments; the
     * arrays from the field declarations are dropped here.
     */
    private void setCookieKey() {

        enc_cookie_key = KACipherUtil.doDecodeBase64("");
        enc_mac_key    = KACipherUtil.doDecodeBase64("");
        enc_iv         = KACipherUtil.doDecodeBase64("");
    }


    /**
     * Set to true just before the provider is started, so it is already true if that step then
     * throws and the load returns false.
     */
    public boolean initialize = false;

    /**
     * Null until a load succeeds and again after destory.
     */
    private static SSOConf instance = null;
    private static Object _LOCK = null;

    /** 
     * <br> Singleton Pattern
     * <p>
     * Reads conf/sso.conf below the kaaccess.home directory on first use.
     *
     * @return  SSOConf, or null when the configuration could not be read
     */
    public static SSOConf getInstance() {
        if (instance == null) {
            _LOCK = new Object();
            
            // When kaaccess.home is unset this is null and the path below becomes
            // "nullconf/sso.conf"; opening it throws, readGeneralConfig returns false and this
            // method returns null.
            String ssoHomeDir = System.getProperty("kaaccess.home");

            synchronized (_LOCK) {
                SSOConf obj = new SSOConf(ssoHomeDir);

                StringBuffer errors = new StringBuffer();

                // The home path is joined to "conf/" with no separator, so kaaccess.home must end
                // with one: for example "/opt/ka/" gives "/opt/ka/conf/sso.conf".
                boolean isDone = obj.readGeneralConfig(errors, ssoHomeDir + "conf/" + "sso.conf");

                // Only a fully successful read is published; a failed load leaves instance null,
                // so each later call builds a new object and reads the file again.
                if (isDone) {
                    instance = obj;
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the static reference; this object's fields are unchanged, and code still holding
     * it keeps using those values.
     */
    public void destory(){
        log.info(lhead + "SSO Configure instance destory...");
        instance = null;
    }

    /**
     * Returns true only when every required key is present, each number parses and the provider
     * starts; any exception, including NumberFormatException from a bad number, is caught,
     * appended to errors and turns into false. Fields set before the point of failure stay set on
     * this object, and errors can hold a note even on success (see sso.watchdog.interval).
     */
    public boolean readGeneralConfig(StringBuffer errors, String confPath) {

        FileInputStream fis = null;

        try {
            int count = 0;
            String tmp = null;

            Properties properties = new Properties();
            fis = new FileInputStream(confPath);
            properties.load(fis);

            // Log File 설정 
            tmp = properties.getProperty("agent.logFile");

            logFile = CheckUtil.applyProperty(tmp);

            // configureAndWatch also rereads the log4j file when it changes; if that method is not
            // available at run time, the NoSuchMethodError is caught and a one-time configure is
            // used instead. Any other failure is only logged and loading goes on.
            if (logFile != null) {
                try {
                    PropertyConfigurator.configureAndWatch(logFile);
                } catch (NoSuchMethodError e) {
                    log.warn(lhead + e.getMessage());
                    PropertyConfigurator.configure(logFile);
                } catch (Exception e) {
                    log.warn(lhead + e.getMessage(),e);
                }
            }

            // The log file is checked only after the setup attempt, and showVersion runs after
            // this check so the banner is written through the new setup.
            if (logFile == null) {
                errors.append( "Error in reading Configuration." + " - agent.logFile is incorect.");
                return false;
            }
            showVersion();
            log.info(lhead + "setup KAAgent log: " + logFile);

            // Filter.set 설정
            tmp = properties.getProperty("agent.filter.set", "false");
            // The default "false" passed to getProperty means tmp is never null here.
            if (tmp != null) {
                filter_Set = tmp.equalsIgnoreCase("true");
            }
            log.info(lhead + "setup KAAgent filter_Set: " + filter_Set);

            // ACL File Path 설정
            tmp = properties.getProperty("sso.acl.file");
            aclFile = CheckUtil.applyProperty(tmp);
            if (aclFile == null) {
                errors.append( "Error in reading Configuration." + " - sso.acl.file is incorect.");
                return false;
            }
            log.info(lhead + "setup KAAgent ACL File Path: " + aclFile);

            // watchDog Interval 설정
            tmp = properties.getProperty("sso.watchdog.interval");
            if (tmp == null) {
                errors.append( "Error in reading Configuration." + " - sso.watchdog.interval.");
                WatchDogInterval = 30;
            } else {
                WatchDogInterval = Integer.parseInt(tmp);
            }
            log.info(lhead + "setup KAAgent Configure WatchDog Interval: " + WatchDogInterval);


            // 필터의 대상 및 Ignored List  대상 설정
            tmp = properties.getProperty("agent.filtering.ext");

            if (tmp == null) {
                errors.append( "Error in reading Configuration." + " - agent.filtering.ext is incorect.");
                return false;
            }
            log.info(lhead + "setup KAAgent filtering extension list: " + tmp );
            // Split at each "^" by KAStringTokenizer.
            filteringExts = KAStringTokenizer.getTokens(tmp, "^");

            // 설정된 Cookie 도메인 설정
            domain_dns = properties.getProperty("cookie.domain");

            if (domain_dns != null) {
                log.info(lhead + "setup KAAgent Cookie DomainName: " + domain_dns);
            }

            // 설정된 Cookie Name 설정
            domain_cookie_name = properties.getProperty("domain.cookie.name");

            if (domain_cookie_name != null) {
                log.info(lhead + "setup KAAgent Cookie Name: " +domain_cookie_name);
            }

            // 세션 타임아웃 설정
            tmp = properties.getProperty("sso.session.timeout");
            if (tmp == null) {
                errors.append( "Error in reading Configuration." + " - sso.session.timeout is incorect.");
                return false;
            }
            // A non-numeric value throws NumberFormatException, which the outer catch turns into a
            // failed load.
            sessionTimeout = Integer.parseInt(tmp);
            log.info(lhead + "setup KAAgent SSO Session Timeout: " + sessionTimeout);

            // 세션 최대 타임아웃 설정
            tmp = properties.getProperty("sso.session.MaxTime");
            if (tmp != null) {
                sessionMaxTime = Integer.parseInt(tmp);
            }
            log.info(lhead + "setup KAAgent SSO Session Max Timeout: " + sessionMaxTime + " min" );

            // 토큰 키값 유효시간 설정 (분 단위 값을 ms로 변환)
            tmp = properties.getProperty("session.key.expire.time");
            if (tmp != null) {
               // The file gives minutes: for example 30 becomes 30*60*1000 = 1,800,000 ms.
               sessionKeyExpireTime = Long.parseLong(tmp)*60*1000;
            }
            log.info(lhead + "setup KAAgent SSO Session Key Expire Time: " + sessionKeyExpireTime + " ms" );

            // IP ADDRESS 설정
            m_localIP = properties.getProperty("agent.ip");
            if (m_localIP == null) {
                m_localIP = null;
            }
            log.info(lhead + "setup KAAgent Local IP: " + m_localIP);

            // License File Path 설정
            m_licensePath = properties.getProperty("license.path");
            // Normalised to "" so the equals and trim calls later in this method cannot see null.
            if (m_licensePath == null) {
                m_licensePath = "";
            }
            log.info(lhead + "setup KAAgent License Path: " + (m_licensePath.equals("") ? "default path" : m_licensePath )  );

            // Global ID 설정
            gid = properties.getProperty("agent.gid");

            if (gid == null) {
                errors.append( "Error in reading Configuration." + " - agent.gid is incorect.");
                return false;
            }

            log.info(lhead + "setup KAAgent Global ID: " + gid);

            // Server Count 설정
            tmp = properties.getProperty("server.count");
            if (tmp == null) {
                errors.append( "Error in reading Configuration." + " - server.count is incorect.");
                return false;
            }
            // Servers are numbered from 1: a count of 2 reads server1.host and server2.host. A
            // count of 0 gives an empty list, and a negative count makes the ArrayList constructor
            // throw, which fails the load.
            count = Integer.parseInt(tmp);
            serverList = new ArrayList(count);
			
			 for (int i = 0; i < count; i++) {

                tmp = properties.getProperty("server" + (i + 1) + ".host");

                // A missing host for any index fails the whole load, even if the servers before it
                // were read.
                if (tmp == null) {
                    errors.append( "Error in reading Configuration." + " - server" + (i + 1) + ".host is incorect.");
                    return false;
                }

                SSOServerInfo serverInfo = new SSOServerInfo(tmp);
                log.info(lhead + "setup KAAgent KAServer Host(" + (i + 1) + "): " + tmp);

                // 서버 IP 주소 설정
                tmp = properties.getProperty("server" + (i + 1) + ".serverIP");
                if(tmp != null) {
                    serverInfo.setLiveCheckIP(tmp.trim());
                    log.info(lhead + "  - setup KAServer IP(" + (i + 1) + "): " + tmp);
                }


                /* 인증서버 Relay Host 설정 */
                tmp = properties.getProperty("server" + (i + 1) + ".using.relay.host");
                log.info(lhead + "  - setup Use Relay Host(" + (i + 1) + "): " + tmp);
                // The relay address is read whenever using.relay.host is present, even when its
                // value is not "true".
                if(tmp != null) {
                    tmp = tmp.trim();
                    serverInfo.setRelayHost(tmp.equalsIgnoreCase("true"));

                    tmp = properties.getProperty("server" + (i + 1) + ".using.relay.host.address");
                    if(tmp != null) {
                        serverInfo.setRelayHostAddr(tmp);
                        log.info(lhead + "  - setup Relay Host Address(" + (i + 1) + "): " + tmp);
                    }
                }

                /* Live Check를 위한 Server Port 설정 */
                tmp = properties.getProperty("server" + (i + 1) + ".server.livecheck.port");
                if(tmp != null) {
                    serverInfo.setLiveCheckPort(Integer.parseInt(tmp.trim()));
                    log.info(lhead + "  - setup KAServer LiveCheck Port(" + (i + 1) + "): " + tmp);
                }

                /* Emergency 모드로 동작할 Server 설정 */
                tmp = properties.getProperty("server" + (i + 1) + ".emergency");
                if(tmp != null) serverInfo.setEmerServer(tmp.equalsIgnoreCase("true"));
                log.info(lhead + "  - setup type Emergency(" + (i + 1) + "): " + tmp);

                // The emergency URL is read only for servers whose emergency flag was set to true
                // just above.
                if (serverInfo.isEmerServer()) {
                    /* Emergency 모드로 동작할 Server 설정 */
                    tmp = properties.getProperty("server" + (i + 1) + ".emergency.url");
                    if(tmp != null) serverInfo.setEmerUrl(tmp.trim());
                    log.info(lhead + "  - setup type Emergency URL(" + (i + 1) + "): " + tmp);
                }

                // 설정값을 추가
                serverList.add(serverInfo);
            }

            // Created empty with room for one entry; nothing in this method adds to it.
            webServerList = new ArrayList(1);

            tmp = properties.getProperty("server.certificate");

            certCertFile = CheckUtil.applyProperty(tmp);

            if (certCertFile == null) {
                errors.append( "Error in reading Configuration." + " - server.certificate is incorect.");
                return false;
            }

            log.info(lhead + "setup KAAgent KAServer Certificate Path: " + certCertFile);

            tmp = properties.getProperty("server.certificate.password");
            certPrivKeyPasswd = tmp;
            // Only whether a password is set is logged, never its value.
            log.info(lhead + "setup KAAgent KAServer Certificate Password: " + (certPrivKeyPasswd != null ? "****" : null));

            tmp = properties.getProperty("server.certificate.priv.key");
            certPrivKeyFile = tmp;
            log.info(lhead + "setup KAAgent KAServer Certificate Private Key: " + certPrivKeyFile);

            //-----------------------------------------------------
            // URI 경로 설정
            // servlet path 설정
            //-----------------------------------------------------
            tmp = properties.getProperty("filter.pmi.sso");
            if (tmp != null) {
                pmiSso = tmp;
            }
            log.info(lhead + "setup KAAgent pmi-sso uri: " + pmiSso );

            tmp = properties.getProperty("filter.pmi.sso2");
            if (tmp != null) {
                pmiSso2 = tmp;
            }
            log.info(lhead + "setup KAAgent pmi-sso2 uri: " + pmiSso2 );


            /* Service Live Check 설정 */
            tmp = properties.getProperty("service.livecheck");

            if (tmp == null) {
                errors.append( "Error in reading Configuration." + " - service.livecheck is incorect.");
                return false;
            }

            // Both "on" and "true" enable live check, in any case; every other value disables it.
            if (tmp.equalsIgnoreCase("on") || tmp.equalsIgnoreCase("true")) {
                enableLiveCheck = true;
            } else {
                enableLiveCheck = false;
            }
            log.info(lhead + "setup KAAgent KAServer Live Check: " + enableLiveCheck);

            // Must run after pmiSso has its final value, because the live-check path is derived
            // from it; the "html" form is set on every load and replaced below only when live
            // check is on and an extension type is given.
            setPmiSsoLiveCheck();

            if (enableLiveCheck) {

                tmp = properties.getProperty("livecheck.request.ext.type");
                if (tmp != null && tmp.length()>0) {
                    setPmiSsoLiveCheck(tmp.trim());
                }

                // The socket port is read only when using.livecheck.anotherPort is present;
                // without server.livecheck.port it is -1.
                tmp = properties.getProperty("using.livecheck.anotherPort");
                if(tmp != null) {
                    liveCheckAnotherPort = tmp.equalsIgnoreCase("true");
                    log.info(lhead + "setup KAAgent KAServer Live Check use Socket: " + liveCheckAnotherPort);
                    tmp = properties.getProperty("server.livecheck.port");
                    serverLiveCheckPort = (tmp != null)? Integer.parseInt(tmp) : -1;
                    if( liveCheckAnotherPort )
                        log.info(lhead + "  - KAServer Live Check connect port: " + serverLiveCheckPort);
                }

                // Live Check Interval 설정
                tmp = properties.getProperty("livecheck.detectInterval");

                // These live-check keys are required only when live check is enabled; each missing
                // one fails the load.
                if (tmp == null) {
                    errors.append( "Error in reading Configuration." + " -livecheck.detectInterval is incorect.");
                    return false;
                }

                detectInterval = Integer.parseInt(tmp);
                log.info(lhead + "  - KAServer Live Check Interval: " + detectInterval + " sec");

                // Emergency Server의 Live Check Interval 설정
                tmp = properties.getProperty("livecheck.emergencyInterval");

                if (tmp == null) {
                    errors.append( "Error in reading Configuration." + " -livecheck.emergencyInterval is incorect.");
                    return false;
                }

                EMERGENCY_INTERVAL = Integer.parseInt(tmp);
                log.info(lhead + "  - KAServer Live Check Emergency Interval: " + EMERGENCY_INTERVAL + " sec");

                // Connection Timeout 설정
                tmp = properties.getProperty("livecheck.connTimeout");

                if (tmp == null) {
                    errors.append( "Error in reading Configuration." + " -livecheck.connTimeout is incorect.");
                    return false;
                }

                connTimeout = Integer.parseInt(tmp);
                log.info(lhead + "  - KAServer Live Check connect Timeout: " + connTimeout + " sec");

                // Socket Time Out 설정
                tmp = properties.getProperty("livecheck.readTimeout");

                if (tmp == null) {
                    errors.append( "Error in reading Configuration." + " -livecheck.readTimeout is incorect.");
                    return false;
                }

                readTimeout = Integer.parseInt(tmp);
                log.info(lhead + "  - KAServer Live Check read Timeout: " + readTimeout + " sec");

                // Retry Count 설정
                tmp = properties.getProperty("livecheck.retryCount");

                if (tmp == null) {
                    errors.append( "Error in reading Configuration." + " -livecheck.retryCount is incorect.");
                    return false;
                }

                retryCount = Integer.parseInt(tmp);
                log.info(lhead + "  - KAServer Live Check Retry Count: " + retryCount);

                tmp = properties.getProperty("livecheck.get.server.time");

                if(tmp != null)
                    GET_SERVER_TIME = tmp.equalsIgnoreCase("true");
                log.info(lhead + "setup KAAgent KAServer Live Check & get Server current time: " + GET_SERVER_TIME);
            }

            // SSO Protocol 설정
            ssoProtocol = properties.getProperty("sso.protocol");

            if (ssoProtocol == null) {
                errors.append( "Error in reading Configuration." + " - sso.protocol is incorect.");
                return false;
            }

            log.info(lhead + "setup KAAgent SSOProtocol Type: " + ssoProtocol);

            // sso.conf.file is required only for the sso10 and saml20 protocols, compared without
            // regard to case; for other protocols ssoConfFile stays null.
            if (ssoProtocol.equalsIgnoreCase("sso10") || ssoProtocol.equalsIgnoreCase("saml20")) {
                tmp = properties.getProperty("sso.conf.file");
                ssoConfFile = CheckUtil.applyProperty(tmp);

                if (ssoConfFile == null) {
                    errors.append( "Error in reading Configuration." + " - sso.conf.file is incorect.");
                    return false;
                }
                log.info(lhead + "setup KAAgent SSOProtocol Config Path: " + ssoConfFile);
            }


            // WebLogic 설정
            tmp = properties.getProperty("was.useWeblogic");
            if (tmp != null) {
                m_useWeblogic = tmp.equalsIgnoreCase("true");
            }

            log.info(lhead + "setup KAAgent load on WebLogic: " + m_useWeblogic);

            // Server IP를 체크할 것인가
            tmp = properties.getProperty("server.checkIP");
            if (tmp != null) {
                m_bCheckIP= tmp.equalsIgnoreCase("true");
            }
            log.info(lhead + "setup KAAgent check Server IP: " + m_bCheckIP);

            // 사용자 비밀번호를 체크할 것인가.
            tmp = properties.getProperty("sso.use.PasswdExpire");
            if (tmp != null) {
                m_bUsePasswdExpire= tmp.equalsIgnoreCase("true");
            }
            log.info(lhead + "setup KAAgent user Password Expire: " + m_bUsePasswdExpire);

            // KM File 을 사용하도록 설정
            tmp = properties.getProperty("sso.km.path");
            // kmagent.use is consulted only when sso.km.path is set; otherwise m_bUseFileKM keeps
            // its default.
            if (tmp != null) {
                m_kmPath = tmp;
                log.info(lhead + "setup KAAgent Key Manager File Path: " + m_kmPath);

                tmp = properties.getProperty("kmagent.use");
                if (tmp != null) {
                    m_bUseFileKM = tmp.equalsIgnoreCase("on") || tmp.equalsIgnoreCase("true");
                }
                log.info(lhead + "setup KAAgent use File Key Manager: " + m_bUseFileKM);
            }

            // Return URL 을 사용하지 않도록 설정
            tmp = properties.getProperty("sso.use.NoReturnUrl");
            if (tmp != null) {
                m_bNoReturnUrl = tmp.equalsIgnoreCase("true");
            }
            log.info(lhead + "setup KAAgent use no Return URL: " + m_bNoReturnUrl);

            // Fixed Key 사용하도록 설정
            tmp = properties.getProperty("sso.initkey.fix", "false");
            // The default "false" means tmp is never null, so a missing key turns key_fix off.
            if (tmp != null) {
                key_fix = tmp.equalsIgnoreCase("true");
            }
            log.info(lhead + "setup KAAgent use Fixed Key:" + key_fix);

            // initValue key 값
            tmp = properties.getProperty("sso.initVal");
            // A present but empty sso.initVal keeps the current initValue, while an absent key
            // resets it to "".
            if (tmp!=null) {
                if (!tmp.equalsIgnoreCase("")) {
                    initValue = tmp;
                }
            } else {
                initValue = "";
            }

            // sendMethod POST , GET 설정
            // 기본값은 GET 방식 사용
            tmp = properties.getProperty("sso.send.method", "GET");
            // A missing key yields the default "GET"; an empty value leaves sendMethod as it was.
            if (tmp != null && !tmp.equalsIgnoreCase("")) {
                sendMethod = tmp;
            }
            log.info(lhead + "setup KAAgent send Method Type: " + sendMethod);

            // wasCharacterEncoding 설정
            tmp = properties.getProperty("sso.wasCharacterEncoding");
            if (tmp != null && !tmp.equalsIgnoreCase("")) {
                wasCharacterEncoding = tmp;
            }
            log.info(lhead + "setup KAAgent Server Character Encoding: " + wasCharacterEncoding);


            // Token boolean Character Encode 적용
            tmp = properties.getProperty("using.sso.token.char.encode");
            if (tmp != null) {
                charEncToken = tmp.equalsIgnoreCase("true");
                log.info(lhead + "setup KAAgent Use Token Character Encoding: " + charEncToken);
            }

            // Token ClientIP Check 적용
            tmp = properties.getProperty("sso.clientip.check","");
            // The "" default means a missing key sets ip_check to false, not to the field default
            // of true: "" does not equal "true".
            if (tmp != null) {
                ip_check = tmp.equalsIgnoreCase("true");
            }


            // Client IP Header에서 가져오는 옵션
            tmp = properties.getProperty("sso.clientip.check.usingReqHeader","");
            if (tmp != null) {
                ip_check_using_reqHeader = tmp.equalsIgnoreCase("true");
            }
            log.info(lhead + "setup KAAgent use get ClinetIP from Header: " + ip_check_using_reqHeader);

            // Request Header Key 값
            if (ip_check_using_reqHeader) {
                ipCheckReqHeader = properties.getProperty("sso.clientip.check.ReqHeader.value", "");
                log.info(lhead + "setup KAAgent use get ClinetIP from Header Key: " + ipCheckReqHeader);
            }


            // ServerToken Timeout Check
            tmp = properties.getProperty("sso.tokenTime.check", "true");
            // With the default "true", a missing key keeps the token time check on.
            if (tmp != null) {
                tokenTime_check = tmp.equalsIgnoreCase("true");
                log.info(lhead + "setup KAAgent use ServerToken Timeout Check: " + tokenTime_check);
            }

            // ServerToken AuthenLevel list
            tmp = properties.getProperty("authen.level", "form-based,bio-based,cert-based,otp-based");
            // With the default list, the absent key yields the four non-anonymous levels after
            // "anonymous".
            if (tmp != null) {
                authenLevelSplit(tmp);
                log.info(lhead + "setup KAAgent ServerToken AthenLevel list: " + tmp);
            }


            log.info("");
            log.info(lhead+"initialize SSOConf... OK");
            log.info("");

            /*
             * 설정된 License Path 정보를 이용해 Provider 초기화
             */

            initialize = true;

            // Provider 초기화 전의 Locale 을 보관
            Locale locale = Locale.getDefault();

            // A blank license path, after trim, starts the provider with its no-argument form; any
            // other value is passed as the license location.
            if (m_licensePath.trim().equals("")) {
                JCEUtil.initProvider();
            } else {
                JCEUtil.initProvider(m_licensePath);
            }

            // 초기화후 일반적인 Encoding 설정으로 복귀
            Locale.setDefault(locale);

            return true;

        } catch (Exception e) {
            // Reached for I/O errors, bad numbers and provider failures alike; the exception text
            // is appended so the caller's buffer shows the cause.
            log.error(lhead + "initialize fail... ", e);
            errors.append(e);
            return false;

        } finally {
            // Closes the properties stream on every path, including the early returns above; a
            // failure while closing is ignored.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                ;
            }
        }
    }


    /**
     * The default extension is "html".
     */
    private void setPmiSsoLiveCheck() {
        setPmiSsoLiveCheck("html");
    }

    /**
     * Splits pmiSso at "/", drops the first and last tokens, joins the middle ones after a leading
     * "/", then appends "pmi-sso-svr-check." and the type. When the split yields fewer than three
     * tokens, or null, no middle part is added: with type "jsp" the result is
     * "/pmi-sso-svr-check.jsp".
     */
    private void setPmiSsoLiveCheck(String type) {
        StringBuffer sb = new StringBuffer();

        String[] pathTokens = KAStringTokenizer.getTokens(pmiSso, "/");

        sb.append("/");

        if (pathTokens != null && pathTokens.length > 1) {
            for (int i=1;i<pathTokens.length-1;i++) {
                sb.append(pathTokens[i]+"/");
            }
        }
        sb.append("pmi-sso-svr-check.");
        sb.append(type);

        pmiSsoLive = sb.toString();
    }


    /**
     * sso.conf 의 authen.level=N (N값은 anonymous, form-based, cert-based, otp-based,bio-based 중 하나 또는 공백이 아닌 문자) Name의 Value Split
     *
     * @param    authenLevel    String: sso.conf --> form-based, bio-based, cert-based, otp-based
     */
    private void authenLevelSplit(String authenLevel) {
  	 try{
           // The array gets one slot per token plus slot 0 for "anonymous"; if the tokenizer
           // yields two tokens for "form-based,otp-based" the result is anonymous, form-based,
           // otp-based. Matching ignores case and stores the lowercase name, and a token matching
           // none of the four names leaves its slot null.
           String[] authenToken = KAStringTokenizer.getTokens(authenLevel+",", ",");

           // anonymous 포함을 위한 설정
           authnLevel = new String[authenToken.length+1];
           authnLevel[0] = "anonymous";

           for(int i = 0; i < authenToken.length; i++) {
               if(authenToken[i].equalsIgnoreCase("form-based")) {
                   authnLevel[i+1] = "form-based";
               } else if(authenToken[i].equalsIgnoreCase("cert-based")) {
                   authnLevel[i+1] = "cert-based";
               } else if(authenToken[i].equalsIgnoreCase("otp-based")) {
                   authnLevel[i+1] = "otp-based";
               }else if(authenToken[i].equalsIgnoreCase("bio-based")) {
   		               authnLevel[i+1] = "bio-based";
   		    }
            }
        } catch(Exception ex) {
            log.error( "[SSOConf] " + ex.getMessage(), ex );
            authnLevel = new String[5];
            authnLevel[0] = "anonymous";
            authnLevel[1] = "form-based";
            authnLevel[2] = "cert-based";
            authnLevel[3] = "otp-based";
            authnLevel[4] = "bio-based";
        }
    }

    /**
     * 주요 설정값을 문자열로 반환
     *
     * @return  String
     */
    public String toString() {

            StringBuffer sb = new StringBuffer();

            sb.append("agent.gid : " + gid + "\n");

            for(int i = 0; i < serverList.size(); i++) {
                sb.append("server" + (i + 1) + ".host : " +
                        serverList.get(i)
                        + "\n");
            }
            sb.append("server.certificate : " + certCertFile + "\n");
            sb.append("service.livecheck : " + enableLiveCheck + "\n");
            sb.append("service.eam : " + enableEAM + "\n");
            sb.append("sso.protocol : " + ssoProtocol + "\n");
            sb.append("sso.license.path : " + m_licensePath + "\n");
            sb.append("sso.livecheck.url: " + pmiSsoLive + "\n");
            sb.append("sso.livecheck.another: " + liveCheckAnotherPort + "\n");

            if (ssoProtocol.equals("sso10") || ssoProtocol.equals("sso20")) {
                sb.append("sso.conf.file : " + ssoConfFile + "\n");
            }
            if (enableEAM) {
                sb.append("eam.protocol : " + eamProtocol + "\n");
                sb.append("eam.conf.file : " + eamConfFile + "\n");
            }

            return sb.toString();

    }
}
