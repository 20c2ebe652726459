package com.eldelor.access.filter;

import com.eldelor.access.eam.EAMProtocol;
import com.eldelor.access.eam.EAMProtocolFactory;
import com.eldelor.access.eam.xacml10.EAMException;
import com.eldelor.access.eam.xacml10.EAMResult;
import com.eldelor.access.eam.xacml10.XACML10Conf;
import com.eldelor.access.eam.xacml10.pdp.cache.PolicyCacheManager;
import com.eldelor.access.km.SessionKey;
import com.eldelor.access.session.SSOSessionManager;
import com.eldelor.access.sso.SSOProtocol;
import com.eldelor.access.sso.SSOProtocolFactory;
import com.eldelor.access.sso.sso10.SSO10Conf;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOLogger;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import eldelor.jce.util.JCEUtil;

import org.apache.log4j.Logger;

/**
 * KA SSO Filter Agent, 
 * Web 요청에 대해서 doFilter method가 SSO 및 EAM 처리를 수행함
 */

public class KASSOServiceFilter  implements Filter {
	private static Logger Loger = Logger.getLogger(KASSOServiceFilter.class.getName());
	
	private FilterConfig config = null;
	private KASSOService ssoService  = null;
	private SSOConf ssoConfig = null;
	private String ssoHomeDir = null;
	private Hashtable map = null;
	private boolean bLicense = false;
	
	
	/** KA Filter Init Methode for the Content.
	 * @param config
	 * @return void
	 */
	public void init( FilterConfig config)  throws ServletException {
		 this.config = config;
		
		// For SSO Intialize
		ssoInitialize();
		
		bLicense = true;
	}
	
	/** KA Filter Destroy Methode for the Content.
	 * @param None
	 * @return void
	 */	
	public void destroy() {
		this.config = null;
		
		SSOSessionManager sessionMgr = null;
	}

	/** KA Filter Servlet Methode for the Content.
	 * @param request
	 * @param response
	 * @param chain 
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException 
	{
		int resultCode  = 0;
		long starttime = 0;
		long endtime = 0;
		
		SSORequestCtx requestCxt = new SSORequestCtx();
		SSOResponseCtx responseCxt = new SSOResponseCtx();
		
		// For Request
		requestCxt.setServletRequest((HttpServletRequest) request);
		responseCxt.setServletResponse((HttpServletResponse) response);
		
		// For Response
		requestCxt.setFilterResponseCxt(responseCxt);
		responseCxt.setFilterRequestCxt(requestCxt);
		
		// Preporcess Request
		preProcessRequest(requestCxt, responseCxt);
		if (responseCxt.getResultCode() == SSOResponseCtx.SENDDATA_RC) {
			processSSOResult(requestCxt, responseCxt);
			return;
		}
		
		starttime = System.currentTimeMillis();

		// License 가 설정되지 않은 경우 SSO 처리 없이 통과
		if(!bLicense) {
			chain.doFilter(request, response);
			return;
		}
		
		try {
			
			// For SSO Processing
			SSOProtocol ssoProtocol = SSOProtocolFactory.getProtocol(SSOConf.ssoProtocol);
			ssoProtocol.doService(requestCxt, responseCxt);
			processSSOResult(requestCxt, responseCxt);
		    resultCode = responseCxt.getResultCode();

		    endtime = System.currentTimeMillis();
		    
			if(resultCode == SSOResponseCtx.REDIRECT_RC || resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC) {
				return;
			}

			// For EAM Processing
			if(SSOConf.enableEAM ) {
				EAMProtocol eamProtocol = EAMProtocolFactory.getProtocol(SSOConf.eamProtocol);
				eamProtocol.doService(requestCxt, responseCxt);
				processSSOResult(requestCxt, responseCxt);
				processEAMResult(requestCxt, responseCxt);		
			}

			resultCode = responseCxt.getResultCode();
			if( resultCode == SSOResponseCtx.REDIRECT_RC || resultCode == SSOResponseCtx.SENDDATA_RC) {
				return;
			}
			
			endtime = System.currentTimeMillis();
						
			// For Contents
			chain.doFilter(request, response);
			
		} catch (SSOException ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
		
	}

	/** KA Filter Pre-process Method
	 * 특정 URL 에 대하여 특화된 Method 처리를 위하여 
	 * @param requestCxt
	 * @param responseCxt
	 */
	private void preProcessRequest(
			SSORequestCtx requestCxt, SSOResponseCtx responseCxt) {
		
		String url = requestCxt.getRequestURI();
		try {
			if(url.indexOf("/refresh_policy.html") != -1) {
				// SSOConf.enableEAM == true 이어야함
				if(SSOConf.enableEAM) {
					PolicyCacheManager pcm = PolicyCacheManager.getInstance();
					pcm.reInitializePolicy();
					responseCxt.setBody("OK");
					responseCxt.setResultCode(SSOResponseCtx.SENDDATA_RC);
				}
		    }
		} catch(EAMException ex) {
			
		}
		return;
	}

