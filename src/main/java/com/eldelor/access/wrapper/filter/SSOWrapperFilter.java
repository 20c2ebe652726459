/*
 * Servlet filter that runs the SSO agent in front of a web application. init builds the agent from
 * init-params and records the servlet version. doFilter then sends static files, OPTIONS calls
 * (when configured) and denied IPs straight down the chain, runs SSO10Protocol on everything else
 * and acts on the result code left in SSOResponseCtx. Redirect and page results end the request
 * here, and other results continue down the chain. destroy shuts down the live-check manager, the
 * config watchdog and SSOConf.
 */
package com.eldelor.access.wrapper.filter;

import com.eldelor.access.util.SSOException;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.SSOInitializer;
import com.eldelor.access.wrapper.sso.SSOProtocol;
import com.eldelor.access.wrapper.sso.conf.SSOConfManager;
import com.eldelor.access.wrapper.sso.sso10.SSO10Protocol;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * WAS 에서 필터링된 요청을 전달하기 위한 WAS 필터 서블릿에 대한 메인 클래스<br>
 * web.xml 에 설정해야 한다.<br>
 * 사용하는 init-param: sso_home, EldeLor_KCMV, EldeLor_License, TEST_MODE
 */

public class SSOWrapperFilter implements Filter {
	private static Logger log = LogManager.getLogger(SSOWrapperFilter.class);
	public static final String lhead = "[SSOWrapperFilter] ";

	private FilterConfig config = null;
	/** 시작 시 servlet version 체크해 둠 */
	private float servletVersion = 0;
	/** 시작 시 라이센스 유무 체크해 둠 */
	private boolean isLicenseVerified = false;
	
	private SSOInitializer initializer;
	
	/**
	 * Matched with endsWith against the URI after path parameters are removed, so
	 * "/img/a.gif;jsessionid=1" still counts as a .gif.
	 */
	public static String[] SKIP_EXTENSION = { ".gif", ".jpg", ".js", ".css",
			".swf", ".cab", ".png", ".ico", ".jar" };

	/** 필터 초기화 시 호출되는 함수
	 * @param config FilterConfig init param-value
	 */
	public void init(FilterConfig config) throws ServletException {
		System.out.println(">>>>> [SSOWrapperFilter]  SSO Filter Init!!");
		this.config = config;
	
		/** initialize API */
		initializeSSOAgent();

		// The version is built as text, e.g. major 3 and minor 1 give "3.1" and 3.1f; doFilter
		// compares it with 2.3.
		servletVersion = Float.parseFloat(String.valueOf(config.getServletContext().getMajorVersion())+"."
				+config.getServletContext().getMinorVersion());
		log.info(lhead 
				+ "load Servlet Version is " + servletVersion);

		boolean isKCMV = "true".equalsIgnoreCase(config.getInitParameter("EldeLor_KCMV"));
		if (isKCMV) {
			System.out.println(lhead 
					+ "SSO Agent - [" + "AGT" + "]");
			System.out.println(lhead + "SSO Home - [" + "kaaccess.home" + "]");
		}

		// Reached only when initializeSSOAgent returns without throwing; doFilter forwards
		// requests untouched while this flag is false.
		isLicenseVerified = true;
	}

	/**
	 * Releases shared singletons; a watchdog failure is logged so that SSOConf.destory still runs.
	 */
	public void destroy() {
		config = null;
		LiveCheckManager.getInstance().destoryInstnace();

		try {
			SSOConfManager.getInstance().stopWatchDog();
		} catch (SSOException e) {
			log.error(lhead + e.toString(), e);
		}

		SSOConf conf = SSOConf.getInstance();

		conf.destory();
	}

