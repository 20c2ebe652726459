/*
 * Loads the SSO settings from the properties file named by SSOConf.ssoConfFile into public static
 * fields, which other classes read directly. Those fields keep their defaults until readConf runs.
 * Required keys that are missing stop the load: readConf then appends a message to the caller's
 * buffer and returns false. Optional counted lists (sso10.forceRD.N, sso10.domainIgnore.N,
 * sso10.ext.login.N, sso10.ext.ssoproc.N) are split as key:value pairs into lookup tables. On
 * success it records the host's own address as agentIP.
 */
package com.eldelor.access.sso.sso10;

import com.eldelor.access.util.KAHashtable;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.SSOConf;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Properties;

public class SSO10Conf {
	public static String serviceType         = null;
	public static String loginUrl            = null;
	public static String logoutUrl           = null;
	public static String loginPostProcUrl    = null;
	public static String errorUrl            = null;
	public static String[] filteringExts     = null;
	public static int queryTimeout           = 5;
	public static boolean useSSL             = false;
	public static String agentIP             = null;
	public static String setPassKey          = null;
	public static boolean useExtID           = false;
	public static KAHashtable hashIgnoreDomain = null;
	public static Hashtable hashForceRDPort = null;
	public static boolean bMultiLogin = false;
	public static boolean bMultiSSOProc = false;
	public static boolean useForceRDPort     = false;
	public static KAHashtable hashMultiLogin = null;
	public static KAHashtable hashMultiSSOProc = null;
	
	public static boolean bIssueTypeForG4C = false;

	// 로그인 페이지로 retUrl 을 전달할지 여부
	public static boolean bUseReturlInLoginpage = true;

