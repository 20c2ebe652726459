package com.eldelor.access.filter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import com.eldelor.access.eam.xacml10.EAMResult;

/**
 * 인증 여부에 대한  응답 결과를 담는 클래스로서 서비스 수행에 대한 결과를 포함 한다.
 * 또한 이 결과코드는 각 인증 지시자별로 어떠한 처리를 수행해야할 것인지에 대한 단서가 된다.
 */
public class SSOResponseCtx {
	public static final int BYPASS_RC = 1;
	/**
	 * Response Context 에서의 결과코드로 해당 코드일 경우 Redirect 수행
	 */
	public static final int REDIRECT_RC = 2;
	/**
	 * Response Context 에서의 결과코드로 해당 코드일 경우 Cookie와 함께 Redirect 수행
	 */
	public static final int REDIRECT_WITH_COOKIE_RC = 3;
	/**
	 * Response Context 에서의 결과코드로 해당 코드일 경우 Cookie만 추가
	 */
	public static final int ADD_COOKIE_RC = 4;
	/**
	 * Response Context 에서의 결과코드로 해당 코드일 경우 응답 데이터 전송
	 */
	public static final int SENDDATA_RC = 5;
	/**
	 * PEP 에서의 결과코드로 해당 코드일 경우 해당 URI 접근 불가 메시지 전송
	 */
	public static final int AUTH_DENY = 10;
	
	/**
	 * PEP 에서의 결과코드로 해당 코드일 경우 해당 URI 접근 허용
	 */
	public static final int AUTH_PERMIT = 11;
	
	/**
	 * PEP 에서의 결과코드로 해당 코드일 경우 해당 URI 접근을 위한 적용정책 없음
	 */
	public static final int AUTH_NOT_APPLICABLE = 12;
	
	/**
	 * PEP 에서의 결과코드로 해당 코드일 경우 해당 URI 접근 권한을 결정할 수 없음
	 */
	public static final int AUTH_INDETERMINATE = 13;

	/**
	 * PEP 에서의 결과코드로 해당 코드일 경우 해당 URI 리소스를 찾을 수 없음
	 */
	public static final int AUTH_RES_NOT_FOUND = 14;

	
	/**
	 * Result Data in Response Context
	 */
	private int resultCode = BYPASS_RC; // Filter 에서의 결과코드.

	private SSORequestCtx ssoRequestCtx = null;

	private HttpServletResponse wasResponse = null;

	private StringBuffer infoMessage = new StringBuffer();

	private String location = null;
		
	private String body = null;

	private EAMResult eamResult = null;

	public SSOResponseCtx() {
	}

	public void addCookie(Cookie cookie) {
		wasResponse.addCookie(cookie);
	}

	public void setResultCode(int code) {
		resultCode = code;
	}

	public void setLocation(String redirectURL) {
		location = redirectURL;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getLocation() {
		return location;
	}

	public void setFilterRequestCxt(SSORequestCtx ssoRequest) {
		ssoRequestCtx = ssoRequest;
	}

	public void setServletResponse(HttpServletResponse response) {
		wasResponse = response;
	}
	
	public HttpServletResponse getServletResponse() {
		return this.wasResponse;
	}

	public void appendInfo(String msg) {
		infoMessage.append(msg); infoMessage.append(", "); 
	}
	
	public String getInfoMessage() {
		return infoMessage.toString();
	}

	public void sendRedirect(String url) {
		try {
			wasResponse.sendRedirect(url);
		} catch (IOException ignored) {
		}
	}

	public void sendRedirect() {
		try {
			wasResponse.sendRedirect(this.getLocation());
		} catch (IOException ignored) {
		}
	}

	public void setHeader(String name, String value) {
		if (this.wasResponse != null) {
			wasResponse.setHeader(name, value);
		}
	}

	public void addHeader(String name, String value) {
		if (this.wasResponse != null) {
			wasResponse.addHeader(name, value);
		}
	}

	public void setBody(String body) {
		this.body = body;				
	}

	public String getBody() {
		return body;
	}

	public void setIntHeader(String name, int value) {
		wasResponse.setIntHeader(name, value);
	}

	public void setStatus(int status) {
		wasResponse.setStatus(status);
	}

	public PrintWriter getWriter() throws IOException {
		return wasResponse.getWriter();
	}

	public EAMResult getEamResult() {
		return eamResult;
	}

	public void setEamResult(EAMResult eamResult) {
		this.eamResult = eamResult;
	}

	/**
	 * Sends the logout page set by setBody, the same way as sendPage.
	 */
	public void sendLogoutPage() {
		sendPage();
	}
	
	public void sendPage() {
		wasResponse.setHeader("Content-Type", "text/html");
		wasResponse.setHeader("Cache-Control", "no-cache, no-store");
		wasResponse.setHeader("Pragma", "no-cache");
		wasResponse.setStatus(HttpServletResponse.SC_OK);
		wasResponse.addIntHeader("Content-Length", body.getBytes(java.nio.charset.Charset.forName(wasResponse.getCharacterEncoding())).length);
		try {
			wasResponse.getWriter().print( body );
			wasResponse.getWriter().flush();
			wasResponse.getWriter().close();
		} catch ( Exception ex ) {
			ex.printStackTrace();			
		}
	}


}
