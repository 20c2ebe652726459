package com.eldelor.access.api;

import com.eldelor.access.sso.sso10.SSO10Principal;
import com.eldelor.access.util.KAStringTokenizer;

/**
 * 본 클래스는 사용자가 작성한 코드가
 * Response 시 사용한다.
 * 사용자 인증 성공 시 인증서 DN값이나 프로파일 값들을 저장하고 있는 객체이다.
 */
public class SSORspData{

//코드
public static int SSO_OK = 0;
/**
 * SSO_OK above is zero and every failure code here is negative, so success is exactly code ==
 * SSO_OK.
 */
public static int SSO_NOK = -1;
public static int COOKIE_ENC_FAIL = -2;
public static int COOKIE_DEC_FAIL = -3;
public static int EXPIRE_IDLE_TIME = -4;
public static int EXPIRE_SESSION_TIMEOUT = -5;
public static int HMAC_FAIL = -6;

// 권한
public static final String PRIV_HAK = "HAK"; //학적
/**
 * Each privilege code is three letters long. getPrivilege skips the first four characters of a
 * matched entry, which is the code plus one separator character.
 */
public static final String PRIV_CYB = "CYB"; //사이버
public static final String PRIV_ACT = "ACT"; //인사
public static final String PRIV_AVA = "AVA"; //성적
public static final String PRIV_TEA = "TEA"; //교직원권한
public static final String PRIV_KMA = "KMA"; //지식경영시스템
public static final String PRIV_DEP = "DEP"; //학과


    /**
     * SSORspData Implements.
     */
    public SSORspData()
    {
	// This calls the void method SSORspData(int, String) below, not a constructor. It runs after
	// the field initializers, so code and message end up SSO_OK and "" either way.
	SSORspData(SSORspData.SSO_OK, "");
    }

    /**
     * 결과 저장 관련 값.
     */
    private int code = SSORspData.SSO_OK;
    private String message = "";
    private String uid = "";
    private String cn = "";
    private String compid = "";
    private String bizid = "";
    private String ssn = "";
    private String retURL = "";

    private String ssoKey = "";
    private String ssoServerIPPort = "";

    /* 권한 정보 */
    private String privilege = "";

    private String method = "";

    private SSO10Principal principal = null;

    private String m_email = "";
    private String m_myHand = "";
    private String m_userType = "";
    private String m_stuprof = "";
    private String m_hakj_jaej = "";
    private String m_certdn = "";


    private String ucode = "";

    /**
     * SSORspData Initialize
     * @param rspCode - Response Code
     * @param msg - Response Message
     *
     */
    public void SSORspData(int rspCode, String msg)
    {
        // Despite its name this is an ordinary method. Calling it again on an existing object
        // overwrites code and message, the same as setCodeMessage.
        code = rspCode;
        message = msg;
    }

    public void setCertdn(String p_certdn)
    {
	m_certdn = p_certdn;
    }
    public String getCertdn()
    {
	return m_certdn;
    }
    public void setHakj_jaej(String p_hakj_jaej)
    {
	m_hakj_jaej = p_hakj_jaej;
    }
    public String getHakj_jaej()
    {
	return m_hakj_jaej;
    }
    public void setStu_prof(String p_stu_prof)
    {
	m_stuprof = p_stu_prof;
    }
    public String getStu_prof()
    {
	return m_stuprof;
    }
    public void setEmail(String p_email)
    {
	m_email = p_email;
    }
    public String getEmail()
    {
	return m_email;
    }
    public void setMyHand(String p_myhand)
    {
	m_myHand = p_myhand;
    }
    public String getMyHand()
    {
	return m_myHand;
    }
    public void setUserType(String p_userType)
    {
	m_userType = p_userType;
    }
    public String getUserType()
    {
	return m_userType;
    }



    /**
     * Retrun Response Code
     * @return int - Response Code
     */
    public int getResultCode()
    {
        return code;
    }

    public void setResultCode(int rspCode)
    {
        code = rspCode;
    }

    /**
     * Return Response Message
     * @return String - Response Message
     */
    public String getResultMessage()
    {
        return message;
    }

    public void setResultMessage(String msg)
    {
        message = msg;
    }
    /**
     * Set UID
     * @param puid - uid
     */
    public void setUID(String puid)
    {
	uid = puid;
    }

    /**
     * Get UID
     * @return String - uid
     */
    public String getUID()
    {
	return uid;
    }

