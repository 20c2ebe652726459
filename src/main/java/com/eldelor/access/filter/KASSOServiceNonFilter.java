/*
 * Offers the same SSO and EAM checks as a callable service for code that isn't a servlet filter.
 * getService builds one shared instance on first use and initializes it from the given sso_home
 * directory. Callers pass each request to doService and act on the OK, RETURN or DECLINED code it
 * returns. Redirects and pages are written here, but nothing here forwards the request onward.
 */
package com.eldelor.access.filter;

import com.eldelor.access.eam.EAMProtocolFactory;
import com.eldelor.access.session.SSOSessionFactory;
import com.eldelor.access.session.SSOSessionManager;
import com.eldelor.access.sso.SSOProtocol;
import com.eldelor.access.sso.SSOProtocolFactory;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import eldelor.jce.util.JCEUtil;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;


public class KASSOServiceNonFilter
{
	/**
	 * doService returns OK when this class sent nothing, RETURN when a redirect or page was sent,
	 * and DECLINED when init hasn't run or the SSO step threw SSOException.
	 */
	public static final int OK = 0;
	
    public static final int RETURN = 1;
    
    public static final int DECLINED = 2;

    private static Logger Loger = Logger.getLogger(KASSOServiceNonFilter.class.getName());

    private static KASSOServiceNonFilter instance = null;


    private SSOConf ssoConfig = null;
 
    private String ssoHomeDir = null;

    /**
     * Becomes true once init has run; doService declines every request before that.
     */
    private boolean bLicense = false;
    
    /**
     * Only the first call's ssoHomeDir counts, and later calls get the same instance whatever they
     * pass.
     */
    public synchronized static KASSOServiceNonFilter getService( String ssoHomeDir )
        throws ServletException
    {
        if (instance == null) {
            instance = new KASSOServiceNonFilter();
            instance.ssoHomeDir = ssoHomeDir;
            instance.init();
        }
        return instance;
    }

    public void init() throws ServletException {
        ssoInitialize();
        bLicense = true;
        Loger.info("SSO Filter Agent Startup!!!");
    }

    public void destroy() {
        SSOSessionManager sessionMgr = null;

        try
        {
        	// Only session types other than "was", in any case, get a shutdown. An exception
        	// there, including one from a null type, is dropped, so the shutdown message is still
        	// logged.
        	if ( !SSOConf.m_sessionType.equalsIgnoreCase("was")) {
        		sessionMgr = SSOSessionFactory.getSessionManager();
        		SSOSessionManager.getInstance().shutdown();
        	}
        }
        catch ( Exception e )
        {
        }
        Loger.info("SSO Filter Agent Shutdown!!!");
    }

    public int doService( ServletRequest request, ServletResponse response )
            throws IOException, ServletException {
    		
        int resultCode = 0;

        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;

        SSORequestCtx requestCxt = new SSORequestCtx();
        SSOResponseCtx responseCxt = new SSOResponseCtx();

        requestCxt.setServletRequest( (HttpServletRequest)request );
        responseCxt.setServletResponse( (HttpServletResponse)response );

        requestCxt.setFilterResponseCxt( responseCxt );
        responseCxt.setFilterRequestCxt( requestCxt );

        // Checked before any protocol work, so a service that isn't initialized returns DECLINED
        // having written nothing.
        if ( !bLicense ) {
          return DECLINED;
        }

 	    try {
 	      SSOProtocol protocol = SSOProtocolFactory.getProtocol(SSOConf.ssoProtocol);

 	      protocol.doService( requestCxt, responseCxt );
 	      processSSOResult(requestCxt,responseCxt);

 	      resultCode = responseCxt.getResultCode();
 	      // 2 and 3 mean the response was already redirected
 	      if (resultCode == SSOResponseCtx.REDIRECT_RC ||
 	    		  resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC) {
 	        return RETURN;
 	      } else if (SSOConf.enableEAM) {
 	        // Unlike the filter, this runs EAM for every SSO result that isn't a redirect, not
 	        // only for a bypass.
 	        EAMProtocolFactory.getProtocol(SSOConf.eamProtocol).doService( requestCxt, responseCxt );
 	        processEAMResult(requestCxt,responseCxt);
 	        resultCode = responseCxt.getResultCode();
 	        // processEAMResult has just sent any redirect or page, so those codes map to RETURN
 	        // and anything else maps to OK.
 	        return (resultCode == SSOResponseCtx.REDIRECT_RC || resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC || resultCode == SSOResponseCtx.SENDDATA_RC) ? RETURN : OK;
 	      } else {
 	        // Without EAM, any code that isn't a redirect, SENDDATA_RC included, maps to OK with
 	        // nothing sent here.
 	        return OK;
 	      }
 	    }catch (SSOException ex) {
 	      // An SSOException is printed and ends in DECLINED; other exceptions propagate to the
 	      // caller.
 	      ex.printStackTrace();
 	    }

        return DECLINED;
    }

