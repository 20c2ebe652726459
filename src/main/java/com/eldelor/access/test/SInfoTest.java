/*
 * Builds the form query for an SSO request. It loads the general SSO configuration from a fixed
 * home directory and creates a session key. It then encrypts the query string from SSOQueryInfo
 * with that key's cipher. Finally it appends the config gid, the encrypted query, the return URL
 * and the public-key-encrypted session info as parameters.
 */
package com.eldelor.access.test;

import com.eldelor.access.km.SessionKey;
import com.eldelor.access.sso.SSOConf;
import com.eldelor.access.sso.sso10.SSOQueryInfo;

import eldelor.jce.util.JCEUtil;

public class SInfoTest {
		
	public static void main(String args[]) throws Exception {
		System.out.println(getPmiSSO());
	}
		
	public static String getPmiSSO() {
		
		String homeDir = "D:/work/workspace/EldeLorAccessAgent/binary/";
		String formBasedLogin = "form-based";
		
		// Provider setup errors are swallowed, so any such problem only shows up in the later
		// crypto calls.
		try {
			JCEUtil.initProvider();	
		}
		catch (Exception e) {
		}
		
		// Points kaaccess.home at the same directory the config path below is built from.
		System.setProperty("kaaccess.home", homeDir);
		
		StringBuffer query = new StringBuffer();
		
		SSOConf conf = SSOConf.getInstance();
		
		StringBuffer sb = new StringBuffer();
		conf.readGeneralConfig(sb, homeDir + "conf/sso.conf");
		
		String retURL = "http://localhost/";
		
		//*******************************************************************
		//* PMI SSO QUERY를 생성한다.
		//*******************************************************************
		SSOQueryInfo queryInfo = new SSOQueryInfo("10.20.10.23", formBasedLogin, retURL);
		String pmi_sso_query   = queryInfo.getQueryString();
		conf.certCertFile  = "D:/work/workspace/EldeLorAccessAgent/binary/cert/signCert.der";		//pmi-sso-svr서버의 서버 인증서 파일을 설정한다.(각 모듈에 있는 파일과 동일한 파일)
		
		SessionKey sessionKey = SessionKey.getInstance();
		// The key is created here, before its public-key form and cipher are read below.
		sessionKey.createSessionKey();
		
		String sInfo = sessionKey.getPublicKeyEncrypt();
		
		// If encryption throws, the query still carries an empty pmi-sso value.
		String enc_pmi_sso_query = "";
		try {
			enc_pmi_sso_query = sessionKey.getKeyInfo().getCipherUtil().doEncryptEncode(pmi_sso_query);
		}
		catch (Exception e) {
		}
		
		// Values are appended as they are, with no URL encoding applied here.
		query.append("from=" + conf.gid);
		query.append("&pmi-sso=" + enc_pmi_sso_query);
		query.append("&returl=" + retURL);
		query.append("&sinfo=" + sInfo);
		
		System.out.println("sinfo="+sInfo);
		
		String url = "http://sso-server.example:18080/sso/pmi-sso.jsp?" + query.toString();
		System.out.println("url: "+url);

		// Only the query part is returned, not the full URL printed above.
		return query.toString(); 
	}
}