	  /** KA SSO 결과 처리 Methode for the Content.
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
				
  	    } else if(resultCode == SSOResponseCtx.SENDDATA_RC) {
  	    	responseCxt.sendPage();
			return;
	    }

	    return;
	}
	
	  /** KA EAM 결과 처리 Methode for the Content.
	   * @param requestCxt
	   * @param responseCxt
	   * @return void
	   */
	private void processEAMResult(SSORequestCtx requestCxt,
			SSOResponseCtx responseCtx) {

		int resultCode = 0;
		
		EAMResult eamResult = responseCtx.getEamResult();
		if(eamResult == null) {
			return;
		}
		
		resultCode = eamResult.getResult();
		
		if (resultCode == EAMResult.PERMIT) { 
			return;
		} else if (resultCode == EAMResult.RES_NOT_FOUND) {

			if(XACML10Conf.eamDefaultDecision.equals("deny")) {
				setAccessDenyErrorURL(responseCtx);
			}

		} else if (resultCode == EAMResult.NOTAPPLICABLE) {
			
			if(XACML10Conf.eamNotApplicable.equals("deny")) {
				setAccessDenyErrorURL(responseCtx);
			}
			
		} else if (resultCode == EAMResult.DENY) {
			setAccessDenyErrorURL(responseCtx);
		} else if (resultCode == EAMResult.INDETERMINATE) {
			
			if(XACML10Conf.eamIndeterminate.equals("deny")) {
				setAccessDenyErrorURL(responseCtx);
			}

		}
		
		return; 
		
	}
	 
	private void setAccessDenyErrorURL( SSOResponseCtx responseCtx) {
		String errorURL = null;
		
		errorURL = SSO10Conf.errorUrl + "?errorcode=401&errorMsg=access deny"; 
		if (Loger.isDebugEnabled()) {
			Loger.debug("DENY Error URL :: "+errorURL);
		}

		responseCtx.sendRedirect(errorURL);
		responseCtx.setResultCode(SSOResponseCtx.REDIRECT_RC);
	}
	 
	
	  /** 고정된 ssosessionid 쿠키를 응답에 추가한다.
	   * @param requestCxt
	   * @param responseCxt
	   * @return void
	   */
	private void byPassWithCookie(SSORequestCtx requestCxt, SSOResponseCtx responseCxt) {
	  
		HttpServletRequest request = requestCxt.getServletRequest();
		HttpServletResponse response = responseCxt.getServletResponse();
		
		Cookie cookie = new Cookie("ssosessionid", "1234567890123456");
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		response.addCookie(cookie);
		  
	}
		
	/** KA Filter Intialize Methode for the Content.
	 * @param None
	 * @return void
	 * @throws ServletException 
	 */
	private void ssoInitialize() throws ServletException {
		StringBuffer error = new StringBuffer();

		ssoHomeDir = config.getInitParameter("sso_home");
		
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
			
			// Session Key 생성
			if(SSOConf.m_bUseSessionKey) {
				SessionKey sessionKey = SessionKey.getInstance();
				sessionKey.createSessionKey();
			}
			
			if(SSOLogger.isInfo()) {
				SSOLogger.logger.info("SSOConf :: \n" +ssoConfig.toString());
			}
			
			
		} catch (Exception e) {
		}
	}
	
	/** Initialize Log setting.
   	 * @param None
   	 * @return boolean
   	 */
	private boolean setupLog() {
      	
		try {
			// Log Instance (Log per Web Application 
			// 동일 JVM에 Agent 가 여러개 구동되었을적에 별도의 Log 객체를 생성한다.
			SSOLogger.init(SSOConf.logFile);
			
	  	} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
      	
      	return true;
    }

}
