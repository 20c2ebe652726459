package com.eldelor.access.api;

import com.eldelor.access.sso.sso10.SSO10Principal;
import com.eldelor.access.util.KAStringTokenizer;

/**
 * Result of an SSO call. Success is 0 and failures are negative codes. User fields start as ""
 * rather than null; the logout and issue URLs start as null.
 */
public class SSORspData {

	public static int SSO_OK 		= 0;
	public static int SSO_NOK 		= -1;
	public static int COOKIE_ENC_FAIL 	= -2;
	public static int COOKIE_DEC_FAIL 	= -3;
	public static int EXPIRE_IDLE_TIME 	= -4;
	public static int EXPIRE_SESSION_TIMEOUT	= -5;
	public static int HMAC_FAIL     	= -6;
	
	//
	// 권한정보 추가
	//
	public static final String PRIV_HAK = "HAK";
	public static final String PRIV_CYB = "CYB";
    public static final String PRIV_ACT = "ACT";
	public static final String PRIV_AVA = "AVA";
	public static final String PRIV_TEA = "TEA";
	public static final String PRIV_KMA = "KMA";
	public static final String PRIV_DEP = "DEP";
	
	
	/* 실행 결과 */
	private int code 	= SSO_OK;
	private String message  = "";
	
	/* 사용자 정보 */
	private String uid 	= "";
	private String mid	= "";
	private String gid	= "";
	private String cn	= "";
	private String dn	= "";
	private String compid	= "";
	private String bizid	= "";
	private String ssn	= "";
	private String retURL   = "";
	private String ssoKey	= "";
	private String ssoServerIPPort	= "";
	private String privilege = "";
	private String method	= "";
	

	private SSO10Principal principal = null;
	
	private String logoutRequest = null;
	private String signedLogoutRequest = null;
	private String reqIssueURL = null;
	
	
	public String getReqIssueURL() {
		return reqIssueURL;
	}
	public void setReqIssueURL(String reqIssueURL) {
		this.reqIssueURL = reqIssueURL;
	}
	public String getLogoutRequest() {
		return logoutRequest;
	}
	public void setLogoutRequest(String logoutRequest) {
		this.logoutRequest = logoutRequest;
	}
	public String getSignedLogoutRequest() {
		return signedLogoutRequest;
	}
	public void setSignedLogoutRequest(String signedLogoutRequest) {
		this.signedLogoutRequest = signedLogoutRequest;
	}
	
	private String ucode = "";
	
	public SSORspData() {
		// SSORspData(int, String) below has a return type, so it is an ordinary method; calling it
		// here sets code 0 and an empty message.
		SSORspData(SSO_OK, "");
	}
	
	public void SSORspData(int code, String msg) {
		this.code = code;
		this.message = msg;
	}
	
	
	public String getDn() {
		return dn;
	}
	public void setDn(String dn) {
		this.dn = dn;
	}
	public int getResultCode(){
		return code;
	}
	public void setResultCode(int code){
		this.code = code;
	}
	
	public String getResultMessage(){
		return message;
	}
	public void setResultMessage(String msg){
		message = msg;
	}
	
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getMID(){
		return mid;
	}
	public void setMID(String mid){
		this.mid = mid;
	}
	
	public void setUID(String puid){
		this.uid = puid;
	}
	
	public String getUID(){
		return uid;
	}
	
	public void setBizID(String id){
		bizid = id;
	}

	public String getBizID(){
		return bizid;
	}
	
	public void setSSN(String pssn){
		this.ssn = pssn;
	}
	
	public String getSSN(){
		return ssn;
	}
	public void setCompID(String pcompid){
		this.compid = pcompid;
	}
	
	public String getCompID(){
		return compid;
	}
	public void setCN(String pcn){
		this.cn = pcn;
	}
	
	public String getCN(){
		return cn;
	}
	/** 권한정보설정
	 * priv format 
	 * 코드:값1~값2~ 형식의 항목을 ^ 로 구분한다.
	 */
	public void setPrivilege(String priv){
		this.privilege = priv;
	}
	
	/** 권한정보반환
	 * code 
	 * PRIV_HAK, PRIV_CYB, PRIV_ACT, PRIV_AVA, PRIV_TEA, PRIV_KMA, PRIV_DEP
	 */
	public String[] getPrivilege(String code){
		if(privilege==null || privilege.equals("")) return null;
		String [] tokens = KAStringTokenizer.getTokens(this.privilege, "^");
		
		for(int i=0; i< tokens.length; i++)
			if(tokens[i].startsWith(code) ) {
				// Skips a three-letter code plus ':'. An item shorter than four characters throws
				// StringIndexOutOfBoundsException.
				String codes = tokens[i].substring(4);
				String [] codeTokens = KAStringTokenizer.getTokens(codes+"~", "~");
				return codeTokens;
			}
		
		return null;
	}
	
	public void setUserCode(String code){
		this.ucode = code;
	}
	public String getUserCode(){
		return ucode;
	} 
	
	public void setSSOKey(String key){
		this.ssoKey = key;
	}
	
	public String getSSOKey(){
		return ssoKey;
	}
	
	public void setRetURL(String retURL){
	}
	
	public String getRetUrl(){
		return retURL;
	}
	
	public void setSSOServerIPPort(String ip_port){
		ssoServerIPPort = ip_port;
	}
	
	public String getSSOServerIPPort(){
		return ssoServerIPPort;
	}
	public void setCodeMessage(int code, String msg){
		this.code = code;
		this.message = msg;
	}
	
	/**
	 * Only the code and message are printed, never user fields.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "Code=" + code + ", MSG="+message);
		
		return sb.toString();
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	public String getMethod() {
		return method;
	}
	
	public void setPrincipal(SSO10Principal sso) {
		principal = sso;
	}
	
	/**
	 * Returns null until setPrincipal is called. A non-String attribute throws ClassCastException.
	 */
	public String getAttribute(String key){
		if(principal==null)
			return null;
		
		return (String) principal.getAttribute(key);
	}
	
}
