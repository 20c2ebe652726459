package com.eldelor.access.api;

import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.KAUtil;
import com.eldelor.access.util.SSOCrypto;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOLogger;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Carries one federation request: the decrypted fedquery fields plus the pmi-* flags, and rebuilds
 * the query string from them.
 */
public  class FedQuery {	

	private static Logger Loger = Logger.getLogger(FedQuery.class.getName());	
	
	static public int  SSO_OK = 0;
	static public int  SSO_NOK = -1;
	
	static private int PMI_SSO_STATUS = 1;
	static private int PMI_SSO2_STATUS = 2;
	static private int PMI_ISSUE_STATUS = 3;
	static private int PMI_SSO2_STATUS_PROVIDE = 4;
	static private int KOREA_MY_PAGE = 5;
	

	/* 실행 결과 */
	private int code 	= SSO_OK;
	private int status  = SSO_OK;
	private String msg    = null;
	
	private String mid  = null;
	private String uid  = null;
	private String gid  = null;
	private String returl  = null;
	private String fedparam = null;
	private String sinfo    = null;
	private String pmisso  = null;
	private String pmisso2  = null;
	private String pmiIssue  = null;
	private String provide = null; 
	
	
	
	
	private String decryptFedqueryMsg(String fedquery, String sinfo){
		return SSOCrypto.decrypProvideMsg(fedquery, sinfo);
	}
	
	public FedQuery getFedInfo(HttpServletRequest request ){
		String   query 		= null;		
		String  []fedinfo   = null;
		
		
		fedparam   = request.getParameter("fedquery");		
		sinfo      = request.getParameter("sinfo");		
		
		pmisso     = request.getParameter("pmi-sso");		
		pmisso2	   = request.getParameter("pmi-sso2");		
		pmiIssue   = request.getParameter("pmi-issue");		
		provide    = request.getParameter("provide");		
		
		if(SSOLogger.isDebug()) {
			Loger.debug("fedparam : " + fedparam);
			Loger.debug("sinfo : " + sinfo);
		}
		
		if( fedparam == null || sinfo == null ) {
			msg = "\ufffd\uc10e\u305b\ufffd\ufffd\ufffd\ub6ae\uc52a\u8a98\uba85\uaf63 \u5a9b\ufffd\ufffd\ub085\ub572\ufffd\ufffd";			
			code = SSO_NOK;
			if(SSOLogger.isDebug())
				Loger.debug(msg);
		
			return this;			
		}
		
		// sinfo is the second argument to decryption, so both parameters must come from the same
		// request. A null result sets code to SSO_NOK and returns at once.
		query = decryptFedqueryMsg(fedparam, sinfo);				
		if(query ==null) {
			code = SSO_NOK;
			return this;
		}
		
		if(SSOLogger.isDebug()){			
			Loger.debug("query : " + query);
		}
		
		// Fields are read by position: 0 mid, 1 uid, 2 gid, 3 returl. A trailing '$' is added
		// before splitting.
		fedinfo = KAStringTokenizer.getTokens(query+"$", "$");
		
		
		mid = fedinfo[0];
		uid = fedinfo[1];
		gid = fedinfo[2];
		returl = fedinfo[3];

		
		
		// The first match wins: pmi-issue (needs uid), then pmi-sso, then pmi-sso2 (needs mid).
		// Anything else, including no flags, becomes KOREA_MY_PAGE.
		if(pmiIssue != null && uid!=null) { status = PMI_ISSUE_STATUS;  }
		else if(pmisso != null && mid!=null) { status = PMI_SSO_STATUS; }
		else if(pmisso2 != null && mid!=null) { 
			if(provide!=null ) status  = PMI_SSO2_STATUS_PROVIDE;
			else status  = PMI_SSO2_STATUS; 
		}
		else 
			status = KOREA_MY_PAGE;
		
		msg =  "\ufffd\uae43\ub0ac.";
		code  = SSO_OK;
		
		return this;
	}
	
	/**
	 * Encrypts "mid$$gid$returl", leaving the uid slot empty; MakeParam("m1","g1","/home")
	 * encrypts "m1$$g1$/home". On SSOException the previous fedparam is returned.
	 */
	public String MakeParam(String mid, String gid, String returl){
		try {
			this.fedparam = SSOCrypto.doEncrypt(mid+"$"+"$"+gid+"$"+returl);
		}catch(SSOException e){
			e.printStackTrace();			
		}

		return this.fedparam;
	}
	/**
	 * Always starts with fedquery and sinfo. It then adds only the flags matching status;
	 * KOREA_MY_PAGE and 0 add nothing more.
	 */
	public String getparam(){
		StringBuffer sb = new StringBuffer();
		sb.append("?fedquery=");
		sb.append(KAUtil.urlEncode(fedparam));
		sb.append("&sinfo=");
		sb.append(KAUtil.urlEncode(sinfo)); 
		
		if(this.status == PMI_SSO_STATUS ) {				
			sb.append("&pmi-sso="); 
			sb.append(KAUtil.urlEncode(pmisso)); 
		}
		else if(this.status == PMI_SSO2_STATUS) {
			sb.append("&pmi-sso2=");
			sb.append(KAUtil.urlEncode(pmisso2));
		} 
		else 	if(this.status == PMI_ISSUE_STATUS) {
			sb.append("&pmi-issue=");
			sb.append(KAUtil.urlEncode(pmiIssue));
		}
		else 	if(this.status == PMI_SSO2_STATUS_PROVIDE) {
			sb.append("&pmi-sso2=");
			sb.append(KAUtil.urlEncode(pmisso2));
			sb.append("&provide=");
			sb.append(KAUtil.urlEncode(provide));
		}
		
		
		return sb.toString();
	}
	
	
	public String getErrMsg(){
		return msg;
	}
	public void setErrMsg(String isMsg){
		msg = isMsg;
	}
	
	public int getCode(){
		return code;
	}
	public void setCode(int iCode){
		code = iCode;
	}	
	public int getStatus(){
		return status;
	}
	public void setStatus(int iStatus){
		status= iStatus;
	}
	
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getReturl() {
		return returl;
	}
	public void setReturl(String returl) {
		this.returl = returl;
	}
	
	
	
	
}
