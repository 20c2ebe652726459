/*
 * Servlet filter that puts single sign-on, and optionally EAM access policy, in front of requests.
 * init reads the configuration under sso_home and sets up crypto, logging and the session key.
 * doFilter wraps each request and response in linked SSORequestCtx and SSOResponseCtx objects and
 * lets the configured SSO protocol decide. It then feeds the result code through processSSOResult
 * and processEAMResult, which write redirects, pages or bodies. On this path only a final
 * BYPASS_RC reaches the chain; settings come from SSOConf statics.
 */
package com.eldelor.access.filter;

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
import java.util.Locale;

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


public class KASSOServiceFilter implements Filter{

  private static Logger Loger = Logger.getLogger(KASSOServiceFilter.class.getName());

  private FilterConfig config = null;

  /**
   * Parses sso.conf in ssoInitialize; the filter itself reads settings through SSOConf's static
   * fields.
   */
  private SSOConf ssoConfig = null;

  private String ssoHomeDir = null;

  private Hashtable map = null;

  /**
   * Set true at the end of init; while it is false, doFilter passes every request straight
   * through.
   */
  private boolean bLicense = false;
  public void init( FilterConfig config ) throws ServletException{

    this.config = config;

    ssoInitialize();

    bLicense = true;

  }

  public void destroy() {
    this.config = null;
    SSOSessionManager sessionMgr = null;
  }

