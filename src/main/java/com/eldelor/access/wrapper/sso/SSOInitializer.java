/*
 * Prepares process-wide settings for the SSO agent and then brings up its singletons. The setters
 * write system properties (license, config-encryption mode, crypto module, home directory), so
 * they must run before anything reads those properties. setBinaryPath picks one home from a
 * semicolon-separated list, expands a leading variable reference and publishes it as
 * "kaaccess.home". initialize() then loads SSOConf and, only if that succeeds, creates the session
 * key, starts the live-check manager, sets the message bundle, loads SSOConfManager and, for the
 * "sso10" protocol, SSO10Conf.
 */
package com.eldelor.access.wrapper.sso;

import com.eldelor.access.resource.AccessMessageMgr;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.wrapper.km.SessionKey;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.conf.SSOConfManager;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SSOInitializer {

	private Logger log = Logger.getLogger(getClass());
	private String ssoHomeDir;
	private static final String lhead = "[SSOInitializer] ";
	public static final String tokenizerChar = ";";

	public SSOInitializer() {
	}

	/**
	 * An empty or null value leaves any existing license property untouched.
	 */
	public void setLicenseInfo(String licInfo) {
		if (!KAUtil.isEmptyStr(licInfo)) {
			System.setProperty(SSOConstant.ELDELOR_LICENSE, licInfo);
		}
	}

	/**
	 * A null mode defaults the encryption flag to "true"; any other value, including an empty
	 * string, is stored as given.
	 */
	public void setConfFileMode(String mode) {
		if (mode != null)
			System.setProperty(SSOConstant.ELDELOR_CONFIGURE_ENC, mode);
		else
			System.setProperty(SSOConstant.ELDELOR_CONFIGURE_ENC, "true");

	}

	public void setKcmv(String mode) {
		if (!KAUtil.isEmptyStr(mode))
			System.setProperty(SSOConstant.KCMV_MODULE, mode);
	}

	/**
	 * Choosing the home and publishing it as a system property lets later code find its files
	 * without the path being passed to it.
	 */
	public void setBinaryPath(String path) {

		System.out.println(path);

		ssoHomeDir = getHomeFromPath(path);
		System.out.println(">>>>> [SSOInitializer]  Loading Binary Config... Path : " + path);

		if(ssoHomeDir != null) {
			System.out.println(">>>>> [SSOInitializer]  Loading Binary Config... Path is not null");
			if(ssoHomeDir.startsWith("${") || ssoHomeDir.startsWith("!{")){
				// For example, "${SSO_HOME}/conf" gives the key "SSO_HOME". A system property is
				// tried first, then an environment variable, and the value is rejoined with
				// "/conf".
				String pkey = ssoHomeDir.substring(2, ssoHomeDir.indexOf("}"));
				String home = System.getProperty(pkey);
				if(KAUtil.isEmptyStr(home))
					home = System.getenv(pkey);
				ssoHomeDir = home + ssoHomeDir.substring(ssoHomeDir.indexOf("}") + 1);
				System.out.println(">>>>> [SSOInitializer]  Loading Binary Config... Path is " + ssoHomeDir);
			}

			// A trailing separator lets callers append file names directly, so "/opt/sso" becomes
			// "/opt/sso/".
			if(!ssoHomeDir.endsWith(File.separator)) {
				ssoHomeDir = ssoHomeDir + File.separator;
			}
			System.out.println(">>>>> [SSOInitializer]  Load Binary Config... -> " + ssoHomeDir);

			System.setProperty("kaaccess.home",ssoHomeDir);
		}

	}

	/**
	 * Splits on ";" and prefers the first entry that does not start with "${". For example,
	 * "${A};/opt/sso" returns "/opt/sso", "/x;/y" returns "/x", and "${A};${B}" falls back to
	 * "${A}". A single entry is returned unchanged.
	 */
	public static String getHomeFromPath(String path) {

		if(KAUtil.isEmptyStr(path)) {
			return null;
		}
		String firstHome = null;
		StringTokenizer st = new StringTokenizer(path, tokenizerChar);
		int homeListSize = st.countTokens();
		String[] homeList = new String[homeListSize];
		firstHome = st.nextToken();
		String cursor = null;
		int cnt = 0;

		if(homeListSize <= 1) {
			return firstHome;
		}

		//if the first entry is an absolute path, use it
		if(!firstHome.startsWith("${")) {
			return firstHome;
		}

		//collect the entries, noting whether any of them is an absolute path
		boolean isAbsolutePath = false;
		cursor = firstHome;
		homeList[cnt++] = cursor;
		while(st.hasMoreTokens()) {

			cursor = st.nextToken();
			if(!cursor.startsWith("${")) {
				isAbsolutePath = true;
			}
			homeList[cnt++] = cursor;
		}
		//prefer the first absolute path; otherwise return the first entry
		if(isAbsolutePath) {
			for(cnt= 0; cnt < homeListSize; cnt++) {

				cursor = homeList[cnt];
				if(!cursor.startsWith("${")) {
					return cursor;
				}
			}
		}

		return firstHome;
	}

	/**
	 * Failures after SSOConf loads are only logged and do not stop the remaining steps. A null
	 * SSOConf skips every step.
	 */
	public void initialize() {

		SSOConf ssoConfig = SSOConf.getInstance();
		if (ssoConfig != null) {

			SessionKey sessionKey = SessionKey.getInstance();
			sessionKey.createSessionKey();

			LiveCheckManager liveCheckManager = LiveCheckManager.getInstance();
			if (liveCheckManager == null) {
				log.error(lhead
						+ "fail to start livecheck manager...");
			}

			String resourceBaseName = "com.eldelor.access.wrapper.resource.messages";

			AccessMessageMgr.setResourceBasename(resourceBaseName);

			try {
				SSOConfManager.getInstance();
			} catch (SSOException e) {
				log.error(lhead
						+ "failed to initialize SSOConfManager, ", e);
			}

			// SSO10Conf is loaded only when the configured protocol is "sso10", compared without
			// regard to case.
			if ((ssoConfig.ssoProtocol.equalsIgnoreCase("sso10"))
					&& (SSO10Conf.getInstance() == null)) {
				log.error(lhead + "fail to read sso10.conf");
			}

		} else
			log.error(lhead + "ssoInitialize error");
	}
}