    public void setBizID(String p_bizid)
    {
	bizid = p_bizid;
    }
    public String getBizID()
    {
	return bizid;
    }
    /**
     * Set SSN
     * @param pssn - ssn
     */
    public void setSSN(String pssn)
    {
	ssn = pssn;
    }


    /**
     * Get SSN
     * @return String - ssn
     */
    public String getSSN()
    {
	return ssn;
    }

    /**
     * Set CompID
     * @param pcompid - Company ID
     */
    public void setCompID(String pcompid)
    {
	compid  = pcompid;
    }

    /**
     * Get CompID
     * @return STring - company id
     */
    public String getCompID()
    {
	return compid;
    }

    /**
     * Set CN
     * @param pcn - cn
     */
    public void setCN(String pcn)
    {
	cn = pcn;
    }

    /**
     * Get CN
     * @return String -  cn
     */
    public String getCN()
    {
	return cn;
    }

    /**
     * Set Privilege
     * @param String - 권한 set
     */
    public void setPrivilege(String priv)
    {
	privilege = priv;
    }

    /**
     * Get Privilege
     * @param code - group code
     * @ return String[] - 권한
     */
    public String[] getPrivilege(String code)
    {
	String[] permit = null;

	// Returns null, not an empty array, when no privilege string is set or no entry matches.
	if(this.privilege == null || this.privilege.equals("")) return permit;
	// Entries are separated by '^' and matched by prefix, so the first entry that starts with code
	// wins. A shorter code such as "HA" would also match "HAK...". Example: "HAK:01~02^DEP:7" with
	// code "HAK" gives the entry "HAK:01~02", then "01~02", which is then split on '~'.
	String[] privArray = KAStringTokenizer.getTokens(this.privilege, "^");
	for(int i=0; i < privArray.length; i++){
	    if(privArray[i].startsWith(code)){
		// The matched entry must be at least four characters long; a shorter one makes substring
		// throw StringIndexOutOfBoundsException.
		String codes = privArray[i].substring(4);
		permit = KAStringTokenizer.getTokens(codes+"~", "~");
		return permit;
	    }
	}
	return permit;
    }

    /**
     * User Code
     * @param p_ucode String
     */
    public void setUserCode(String p_ucode){
      ucode = p_ucode;
    }

    /**
     * User Code
     * @return String
     */
    public String getUserCode(){
      return ucode;
    }

    /**
     * SSO Session Cookie Key
     * @param p_ssoKey - key
     */
    public void setSSOKey(String p_ssoKey)
    {
	ssoKey = p_ssoKey;
    }

    /**
     * SSO Session Cookie Key
     * @return String - key
     */
    public String getSSOKey()
    {
	return ssoKey;
    }

    public void setRetURL(String p_retURL){
      retURL = p_retURL;
    }
    /**
     * Return URL
     * @return URL - url
     */
    public String getRetUrl()
    {
	return retURL;
    }

    /**
     * SSO Server IP Port
     * @param String(ip:port)
     */
    public void setSSOServerIPPort(String p_ip_port){
      ssoServerIPPort = p_ip_port;
    }


    /**
     * SSO Server IP Port
     * @return String(ip:port)
     */
    public String getSSOServerIPPort()
    {
	return ssoServerIPPort;
    }

    /**
     * SSO Result Code, Msg Set
     * @param rCode - ResultCode
     * @param rMsg - ResultMessage
     */
    public void setCodeMessage(int rCode, String rMsg)
    {
	code = rCode;
	message = rMsg;
    }
    /**
     * 결과 코드와 메시지를 String으로 반환
     */
    public String toString()
    {
	// Only code and message are written; uid, ssn and the other user fields never appear in this
	// string.
	StringBuffer ret = new StringBuffer();
	ret.append("Code=" + this.code + ", MSG=" +this.message);
	return ret.toString();
    }

    /**
     * SSO Method
     * @param method String
     */
        public void setMethod(String p_method){
      method = p_method;
    }

    /**
     * SSO Method
     * @return String - method
     */
    public String getMethod(){
      return method;
    }

     /**
     * SSO Principal
     * @param sso Principal object
     */
    public void setPrincipal(SSO10Principal sso){
      principal = sso;
    }

     /**
     * SSO Principal
     * @param String Principal attribute key
     */
    public String getAttribute(String atb){
      // Without a principal every attribute reads as null. A stored attribute that is not a String
      // throws ClassCastException.
      if (principal == null)
        return null;
      return (String)this.principal.getAttribute(atb);
    }

}
