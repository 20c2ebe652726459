package com.eldelor.access.filter;

import com.eldelor.access.eam.EAMProtocol;
import com.eldelor.access.eam.EAMProtocolFactory;
import com.eldelor.access.session.SSOSessionFactory;
import com.eldelor.access.session.SSOSessionManager;
import com.eldelor.access.sso.SSOProtocol;
import com.eldelor.access.sso.SSOProtocolFactory;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import eldelor.jce.util.JCEUtil;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * KA SSO Non-Filter Agent, 
 * doService method가 SSO 및 EAM 처리를 수행함.
 * Singleton 패턴으로 구성, JVM 내에서 하나의 Instance 로 처리.
 */

public class KASSOServiceNonFilter {
	private static Logger Loger = Logger.getLogger(KASSOServiceNonFilter.class.getName());
	private static KASSOServiceNonFilter instance = null;

	private SSOConf ssoConfig = null;
	private String ssoHomeDir = null;
	private boolean bLicense = false;

	/** Natvie 개념 Result 결과값
	 */
	public static final int OK = 0;
	public static final int RETURN = 1;
	public static final int DECLINED = 2;

	/** Singleton Principle for Non-Filter and can allow multi-SSO Web App
	 * @param ssoHomeDir
	 * @return KASSOServiceNonFilter
	 * @throws ServletException
	 */
	public static synchronized KASSOServiceNonFilter getService(String ssoHomeDir) throws ServletException {

		if (instance == null) {
			
			instance = new KASSOServiceNonFilter();
			instance.ssoHomeDir = ssoHomeDir;
			
			// For only one Initialize for Basic SSO Processing 
			instance.init();
		}
		
		return instance;
		
	}
	
	/** KA Non Filter Init Method for the Content.
	 * @return void
	 */
	public void init() throws ServletException {
		
		// For SSO Intialize
		ssoInitialize();
		
		bLicense = true;
		
		Loger.info("SSO Filter Agent Startup!!!");

	}
	
	/** KA Filter Destroy Method for the Content.
	 * @param None
	 * @return void
	 */	
	public void destroy() {
		
	    // Clean Session Manager !!!
		SSOSessionManager sessionMgr = null;
		
		try {
			// 세션 타입이 was 가 아닌 경우만 아래를 수행한다.
			if(!SSOConf.m_sessionType.equalsIgnoreCase("was")) {
				sessionMgr = SSOSessionFactory.getSessionManager();
				// 서버 shutdown 시 세션 관리자 종료
				SSOSessionManager.getInstance().shutdown();
			} 
		} catch(Exception e) {	}
		
		Loger.info("SSO Filter Agent Shutdown!!!");
	}

	/** KA Filter Servlet Method for the Content.
	 * @param request
	 * @param response
	 */
	public int doService(ServletRequest request, ServletResponse response) 
			throws IOException, ServletException {
		
		int resultCode  = 0;
		
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		
		SSORequestCtx requestCxt = new SSORequestCtx();
		SSOResponseCtx responseCxt = new SSOResponseCtx();
		
		// For Request
		requestCxt.setServletRequest((HttpServletRequest) request);
		responseCxt.setServletResponse((HttpServletResponse) response);
		
		// For Response
		requestCxt.setFilterResponseCxt(responseCxt);
		responseCxt.setFilterRequestCxt(requestCxt);
		
		if(!bLicense) {
			return DECLINED;
		}
		
		try {
			// For SSO Processing
			SSOProtocol ssoProtocol = SSOProtocolFactory.getProtocol(SSOConf.ssoProtocol);
			ssoProtocol.doService(requestCxt, responseCxt);
			processSSOResult(requestCxt, responseCxt);
		    resultCode = responseCxt.getResultCode();

			if(resultCode == SSOResponseCtx.REDIRECT_RC || resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC) {
				return RETURN;
			}


			// For EAM Processing
			if(SSOConf.enableEAM ) {
				EAMProtocol eamProtocol = EAMProtocolFactory.getProtocol(SSOConf.eamProtocol);
				eamProtocol.doService(requestCxt, responseCxt);
				processEAMResult(requestCxt, responseCxt);		
			}

			resultCode = responseCxt.getResultCode();
			if( resultCode == SSOResponseCtx.REDIRECT_RC || resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC
					|| resultCode == SSOResponseCtx.SENDDATA_RC) {
				return RETURN;
			}
			
			Loger.info(responseCxt.getInfoMessage());
			return OK;
			
		} catch (SSOException ex) {
			ex.printStackTrace();
			return DECLINED;
		}
		
	}

