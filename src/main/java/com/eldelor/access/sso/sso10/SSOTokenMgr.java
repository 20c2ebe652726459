package com.eldelor.access.sso.sso10;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOCrypto;
import com.eldelor.access.util.SSOException;

import org.apache.log4j.Logger;

public class SSOTokenMgr {
    public static int DIFF_CLIENT_IP = 1;
    public static int TOKEN_TIMEOUT  = 2;

    private static Logger Loger = Logger.getLogger(com.eldelor.access.sso.sso10.SSOTokenMgr.class.getName());
    // 발급 데이터는 요청 스레드별로 보관한다.
    public static ThreadLocal m_issuedData = new ThreadLocal() { protected Object initialValue() { return ""; } };
    /**
     *  인증 토큰을 검증한다.
     * @param String clientIP
     * @param SSOTokeninfo tokenInfo
     * 1. 토큰에 있는 사용자 IP와 실제 사용자 IP가 일치하는지 검사함.
     * 2. 인증 토큰의 유효기간을 검사함.
     */
    public static int verifyauthenToken(String clientIP, SSOTokenInfo tokenInfo) {
        String tokenIP    = tokenInfo.getClientIP();

        if(!tokenIP.equals(clientIP) && SSOConf.m_bCheckIP ) {
            Loger.error ("ssotokenIP : "  + tokenIP + "conpare clientIP : " + clientIP);
            return DIFF_CLIENT_IP;
        } else if(KADateTool.isExpired(tokenInfo.getTimestamp(), SSOConf.sessionTimeout)) {
            return TOKEN_TIMEOUT;
        }

        return 0;
    }

    /**
     * 인증 토큰을 생성한다.
     * @param   String clientIP
     * @param   String authenMethod
     * @param   String uid
     * @param   String cn
     * @param   String ssn
     * @param   String compid
     * @return  String
     * 인증 토큰 생성 포멧 ${TimeStamp}${ClientIP}${authentype}$
     */
    public static String issueAuthenToken(
        String clientIP,
        String authenMethod,
        String uid,
        String cn,
        String ssn,
        String compid)
        throws SSOException
    {
            StringBuffer sb     = new StringBuffer();
            sb.append(KADateTool.getCurrentDate() + "$"); // 인증시간
            sb.append(clientIP + "$");                    // 사용자 IP
            sb.append(authenMethod + "$");                // 인증방법
            sb.append(uid + "$");                         // 사용자 ID
            sb.append(cn + "$");                          // 사용자 이름
            sb.append(ssn + "$");                         // 사용자 주민등록번호
            sb.append(compid + "$");                      // 업무 소속기관 코드
            sb.append("hmac" + "$");                      // HMAC

            m_issuedData.set(sb.toString());

            return SSOCrypto.doEncrypt(sb.toString(), "");
    }

	/**
	 * 인증 토큰을 생성한다.
	 * @param   String clientIP
	 * @param   String authenMethod
	 * @param   String uid
	 * @param   String cn
	 * @param   String ssn
	 * @param   String compid
	 * @param 	String bizid
	 * @param 	String type
	 * @return  String
	 * 인증 토큰 생성 포멧 ${TimeStamp}${ClientIP}${authentype}$${uid}$${cn}$${ssn}$${compid},${bizid},${type}$
	 */
	public static String issueAuthenToken(
		String clientIP,
		String authenMethod,
		String uid,
		String cn,
		String ssn,
		String compid,
		String bizid,
		String type)
		throws SSOException
	{
			StringBuffer sb     = new StringBuffer();
			sb.append(KADateTool.getCurrentDate() + "$"); // 인증시간
			sb.append(clientIP + "$");                    // 사용자 IP
			sb.append(authenMethod + "$");                // 인증방법
			sb.append(uid + "$");                         // 사용자 ID
			sb.append(cn + "$");                          // 사용자 이름
			sb.append(ssn + "$");                         // 사용자 주민등록번호
			sb.append(compid + ",");                      // 업무 소속기관 코드
			sb.append(bizid + ",");						  // 업무 구분자
			sb.append(type + "$");						  // 사용자 구분자
			sb.append("hmac" + "$");                      // HMAC

			m_issuedData.set(sb.toString());

			return SSOCrypto.doEncrypt(sb.toString(), "");
	}
	
    /**
     * 인증 토큰을 생성한다.
     * @param   String clientIP
     * @param   String authenMethod
     * @param   String uid
     * @param   String cn
     * @param   String ssn
     * @param   String compid
     * @param   String gid
     * @return  String
     * 인증 토큰 생성 포멧
     * ${TimeStamp}${ClientIP}${authentype}$${uid}$${cn}$${ssn}$${compid},,,${gid},$hmac$
     */
    public static String issueAgentAuthenToken(
        String clientIP,
        String authenMethod,
        String uid,
        String cn,
        String ssn,
        String compid,
        String gid)
        throws SSOException
    {
            StringBuffer sb     = new StringBuffer();
            sb.append(KADateTool.getCurrentDate() + "$"); // 인증시간
            sb.append(clientIP + "$");                    // 사용자 IP
            sb.append(authenMethod + "$");                // 인증방법
            sb.append(uid + "$");                         // 사용자 ID
            sb.append(cn + "$");                          // 사용자 이름
            sb.append(ssn + "$");                         // 사용자 주민등록번호
            sb.append(compid + ",,,");                    // 업무 소속기관 코드
            sb.append(gid + ",$");                        // 기관 코드
            sb.append("hmac" + "$");                      // HMAC

            m_issuedData.set(sb.toString());

            return SSOCrypto.doEncrypt(sb.toString(), "");
    }

    /**
     * 인증 토큰을 생성한다.
     * @param   String clientIP
     * @param   String authenMethod
     * @param   String uid
     * @param   String cn
     * @param   String ssn
     * @param   String compid
     * @param   String bizid
     * @param   String type
     * @param   String gid
     * @return  String
     * 인증 토큰 생성 포멧
     * ${TimeStamp}${ClientIP}${authentype}$${uid}$${cn}$${ssn}$${compid},${bizid},${type},${gid},$hmac$
     */
    public static String issueAgentAuthenToken(
        String clientIP,
        String authenMethod,
        String uid,
        String cn,
        String ssn,
        String compid,
        String bizid,
        String type,
        String gid)
        throws SSOException
    {
            StringBuffer sb     = new StringBuffer();
            sb.append(KADateTool.getCurrentDate() + "$"); // 인증시간
            sb.append(clientIP + "$");                    // 사용자 IP
            sb.append(authenMethod + "$");                // 인증방법
            sb.append(uid + "$");                         // 사용자 ID
            sb.append(cn + "$");                          // 사용자 이름
            sb.append(ssn + "$");                         // 사용자 주민등록번호
            sb.append(compid + ",");                      // 업무 소속기관 코드
            sb.append(bizid + ",");                       // 업무 구분자
            sb.append(type + ",");                        // 사용자 구분자
            sb.append(gid + ",$");                        // 기관 코드
            sb.append("hmac" + "$");                      // HMAC

            m_issuedData.set(sb.toString());

            return SSOCrypto.doEncrypt(sb.toString(), "");
    }

    public static int isQueryTimeout(String timeStamp) {
        if(KADateTool.isExpired(timeStamp, SSO10Conf.queryTimeout)) {
            return TOKEN_TIMEOUT;
        }
        return 0;
    }
    public static String getIssuedData() {
        return (String) m_issuedData.get();
    }

}
