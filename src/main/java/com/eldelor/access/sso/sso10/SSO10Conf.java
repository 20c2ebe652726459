/*
 * Loads the single sign-on settings from the properties file named by SSOConf.ssoConfFile into
 * public static fields, which the rest of the program reads directly. readConf checks the required
 * keys in a fixed order and stops at the first missing one, appending a message to the caller's
 * buffer and returning false. Optional keys fall back to defaults, and numbered key lists become
 * lookup tables. The method ends by recording the local host address. Because the fields are
 * static, all instances share one set of values, and each call overwrites only what it assigns.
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
    public static String  serviceType = null;
    public static String  loginUrl = null;
    public static String  logoutUrl = null;
    public static String  loginPostProcUrl = null;
    public static String  loginProcUrl = null;
    public static String  errorUrl = null;
    public static String  confirmUrl = null;
    public static String  agreeUrl = null;
    /**
     * Holds the value of sso10.filtering.ext split at '^'.
     */
    public static String[] filteringExts = null;
    /**
     * readConf never assigns this, so it keeps its starting value of 5.
     */
    public static int queryTimeout = 5;
    public static boolean useSSL = false;
    public static String agentIP = null;

    /**
     * Stays null unless sso10.use.setPass is present. An absent key on a later read leaves the
     * earlier value.
     */
    public static String setPassKey = null;
    public static boolean useExtID = false;

    public static KAHashtable hashIgnoreDomain = null;
    /**
     * Typed as the plain Hashtable so it can hold either the KAHashtable built by the first
     * forceRD pass or the Hashtable built by the second.
     */
    public static Hashtable   hashForceRDPort = null;
    public static boolean     bMultiLogin     = false;
    public static boolean     bMultiSSOProc   = false;
    public static boolean      useForceRDPort = false;
    
    public static KAHashtable hashMultiLogin = null, hashMultiSSOProc= null;

    public static boolean bIssueTypeForG4C = false;

    public static boolean bUseReturlInLoginpage	= true;		/* default: false - 로그인페이지 return url 파라미터 사용 */

    public static boolean bUseParamInLoginpage	= false;	/* default: false - login, logout 성공/실패 페이지 파라미터 사용 */

    public static boolean bUseSessionBypass	= false;
    
    public static boolean confirmUrlChk = false;			/* default: false */
    
    /**
	 * SSO적용시 로그인 요청정보 파라미터를 사용할 경우 true로 설정함
	 */
    public static boolean reqIssueUrl = false; 
    
    public SSO10Conf() {
    }

    /**
     * Returns true only when every required key is found and no exception escapes. Fields set
     * before a failure keep their new values. A missing required key appends a message to errors,
     * while an exception such as a missing file or a non-numeric count only prints a stack trace.
     */
    public boolean readConf(StringBuffer errors) {
    	try {
    		String confPath = SSOConf.ssoConfFile;

    		Properties properties = new Properties();
    		FileInputStream fis = new FileInputStream(confPath);
    		String tmp = null;

    		properties.load(fis);

    		if ((serviceType = properties.getProperty("sso10.service.type")) == null) {
    			errors.append("Error in reading Configuration. - sso10.service.type is incorect.");
    			return false;
    		}
    		if ((tmp = properties.getProperty("sso10.filtering.ext")) == null) {
    			errors.append("Error in reading Configuration. - sso10.filtering.ext is incorect.");
    			return false;
    		}
    		// Runs only after the null check above, so the tokenizer never receives null here.
    		filteringExts = KAStringTokenizer.getTokens(tmp, "^");

    		if ((loginUrl = properties.getProperty("sso10.login.url")) == null) {
    			errors.append("Error in reading Configuration. - sso10.login.url is incorect.");
    			return false;
    		}

    		if ((logoutUrl = properties.getProperty("sso10.logout.url")) == null) {
    			errors.append("Error in reading Configuration. - sso10.logout.url is incorect.");
    			return false;
    		}

    		if ((loginProcUrl = properties.getProperty("sso10.login.proc.url")) == null) {
    			errors.append("Error in reading Configuration. - sso10.login.proc.url is incorect.");
    			return false;
    		}

    		if ((loginPostProcUrl = properties.getProperty("sso10.login.post.proc.url")) == null) {
    			errors.append("Error in reading Configuration. - sso10.login.post.proc.url is incorect.");
    			return false;
    		}

    		if ((errorUrl = properties.getProperty("sso10.error.url")) == null) {
    			errors.append("Error in reading Configuration. - sso10.error.url is incorect.");
    			return false;
    		}
    		if ((confirmUrl = properties.getProperty("sso10.confirm.url")) == null) {
    			errors.append("Error in reading Configuration. - sso10.confirm.url is incorect.");
    			return false;
    		}

    		if ((agreeUrl = properties.getProperty("sso10.agree.url")) == null) {
    			errors.append("Error in reading Configuration. - sso10.agree.url is incorect.");
    			return false;
    		}

    		if ((tmp = properties.getProperty("sso10.use.setPass")) != null) {
    			setPassKey = tmp;
    		}

    		if ((tmp = properties.getProperty("sso10.use.ssl")) == null) {
    			errors.append("Error in reading Configuration. - sso10.use.ssl is incorect.");
    			return false;
    		}
    		// The key is required, but only "true" in any case turns SSL on; "yes" or "1" turn it
    		// off.
    		if (tmp.equalsIgnoreCase("true")) {
    			useSSL = true;
    		} else {
    			useSSL = false;
    		}


    		// This is only ever set to true: an absent key or another value leaves whatever a
    		// previous read set.
    		if ((tmp = properties.getProperty("sso10.use.extid")) != null) {
    			if (tmp.equalsIgnoreCase("true")) useExtID = true;
    		}

    		// Each read builds the tables below again, so entries removed from the file go.
    		useForceRDPort = bMultiLogin = bMultiSSOProc = false;
    		hashForceRDPort = null;
    		hashIgnoreDomain = hashMultiLogin = hashMultiSSOProc = null;

    		if ((tmp = properties.getProperty("sso10.forceRD.count")) != null) {
    			// A count that is not a number throws NumberFormatException, which reaches the
    			// outer catch and makes readConf return false.
    			int count = Integer.parseInt(tmp);
    			String[] avp = null;
    			for (int i = 0; i < count; i++) {
    				try {
    					tmp = properties.getProperty("sso10.forceRD." + (i+1));
    					// The trailing ':' is added before splitting so that "a:b" is read as
    					// "a:b:" and yields avp[0]="a", avp[1]="b". An entry that fails to split
    					// into two parts throws, and the empty catch skips only that entry.
    					avp = KAStringTokenizer.getTokens(tmp + ":", ":");
    					// The table and the flag are created together on the first entry that
    					// splits, so useForceRDPort is true only when a table exists.
    					if (hashForceRDPort == null) {
    						hashForceRDPort = new KAHashtable();
    						useForceRDPort = true;
    					}
    					hashForceRDPort.put(avp[0], avp[1]);
    				} catch (Exception e) {
    				}
    			}
    		} else {
    			// With no count key the table is empty rather than null. A count of 0, or a count
    			// whose entries all fail, leaves it null.
    			hashForceRDPort = new KAHashtable();
    		}

    		if ((tmp = properties.getProperty("sso10.domainIgnore.count")) != null) {
    			int count = Integer.parseInt(tmp);
    			String[] avp = null;
    			for (int i = 0; i < count; i++) {
    				try {
    					tmp = properties.getProperty("sso10.domainIgnore." + (i+1));
    					avp = KAStringTokenizer.getTokens(tmp + ":", ":");
    					// hashIgnoreDomain is created only when an entry splits, so it stays null
    					// when the count is absent or zero. Readers must allow for null.
    					if (hashIgnoreDomain == null) {
    						hashIgnoreDomain = new KAHashtable();
    					}
    					hashIgnoreDomain.put(avp[0], avp[1]);
    				} catch (Exception e) {
    				}
    			}
    		}

    		if ((tmp = properties.getProperty("sso10.ext.login.count")) != null) {
    			int count = Integer.parseInt(tmp);
    			String[] avp = null;
    			for (int i = 0; i < count; i++) {
    				try {
    					tmp = properties.getProperty("sso10.ext.login." + (i+1));
    					avp = KAStringTokenizer.getTokens(tmp + ":", ":");
    					if (hashMultiLogin == null) {
    						// bMultiLogin becomes true at the same moment the table is created, so
    						// the flag is true exactly when hashMultiLogin is non-null. The
    						// ssoproc block below follows the same pattern.
    						bMultiLogin = true;
    						hashMultiLogin = new KAHashtable();
    					}
    					hashMultiLogin.put(avp[0], avp[1]);
    				} catch (Exception e) {
    				}
    			}
    		}

    		if ((tmp = properties.getProperty("sso10.ext.ssoproc.count")) != null) {
    			int count = Integer.parseInt(tmp);
    			String[] avp = null;
    			for (int i = 0; i < count; i++) {
    				try {
    					tmp = properties.getProperty("sso10.ext.ssoproc." + (i+1));
    					avp = KAStringTokenizer.getTokens(tmp + ":", ":");
    					if (hashMultiSSOProc == null) {
    						bMultiSSOProc = true;
    						hashMultiSSOProc = new KAHashtable();
    					}
    					hashMultiSSOProc.put(avp[0], avp[1]);
    				} catch (Exception e) {
    				}
    			}
    		}

    		// An absent key selects the g4c mode. A present key selects it only when it equals
    		// "g4c" in any case, so "G4C" gives true and "other" gives false.
    		if ((tmp = properties.getProperty("sso10.issue.type")) != null) {
    			if (tmp.equalsIgnoreCase("g4c")) {
    				bIssueTypeForG4C = true;
    			} else {
    				bIssueTypeForG4C = false;
    			}
    		} else {
    			bIssueTypeForG4C = true;
    		}

    		// This reads the same numbered keys a second time. When the first pass already built a
    		// table, it puts the same pairs again. It creates a plain Hashtable only when the
    		// table is still null.
    		if ((tmp = properties.getProperty("sso10.forceRD.count")) != null) {
    			int count = Integer.parseInt(tmp);
    			String[] avp = null;
    			for (int i = 0; i < count; i++) {
    				try {
    					tmp = properties.getProperty("sso10.forceRD." + (i+1));
    					avp = KAStringTokenizer.getTokens(tmp + ":", ":");
    					if (hashForceRDPort == null) {
    						hashForceRDPort = new Hashtable();
    						useForceRDPort = true;
    					}
    					hashForceRDPort.put(avp[0], avp[1]);
    				} catch (Exception e) {
    				}
    			}
    		}

    		// The default makes getProperty return non-null, so this branch always runs. An absent
    		// key or "false" keeps the return URL, and any other value turns it off.
    		if ((tmp = properties.getProperty("sso10.use.NoReturlInLoginpage", "false")) != null) {
    			if (tmp.equalsIgnoreCase("false")) {
    				bUseReturlInLoginpage = true;
    			} else {
    				bUseReturlInLoginpage = false;
    			}
    		}

    		// The "false" default makes this test always pass. The flag is only ever set to true,
    		// so an absent key keeps the previous value.
    		if ((tmp = properties.getProperty("sso10.use.ParamInLoginpage", "false")) != null) {
    			if (tmp.equalsIgnoreCase("true")) {
    				bUseParamInLoginpage = true;
    			}
    		}

    		// As above, this only ever turns the bypass on, and an absent key leaves it unchanged.
    		if ((tmp = properties.getProperty("sso10.use.session.bypass", "false")) != null) {
    			if (tmp.equalsIgnoreCase("true")) { 
    				bUseSessionBypass = true;
    			}
    		}

    		// Unlike the two flags above, this is assigned on every read, so removing the key
    		// resets it to false.
    		tmp = properties.getProperty("sso10.confirmUrl.change", "false");
    		if ("true".equalsIgnoreCase(tmp)) {
    			confirmUrlChk = true;
    		} else {
    			confirmUrlChk = false;
    		}
    		
    		tmp = properties.getProperty("sso10.use.reqIssueUrl", "false");
    		if ("true".equalsIgnoreCase(tmp)) {
    			reqIssueUrl = true;
    		} else {
    			reqIssueUrl = false;
    		}
    		
    		// Runs only after all keys have been read, so a configuration error leaves agentIP as
    		// it was.
    		setAgentIP();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		
    		return false;
    	}
    	
        return true;
    }
    


    /**
     * If the local host name cannot be resolved, the exception is dropped and agentIP keeps its
     * previous value, which is null before the first success.
     */
    private static void setAgentIP() {
    	try {
    		agentIP = InetAddress.getLocalHost().getHostAddress();
    	} catch (UnknownHostException e) {
    	}
    }

    /**
     * Prints a subset of the settings, one "key : value" per line, with unset strings shown as
     * "null".
     */
    public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("sso10.service.type : " + serviceType + "\n");
		sb.append("sso10.login.url : " + loginUrl + "\n");
		sb.append("sso10.logout.url : " + logoutUrl + "\n");
		sb.append("sso10.login.proc.url : " + loginProcUrl + "\n");
		sb.append("sso10.login.post.proc.url : " + loginPostProcUrl + "\n");
		sb.append("sso10.error.url : " + errorUrl + "\n");
		sb.append("sso10.confirm.url : " + confirmUrl + "\n");
		sb.append("sso10.use.ssl : " + useSSL + "\n");
		sb.append("agentIP : " + agentIP + "\n");
		sb.append("sso10.use.ParamInLoginpage : " + bUseParamInLoginpage + "\n");
		sb.append("sso10.use.session.bypass : " + bUseSessionBypass + "\n");
		return sb.toString();
    }
}