	  /** KA SSO 결과 처리 Method for the Content.
	   * @param requestCxt
	   * @param responseCxt
	   * @return void
	   */
	private void processSSOResult( SSORequestCtx requestCxt,
			SSOResponseCtx responseCxt) {

		int resultCode = 0;

		resultCode = responseCxt.getResultCode();
		// SSO 의 경우만 Return 처리를 해야함, 이미 EAM 등의 Redirect 된 경우
		// RESULT_REDIRECT_ALL 인 경우 Header Value 의 Body 처리의 경우
	    if(resultCode == SSOResponseCtx.REDIRECT_RC || resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC) {
	    	// SSO 에서 Error Retrun 되는 경우는 Redirect 되는 경우
	    	// 아니면 Body 로 Return Message 를 보낸다.
			responseCxt.sendRedirect();
			return;
				
  	    }

	    return;
	}
	
	  /** KA EAM 결과 처리 Method for the Content.
	   * @param requestCxt
	   * @param responseCxt
	   * @return void
	   */
	private void processEAMResult(SSORequestCtx requestCxt,
			SSOResponseCtx responseCtx) {

		int resultCode = 0;
		
		resultCode = responseCtx.getResultCode();
	    if(resultCode == SSOResponseCtx.REDIRECT_RC || resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC) {
	    	// SSO 에서 Error Retrun 되는 경우는 Redirect 되는 경우
	    	// 아니면 Body 로 Return Message 를 보낸다.
			responseCtx.sendRedirect();
			return;
				
  	    } else if(resultCode == SSOResponseCtx.SENDDATA_RC) {
  	    	responseCtx.sendPage();
			return;
	    }
		
		return; 
		
	}
	 
	
	  /** 고정된 ssosessionid 쿠키를 응답에 추가한다.
	   * @param requestCxt
	   * @param responseCxt
	   * @return void
	   */
	@SuppressWarnings("unused")
	private void byPassWithCookie(SSORequestCtx requestCxt, SSOResponseCtx responseCxt) {
	  
		HttpServletRequest request = requestCxt.getServletRequest();
		HttpServletResponse response = responseCxt.getServletResponse();
		
		Cookie cookie = new Cookie("ssosessionid", "1234567890123456");
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		response.addCookie(cookie);
		  
	}
		
	/** KA Filter Initialize Method for the Content.
	 * @param None
	 * @return void
	 * @throws ServletException 
	 */
	private void ssoInitialize() throws ServletException {
		StringBuffer error = new StringBuffer();
		
		ssoConfig = new SSOConf(ssoHomeDir);
		
		try {
			String confPath = ssoHomeDir + "conf/sso.conf";
			
            if (!ssoConfig.readGeneralConfig(error, confPath))
            {
            	throw new ServletException(error.toString());
            }
            
            // License Check
            if(SSOConf.m_licensePath.trim().equals("")) {
            	// license.dat 이 클래스 경로에 있는경우
            	JCEUtil.initProvider();
            } else {
            	// license.dat 이 클래스 경로가 아닌경우 절대경로 입력 필요 
            	JCEUtil.initProvider(SSOConf.m_licensePath);
            }
            
			// Log Setting
			setupLog();

			Loger.info("SSOConf :: \n" +ssoConfig.toString());
			
			
		} catch (Exception e) {
		}
	}
	
	/** Initialize Log setting.
   	 * @param None
   	 * @return boolean
   	 */
	private boolean setupLog() {
      	
		try {
			
			// Shared Log4j - Different & Same Log Path(*.conf) will overwrite detail setting
			PropertyConfigurator.configure(SSOConf.logFile);
			PropertyConfigurator.configureAndWatch(SSOConf.logFile);
			
	  	} catch (Exception ex) {
	  		Loger.error("EXCEP :: " + ex.getMessage());
			return false;
		}
      	
      	return true;
    }

}