	/**
	 * Returns true only if every required key is present and no exception escapes. Fields assigned
	 * before an early return keep their new values, and nothing is reset first, so a second call
	 * builds on the state left by the first.
	 */
	public boolean readConf(StringBuffer errBuf) {
		try {

			String path = SSOConf.ssoConfFile;
			Properties prop = new Properties();

			FileInputStream fis = new FileInputStream(path);
			String tmp = null;
			prop.load(fis);

			// Required keys are checked in order: service type, filtering extensions, login,
			// logout, post-processing and error URLs, then the SSL flag. The first one missing
			// ends the load.
			if ( (serviceType   = prop.getProperty("sso10.service.type")) == null ) {
				errBuf.append("Error in reading Configuration. - sso10.service.type is incorect.");
				return false;
			}

			if ( (tmp   = prop.getProperty("sso10.filtering.ext")) == null ) {
				errBuf.append("Error in reading Configuration. - sso10.filtering.ext is incorect.");
				return false;
			} else {
				// The extension list is one property whose values are separated by "^".
				filteringExts = KAStringTokenizer.getTokens(tmp, "^");
			}

			if ( (loginUrl   = prop.getProperty("sso10.login.url")) == null ) {
				errBuf.append("Error in reading Configuration. - sso10.login.url is incorect.");
				return false;
			}

			if ( (logoutUrl   = prop.getProperty("sso10.logout.url")) == null ) {
				errBuf.append("Error in reading Configuration. - sso10.logout.url is incorect.");
				return false;
			}

			if ( (loginPostProcUrl   = prop.getProperty("sso10.login.post.proc.url")) == null ) {
				errBuf.append("Error in reading Configuration. - sso10.login.proc.url is incorect.");
				return false;
			}

			if ( (errorUrl   = prop.getProperty("sso10.error.url")) == null ) {
				errBuf.append("Error in reading Configuration. - sso10.login.proc.url is incorect.");
				return false;
			}

			// This key is optional, so setPassKey stays null when it is absent.
			if ( (tmp   = prop.getProperty("sso10.use.setPass")) != null ) {
				setPassKey = tmp;
			}

			if ( (tmp   = prop.getProperty("sso10.use.ssl")) == null ) {
				errBuf.append("Error in reading Configuration. - sso10.use.ssl is incorect.");
				return false;
			} else {
				// Only "true", in any letter case, turns SSL on. Any other value turns it off.
				if ( tmp.equalsIgnoreCase("true") )	useSSL = true;
				else useSSL = false;
			}

			if ( (tmp   = prop.getProperty("sso10.use.extid")) != null ) {
				// This key can only switch the flag on; readConf never sets it back to false.
				// SSOTokenInfo.parseToken reads this flag to decide whether a token has 8 or 9
				// fields.
				if ( tmp.equalsIgnoreCase("true") ) useExtID = true;
			}

			// sso10.forceRD.N 항목(key:value)을 포트 강제 지정 테이블에 등록한다.
			if ( (tmp = prop.getProperty("sso10.forceRD.count")) != null ) {
				// A non-numeric count throws NumberFormatException, which the outer catch turns
				// into a false result. A count of zero or less skips the loop and leaves the table
				// null.
				int count = Integer.parseInt(tmp);
				String[] avp = null;
				for(int i = 0; i < count; i++)
				{
					try
					{
						// A missing numbered entry makes tmp null, and string concatenation on the
						// next line turns it into "null:". Any exception for a single entry is
						// swallowed, so the loop goes on to the next index.
						tmp = prop.getProperty("sso10.forceRD." + (i+1));
						avp = KAStringTokenizer.getTokens(tmp + ":", ":");
						
						// The table is created on the first entry, and useForceRDPort is switched
						// on at that same point, before the put is tried.
						if( hashForceRDPort == null )
						{
							hashForceRDPort = new KAHashtable();
							useForceRDPort = true;
						}
						hashForceRDPort.put(avp[0], avp[1]);
					}
					catch(Exception e )
					{}
				}
				
					
			}
			
			// sso10.domainIgnore.N 항목(key:value)을 무시 도메인 테이블에 등록한다.
			if ( (tmp = prop.getProperty("sso10.domainIgnore.count")) != null ) {
				int count = Integer.parseInt(tmp);
				String[] avp = null;
				for(int i = 0; i < count; i++)
				{
					try
					{
						tmp = prop.getProperty("sso10.domainIgnore." + (i+1));
						avp = KAStringTokenizer.getTokens(tmp + ":", ":");
						
						if( hashIgnoreDomain == null )
						{
							hashIgnoreDomain = new KAHashtable();
						}
						hashIgnoreDomain.put(avp[0], avp[1]);
					}
					catch(Exception e )
					{}
				}
			}
			
			// 외부사용자 중복로그인을 허용할 어플리케이션 목록 (sso10.ext.login.N)
			if ( (tmp = prop.getProperty("sso10.ext.login.count")) != null ) {
				int count = Integer.parseInt(tmp);
				String[] avp = null;
				for(int i = 0; i < count; i++)
				{
					try
					{
						tmp = prop.getProperty("sso10.ext.login." + (i+1));
						avp = KAStringTokenizer.getTokens(tmp + ":", ":");
						
						if( hashMultiLogin == null )
						{
							// bMultiLogin turns true as soon as the first entry reaches this
							// point, together with the table's creation.
							bMultiLogin = true;
							hashMultiLogin = new KAHashtable();
						}
						hashMultiLogin.put(avp[0], avp[1]);
					}
					catch(Exception e )
					{}
				}
			}

			// 외부사용자 sso로그인 PROCESS 를 허용할 어플리케이션 목록 (sso10.ext.ssoproc.N)
			if ( (tmp = prop.getProperty("sso10.ext.ssoproc.count")) != null ) {
				int count = Integer.parseInt(tmp);
				String[] avp = null;
				for(int i = 0; i < count; i++)
				{
					try
					{
						tmp = prop.getProperty("sso10.ext.ssoproc." + (i+1));
						avp = KAStringTokenizer.getTokens(tmp + ":", ":");
						
						if( hashMultiSSOProc == null )
						{
							bMultiSSOProc = true;
							hashMultiSSOProc = new KAHashtable();
						}
						hashMultiSSOProc.put(avp[0], avp[1]);
					}
					catch(Exception e )
					{}
				}
			}

			if ( (tmp = prop.getProperty("sso10.issue.type")) != null ) {
				// An absent key leaves bIssueTypeForG4C at its previous value.
				if ( tmp.equalsIgnoreCase("g4c") ) bIssueTypeForG4C = true;
				else bIssueTypeForG4C = false;
			}
			
			
			// This reads the same sso10.forceRD entries a second time. Because the first pass
			// already created the table, a plain Hashtable is made here only if that pass created
			// none, and the same keys are put again.
			if ( (tmp = prop.getProperty("sso10.forceRD.count")) != null ) {
				int count = Integer.parseInt(tmp);
				String[] avp = null;
				for(int i = 0; i < count; i++)
				{
					try
					{
						tmp = prop.getProperty("sso10.forceRD." + (i+1));
						avp = KAStringTokenizer.getTokens(tmp + ":", ":");
						
						if( hashForceRDPort == null )
						{
							hashForceRDPort = new Hashtable();
							useForceRDPort = true;
						}
						hashForceRDPort.put(avp[0], avp[1]);
					}
					catch(Exception e )
					{}
				}
					
			}
			
			// The default "false" means tmp is never null here. The return URL stays enabled
			// unless the key holds another value; for example, "yes" sets bUseReturlInLoginpage to
			// false.
			if ( (tmp = prop.getProperty("sso10.use.NoReturlInLoginpage","false")) != null ) {
				if ( tmp.equalsIgnoreCase("false") ) bUseReturlInLoginpage = true;
				else bUseReturlInLoginpage = false;
			}

			// This runs only on the success path, after every key has been read.
			setAgentIP();

			return true;
		} catch (Exception e) {
			// Any exception, including a missing file or a bad count, is printed and yields false.
			// No message is added to errBuf in this case.
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * If the local host cannot be resolved, agentIP keeps its previous value, which is null on the
	 * first load.
	 */
	private static void setAgentIP() {
		try {
			agentIP = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
		}
	}

	/**
	 * Only the service type, URLs, SSL flag and agentIP are printed; the tables and the other
	 * flags are left out.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("sso10.service.type : " + serviceType + "\n");
		buf.append("sso10.login.url : " + loginUrl + "\n");
		buf.append("sso10.logout.url : " + logoutUrl + "\n");
		buf.append("sso10.login.post.proc.url : " + loginPostProcUrl + "\n");
		buf.append("sso10.error.url : " + errorUrl + "\n");
		buf.append("sso10.use.ssl : " + useSSL + "\n");
		buf.append("agentIP : " + agentIP + "\n");

		return buf.toString();
	}

}