    /**
     * Sends only redirects; a SENDDATA_RC page from the SSO step is not written here.
     */
    private void processSSOResult(SSORequestCtx requestCxt,SSOResponseCtx responseCxt)
    {

        int resultCode = 0;

        resultCode = responseCxt.getResultCode();

        if (resultCode == SSOResponseCtx.REDIRECT_RC ||
        		resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC)
        {
          responseCxt.sendRedirect();
        }
    }

    /**
     * Acts on the response context's result code, not on an EAMResult decision, so a deny takes
     * effect only if the EAM protocol set a redirect or page code.
     */
    private void processEAMResult(SSORequestCtx requestCxt,SSOResponseCtx responseCtx)
    {

        int resultCode = 0;

        resultCode = responseCtx.getResultCode();

        if (resultCode == SSOResponseCtx.REDIRECT_RC ||
        		resultCode == SSOResponseCtx.REDIRECT_WITH_COOKIE_RC)
        {
          responseCtx.sendRedirect();
        } else if (resultCode == SSOResponseCtx.SENDDATA_RC) {
          responseCtx.sendPage();
        }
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

    private void ssoInitialize( ) throws ServletException
    {
        StringBuffer error = new StringBuffer();
        ssoConfig = new SSOConf( ssoHomeDir );
        System.setProperty( "kaaccess.home", ssoHomeDir );

        try{

          // The default locale is saved before the crypto provider setup and put back after it.
          Locale defaultLocale = Locale.getDefault();

          System.out.println( "1. Default Locale : " + Locale.getDefault() );

          if( SSOConf.m_licensePath.equals("") ) {
            JCEUtil.initProvider();
          } else {
            JCEUtil.initProvider(SSOConf.m_licensePath);
          }

          Locale.setDefault( defaultLocale );

          System.out.println( "2. Set Default Locale : " + Locale.getDefault() );
          // The path is sso_home plus "conf/sso.conf", so the directory needs a trailing
          // separator: "/opt/sso/" gives "/opt/sso/conf/sso.conf".
          String confPath = ssoHomeDir + "conf/sso.conf";

          if ( !ssoConfig.readGeneralConfig( error, confPath ) ) {
            throw new ServletException( error.toString() );
          }
          setupLog();
          Loger.info("SSOConf :: \n" + ssoConfig.toString());
        } catch (Exception ex) {
        }
    }

    private boolean setupLog() {
        try {
          // configure loads the log4j properties now; configureAndWatch reads them again and
          // starts a thread that reloads the file when it changes.
          PropertyConfigurator.configure(SSOConf.logFile);
          PropertyConfigurator.configureAndWatch(SSOConf.logFile);
          return true;
        } catch (Exception ex) {
          Loger.error("EXCEP :: " + ex.getMessage());
          return false;
        }
    }
}