    public void doFilter( ServletRequest request, ServletResponse response,
        FilterChain chain ) throws IOException, ServletException {

      int resultCode = 0;
      long starttime = 0, endtime = 0;

      SSORequestCtx requestCxt = new SSORequestCtx();
      SSOResponseCtx responseCxt = new SSOResponseCtx();

      requestCxt.setServletRequest((HttpServletRequest)request);
      responseCxt.setServletResponse((HttpServletResponse)response);

      requestCxt.setFilterResponseCxt(responseCxt);
      responseCxt.setFilterRequestCxt(requestCxt);

      // Preporcess Request
      preProcessRequest(requestCxt, responseCxt);
      // Runs before the bypass and license checks, so a policy refresh is answered even when SSO
      // is bypassed; processSSOResult sends its "OK" page, and the chain is never called.
      if (responseCxt.getResultCode() == SSOResponseCtx.SENDDATA_RC) {
        processSSOResult(requestCxt,responseCxt);
        return;
      }
      starttime = System.currentTimeMillis();

      // A global bypass skips SSO, EAM and the encoding setup entirely.
      if (SSOConf.useByPass) {
    	  chain.doFilter( request, response );
  	    	  return;
        }

      if ( !bLicense ) {
        chain.doFilter( request, response );
        return;
      }

      // Set before any protocol code reads the request, because the servlet API applies a request
      // encoding only to parameters not yet parsed.
      if( SSOConf.wasCharacterEncoding != null ) {
        response.setCharacterEncoding(SSOConf.wasCharacterEncoding);
        request.setCharacterEncoding(SSOConf.wasCharacterEncoding);
       }

      try {


        SSOProtocol protocol = SSOProtocolFactory.getProtocol(SSOConf.ssoProtocol);

        protocol.doService( requestCxt, responseCxt );
        // Any redirect or page the protocol chose is written before the code is checked, so
        // returning below just ends the request.
        processSSOResult(requestCxt,responseCxt);
        resultCode = responseCxt.getResultCode();

        endtime = System.currentTimeMillis();
        // 2 and 3 mean the response was already redirected
  	    if (resultCode == SSOResponseCtx.REDIRECT_RC ||
  	        resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC) return;

  	      // EAM decides on what the SSO step lets through; a page it answers is sent as above
  	      if (SSOConf.enableEAM && resultCode == SSOResponseCtx.BYPASS_RC) {
  	        // processEAMResult runs after the second processSSOResult, so a deny that it records
  	        // as REDIRECT_RC replaces the BYPASS_RC code and makes the check below return.
  	        EAMProtocolFactory.getProtocol(SSOConf.eamProtocol).doService( requestCxt, responseCxt );
  	        processSSOResult(requestCxt,responseCxt);
  	        processEAMResult(requestCxt,responseCxt);
  	      }

  	      // Reread because processEAMResult may have switched the code to REDIRECT_RC.
  	      resultCode = responseCxt.getResultCode();
  	      // Other codes that aren't BYPASS_RC fall through but never reach the chain.
  	      if (resultCode == SSOResponseCtx.REDIRECT_RC) {
  	        return;
  	      }

          // 6 means a prepared body has to be written back
          if (resultCode == 6) {
  		    sendBodyPost(requestCxt,responseCxt);
  		  }

          endtime = System.currentTimeMillis();

  	        if( SSOConf.wasCharacterEncoding != null ) {
  	          response.setCharacterEncoding(SSOConf.wasCharacterEncoding);
  	          request.setCharacterEncoding(SSOConf.wasCharacterEncoding);
  	        }

  	          // 1 means access is granted
  	          if (resultCode == SSOResponseCtx.BYPASS_RC) {
  	            chain.doFilter( request, response );
  	          }
      } catch (SSOException ex) {
        // The exception is printed and handed to the container, which answers with an error.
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
		
		// indexOf matches the name anywhere in the URI, so both /app/refresh_policy.html and
		// /refresh_policy.html trigger a reload.
		String url = requestCxt.getRequestURI();
		try {
			if(url.indexOf("/refresh_policy.html") != -1) {
				// SSOConf.enableEAM == true 이어야함
				if(SSOConf.enableEAM) {
					PolicyCacheManager pcm = PolicyCacheManager.getInstance();
					// An EAMException here skips the lines that set the result, so the request
					// then takes the normal SSO path.
					pcm.reInitializePolicy();
					responseCxt.setBody("OK");
					responseCxt.setResultCode(SSOResponseCtx.SENDDATA_RC);
				}
		    }
		} catch(EAMException ex) {
			
		}
		return;
	}

  /**
   * Used after each stage. It applies the configured content type on every call, then sends a
   * redirect for either redirect code or the body as a page for SENDDATA_RC, both with a P3P
   * compact-policy header; other codes write nothing.
   */
  private void processSSOResult(SSORequestCtx requestCxt,SSOResponseCtx responseCxt) {

	    int resultCode = 0;

	    resultCode = responseCxt.getResultCode();

	    if( SSOConf.wasContentsType != null ) {
	      responseCxt.getServletResponse().setContentType(SSOConf.wasContentsType);
	    }

	    if (resultCode == SSOResponseCtx.REDIRECT_RC ||
	    		resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC) {
	      responseCxt.addHeader("P3P","CP='CAO PSA CONi OTR OUR DEM ONL'");
	      responseCxt.sendRedirect();
	    } else if (resultCode == SSOResponseCtx.SENDDATA_RC) {
	     responseCxt.addHeader("P3P","CP='CAO PSA CONi OTR OUR DEM ONL'");
	     responseCxt.sendPage();
	   }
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
		// With no decision recorded, the SSO outcome stands as it was.
		if(eamResult == null) {
			return;
		}
		
		// PERMIT does nothing and DENY always redirects to the error page. RES_NOT_FOUND,
		// NOTAPPLICABLE and INDETERMINATE redirect only when their XACML10Conf setting equals
		// "deny" exactly, with case mattering; any other value is ignored.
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

	private void setAccessDenyErrorURL(SSOResponseCtx responseCtx) {

	    String errorURL = null;

	    // String.valueOf turns a null errorUrl into "null"; with errorUrl "/sso/error.jsp" the
	    // target is "/sso/error.jsp?errorCode=401&errorMsg=access+deny".
	    errorURL = new StringBuffer(String.valueOf(SSO10Conf.errorUrl))
	    .append("?errorCode=401&errorMsg=access+deny")
	    .toString();

	    if (Loger.isDebugEnabled())
	      Loger.debug("DENY Error URL :: " + errorURL);
	    responseCtx.sendRedirect(errorURL);
	    // Marking REDIRECT_RC is what makes doFilter return instead of calling the chain.
	    responseCtx.setResultCode(SSOResponseCtx.REDIRECT_RC);
	}


    private void byPassWithCookie(SSORequestCtx requestCxt,
            SSOResponseCtx responseCxt)
    {
      HttpServletRequest request = requestCxt.getServletRequest();
      HttpServletResponse response = responseCxt.getServletResponse();
      Cookie cookie = new Cookie("ssosessionid", "1234567890123456");
      cookie.setMaxAge( -1 );
      cookie.setPath( "/" );
      response.addCookie( cookie );
    }

    private void ssoInitialize( ) throws ServletException{

      StringBuffer error = new StringBuffer();

      ssoHomeDir = config.getInitParameter("sso_home");

      ssoConfig = new SSOConf( ssoHomeDir );

      // Published as the kaaccess.home system property before the configuration is read.
      System.setProperty( "kaaccess.home", ssoHomeDir );

      try{

        // sso_home needs a trailing separator: "/opt/sso/" gives "/opt/sso/conf/sso.conf".
        String confPath = ssoHomeDir + "conf/sso.conf";

        if( !ssoConfig.readGeneralConfig( error, confPath ) ) {
          throw new ServletException( error.toString() );
        }

          // The default locale is captured before the provider setup and restored after it, so the
          // JVM leaves this block with the default it started with.
          Locale defaultLocale = Locale.getDefault();

          System.out.println( "1. Default Locale : " + Locale.getDefault() );

          // An empty license path selects the provider setup that takes no arguments.
          if( SSOConf.m_licensePath.equals("") ) {
            JCEUtil.initProvider();
          } else {
            JCEUtil.initProvider(SSOConf.m_licensePath);
          }

          Locale.setDefault( defaultLocale );

          System.out.println( "2. Set Default Locale : " + Locale.getDefault() );

        setupLog();

        // A session key is created once at startup, only when the configuration enables it.
        if( SSOConf.m_bUseSessionKey ) {
          SessionKey sessionKey = SessionKey.getInstance();
          sessionKey.createSessionKey();
        }

        if( SSOLogger.isDebug() )
          SSOLogger.logger.debug("SSOConf :: \n" + ssoConfig.toString());
      } catch (Exception e) {
        System.out.println(e);
        e.printStackTrace();
      }
    }

    private boolean setupLog() {
      try {
        SSOLogger.init(SSOConf.logFile);
        return true;
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
    }

  /**
   * Writes the body the protocol prepared as a 200 response with no-cache headers; doFilter calls
   * it for result code 6.
   */
  public void sendBodyPost(SSORequestCtx request,SSOResponseCtx response) {
    String body = response.getBody();

    // Content-Length counts encoded bytes, not characters: "가" is one char but 3 bytes in UTF-8,
    // so the header follows the response's character encoding.
    response.setIntHeader("Content-Length", body.getBytes(java.nio.charset.Charset.forName(response.getServletResponse().getCharacterEncoding())).length);
    response.setHeader("Cache-Control", "no-cache, no-store");
    response.setHeader("Pragma", "no-cache");
    response.setStatus( HttpServletResponse.SC_OK);
    try {
      response.getWriter().write(body);
      response.getWriter().flush();
      response.getWriter().close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


}
