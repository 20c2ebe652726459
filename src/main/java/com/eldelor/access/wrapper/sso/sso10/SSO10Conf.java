package com.eldelor.access.wrapper.sso.sso10;

import com.eldelor.access.util.KAHashtable;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.StreamCloser;
import com.eldelor.access.wrapper.sso.SSOConf;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings of the SSO 1.0 protocol, read from the file that sso.conf names in sso.conf.file.
 */
public class SSO10Conf {
	/** Names of the time stamp, client IP, authentication method and user ID entries of a token
	 * (this agent's own names; the SSO server uses the same ones). */
	public static final String TSKey = "timestamp";
	public static final String CPKey = "clientip";
	public static final String AMKey = "authnmethod";
	public static final String UIDKey = "userid";

	/** Session attribute that keeps the challenge sent with the login request. */
	public final String CHALLENGENO = "sso10.challenge";

	private static Logger log = Logger.getLogger(SSO10Conf.class);
	private static SSO10Conf instance = null;

	/** 1: integrated service ("integrate": pmi-sso), otherwise pmi-sso2 */
	public int serviceType = 1;
	public boolean useSSL = false;
	public String agentIP = null;
	public String errorUrl = null;
	public KAHashtable hashIgnoreDomain = null;
	public boolean isRetURLEncrypted = false;
	public boolean isRetURLEncryptedIssueToken = false;
	public boolean isChallengeUsed = false;
	public int challengeLength = 16;
	public boolean usingAgentSid = false;
	public boolean usingLogoutUrl = false;
	public String commonLogoutUri = null;

	public synchronized static SSO10Conf getInstance() {
		if (instance == null) {
			SSO10Conf conf = new SSO10Conf();
			StringBuffer errors = new StringBuffer();
			if (conf.readConf(errors))
				instance = conf;
			else
				log.error("[SSO10Conf] " + errors);
		}
		return instance;
	}

	public boolean readConf(StringBuffer errors) {
		FileInputStream fis = null;
		try {
			Properties p = new Properties();
			fis = new FileInputStream(SSOConf.getInstance().ssoConfFile);
			p.load(fis);

			serviceType = "integrate".equals(p.getProperty("sso10.service.type")) ? 1 : 2;
			useSSL = "true".equalsIgnoreCase(p.getProperty("sso10.use.ssl"));
			errorUrl = p.getProperty("sso10.error.url");
			isRetURLEncrypted = "true".equalsIgnoreCase(p.getProperty("sso10.returl.encrypt"));
			isRetURLEncryptedIssueToken = "true".equalsIgnoreCase(p.getProperty("sso10.returl.encrypt.issue"));
			isChallengeUsed = "true".equalsIgnoreCase(p.getProperty("sso10.use.challenge"));
			challengeLength = Integer.parseInt(p.getProperty("sso10.challenge.length", "16"));
			usingAgentSid = "true".equalsIgnoreCase(p.getProperty("sso10.use.agent.sid"));
			usingLogoutUrl = "true".equalsIgnoreCase(p.getProperty("sso10.use.logout.url"));
			commonLogoutUri = p.getProperty("sso10.logout.url");

			// sso10.domainIgnore.N = host:port ("*" for any), N from 1 to sso10.domainIgnore.count
			hashIgnoreDomain = null;
			int count = Integer.parseInt(p.getProperty("sso10.domainIgnore.count", "0"));
			for (int i = 0; i < count; i++) {
				String[] avp = KAStringTokenizer.getTokens(p.getProperty("sso10.domainIgnore." + (i + 1)) + ":", ":");
				if (hashIgnoreDomain == null) hashIgnoreDomain = new KAHashtable();
				hashIgnoreDomain.put(avp[0], avp[1]);
			}

			agentIP = InetAddress.getLocalHost().getHostAddress();
			return true;
		} catch (Exception e) {
			errors.append("Error in reading Configuration. - " + e);
			return false;
		} finally {
			StreamCloser.closeInputStream(fis);
		}
	}
}