	/** 요청를 처리하기 위한 메소드<br>
	 * 제외 대상이 아닌 요청에 대해 SSO 처리
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		int resultCode = 0;

		SSORequestCtx requestCxt = new SSORequestCtx();
		SSOResponseCtx responseCxt = new SSOResponseCtx();

		requestCxt.setServletRequest((HttpServletRequest) request);
		responseCxt.setServletResponse((HttpServletResponse) response);

		if (!isLicenseVerified) {
			chain.doFilter(request, response);

			return;
		}

		// 제외 확장자 
		String uri = stripPathParameters(requestCxt.getRequestURI());
		for (int i = 0; i < SKIP_EXTENSION.length; i++) {
			if (uri.endsWith(SKIP_EXTENSION[i])) {
				chain.doFilter(request, response);

				return;
			}
		}
			
		SSOConf ssoConf = SSOConf.getInstance();
		
		// JSON -POST pass(OPTIONS)
		if (ssoConf.isJSONPass 
				&& "OPTIONS".equalsIgnoreCase(((HttpServletRequest)request).getMethod())){
			chain.doFilter(request, response);
			return;
		}

		// 접근 거부 IP 확인
		if (ssoConf.isDeniedIpListUsing
				&& ssoConf.deniedIpList.contains(requestCxt.getClientIP())) {
			// Requests from an IP in deniedIpList go down the chain without SSO processing; the
			// client IP comes from the configured header or the remote address.
			if (log.isDebugEnabled())
				log.debug(lhead + " denied ip("+requestCxt.getClientIP()+")");
			chain.doFilter(request, response);
			return;
		}

		// doService fills responseCxt, and processSSOResult must run next so that any redirect or
		// page is written before the code below decides whether to continue the chain.
		SSOProtocol protocol = new SSO10Protocol("SSO10Protocol");

		protocol.doService(requestCxt, responseCxt);

		processSSOResult(requestCxt, responseCxt);

		resultCode = responseCxt.getResultCode();
		if (resultCode == SSOResponseCtx.REDIRECT_RC
				|| resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC) {

			if (ssoConf.wasCharacterEncoding != null) {
				// Response setCharacterEncoding exists only from Servlet 2.4, hence the version
				// check; the request encoding is set in either case.
				if (servletVersion > 2.3F) {
					response.setCharacterEncoding(ssoConf.wasCharacterEncoding);
				}
				request.setCharacterEncoding(ssoConf.wasCharacterEncoding);
			} 
		}else if(resultCode == SSOResponseCtx.SENDDATA_RC){
			// sendPage has already written the page, so the chain is not invoked.
			return;
		} else{

			if (log.isDebugEnabled()) {
				// getSession() creates a session if none exists, so this debug line can add one.
				String hashCode = ""+requestCxt.getSession().getId().hashCode();
				log.debug(lhead + " ("+hashCode+") end of ssoFilter..");
			}

			chain.doFilter(request, response);
		}	
	}

	/**
	 * request에 대한 처리 결과를 완료한다. 처리 결과를 클라이언트 response에 응답한다.
	 */
	private void processSSOResult(SSORequestCtx requestCxt,
			SSOResponseCtx responseCxt) {
		int resultCode = 0;

		resultCode = responseCxt.getResultCode();
		// Both redirect codes are handled alike: a P3P header is added, then the browser is sent
		// to the stored location.
		if (resultCode == SSOResponseCtx.REDIRECT_RC
				|| resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC) {
			responseCxt
					.addHeader("P3P",
							"CP=\'CAO PSA CONi OTR OUR DEM ONL\'");
			responseCxt.sendRedirect();
		}
		else if(resultCode == SSOResponseCtx.SENDDATA_RC){			
			responseCxt.sendPage();
		}
	}
	
	/**
	 * URI 의 각 경로 세그먼트에서 ';' 이후의 경로 파라메터를 제거한다.
	 */
	private static String stripPathParameters(String uri) {
		// URIs without ';' are returned unchanged, with no copy.
		if (uri == null || uri.indexOf(';') < 0) return uri;
		StringBuffer sb = new StringBuffer(uri.length());
		int i = 0;
		while (i < uri.length()) {
			char c = uri.charAt(i);
			// Skips from ';' to the next '/' and keeps that slash; e.g. "/a;x=1/b.gif;y" becomes
			// "/a/b.gif", with the trailing ";y" dropped by the break.
			if (c == ';') {
				int next = uri.indexOf('/', i);
				if (next < 0) break;
				i = next;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Passes the sso_home, EldeLor_KCMV, TEST_MODE and EldeLor_License init-params to
	 * SSOInitializer; a ServletException leaving this method aborts init before isLicenseVerified
	 * is set.
	 */
	private void initializeSSOAgent() throws ServletException {
		initializer = new SSOInitializer();
		
		initializer.setBinaryPath(config.getInitParameter("sso_home"));
		initializer.setKcmv(config.getInitParameter("EldeLor_KCMV"));
		initializer.setConfFileMode(config.getInitParameter("TEST_MODE"));
		
		initializer.setLicenseInfo(config.getInitParameter("EldeLor_License"));
		
		initializer.initialize();
	}
}
