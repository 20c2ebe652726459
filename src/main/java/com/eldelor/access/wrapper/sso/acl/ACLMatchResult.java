package com.eldelor.access.wrapper.sso.acl;

public class ACLMatchResult {
	
	/**
	 * URL ACL 파일과 HTTP Request URL을 비교한 결과 결과 클라이언트의 상태 
	 * 
	 * URL_MATCH: 로그인한 신원확인보증 클라이언트, Bypass되는 상황
	 * URL_MATCH_REQ_AUTHN: URL 매치가 되었지만 인증레벨이 맞지 않아 로그인 시켜야 하는 상황
	 */
	public final static int BYPASS				= 0;
	public final static int URL_MATCH			= 1;
	public final static int URL_NOT_MATCH		= 2;
	public final static int URL_MATCH_REQ_AUTHN	= 3;
	
	public final static int QUERY_MATCH			= 1;
	public final static int QUERY_NO_MATCH		= 2;
	
	
	public final static int AUTHN_EQUAL			= 1;
	public final static int AUTHN_LESS			= 2;	
	public final static int AUTHN_MORE			= 3;
	
	private int resultCode						= AUTHN_EQUAL;
	private String reqAuthnMethod				= "";
	
	
	public int getResultCode() {
		return resultCode;
	}

	public void setReqAuthnMethod(String authnMethod)
	{
		this.reqAuthnMethod = authnMethod;
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getReqAuthnMethod() {
		return reqAuthnMethod;
	}
	
	public ACLMatchResult(int resultCode) {
		this(resultCode, "");
	}

	public ACLMatchResult(int resultCode, String authnMethod ) {
		this.resultCode = resultCode;		
		this.reqAuthnMethod = authnMethod;		
	}
}
