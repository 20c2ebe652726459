/*
 * Background thread that polls three configuration files, namely the ACL file, sso.conf under the
 * SSO home directory and the protocol configuration file, and reloads the matching component when
 * a file's last-modified time differs from the one last seen. Baselines are taken in the
 * constructor; run checks all three files, waits timeInterval milliseconds and repeats until quit
 * is called. A changed ACL file is handled by replacing the whole SSOConfManager, which starts a
 * new watch dog and stops this one.
 */
package com.eldelor.access.wrapper.sso.conf;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.wrapper.km.SessionKey;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;

import java.io.File;

import org.apache.log4j.Logger;

public class SSOConfWatchDog extends Thread
{
	/**
	 * Milliseconds between checks; SSOConfManager overwrites it from configuration before starting
	 * the thread.
	 */
	protected int timeInterval = 30 * 1000;

	private boolean terminate = false;

	private static Logger log = Logger.getLogger(SSOConfWatchDog.class);

	private static final String lhead = "[SSOConfWatchDog] ";

	// Configuration file of ACL
	private String aclConfFilePath = "../conf/acl.dat";

	// Configuration file of SSO AgentServlet
	private String ssoConfFilePath = "../conf/sso.conf";
	
	// Configuration file of SSO Protocol 
	private String sso10ConfFilePath = "../conf/sso10.conf";

	private File aclConfFile = null;
	private File ssoConfFile = null;
	private File sso10ConfFile = null;

	/**
	 * File.lastModified returns 0 for a missing file, so a file being created or deleted also
	 * counts as a change.
	 */
	private long aclLastModifiedTime = 0;
	private long ssoLastModifiedTime = 0;
	private long sso10LastModified = 0;

	/**
	 * The default paths above are replaced here with values from SSOConf.
	 */
	public SSOConfWatchDog()
	{
		SSOConf conf = SSOConf.getInstance();
		// 1. Track ACL file
		aclConfFilePath = conf.aclFile;
		
		if (log.isDebugEnabled())
		{
			log.debug(lhead + "aclConfFilePath: " + aclConfFilePath);
		}
		aclConfFile = new File(aclConfFilePath);
		aclLastModifiedTime = aclConfFile.lastModified();
		if (log.isDebugEnabled())
		{
			log.debug(lhead + "m_acl_lastModified: "
					+ KADateTool.getDateFormat(aclLastModifiedTime));
		}
		// 2. Track sso.conf
		ssoConfFilePath = conf.ssoHomeDir + "/conf/sso.conf";
		if (log.isDebugEnabled())
		{
			log.debug(lhead + "ssoConfFilePath: " + ssoConfFilePath);
		}
		ssoConfFile = new File(ssoConfFilePath);
		ssoLastModifiedTime = ssoConfFile.lastModified();
		if (log.isDebugEnabled())
		{
			log.debug(lhead + "m_sso_lastModified: "
					+ KADateTool.getDateFormat(ssoLastModifiedTime));
		}
		// 3. Track sso10.conf
		sso10ConfFilePath = conf.ssoConfFile;
		if (log.isDebugEnabled())
		{
			log.debug(lhead + "sso10ConfFilePath: " + sso10ConfFilePath);
		}
		sso10ConfFile = new File(sso10ConfFilePath);
		sso10LastModified = sso10ConfFile.lastModified();
		if (log.isDebugEnabled())
		{
			log.debug(lhead + "m_sso10_lastModified: "
					+ KADateTool.getDateFormat(sso10LastModified));
		}
	}

	public void setTimeInterval(int interval)
	{
		timeInterval = interval;
	}

	/**
	 * The first check happens as soon as the thread starts. Because quit only sets a flag, the
	 * loop ends after the current wait returns; an interval of 0 makes wait block until notified.
	 */
	public void run()
	{
		while (!terminate)
		{
			checkConfStatus();
			try
			{
				synchronized (this){
					wait(timeInterval);
				}
			} catch (InterruptedException e){
				log.error(lhead + e.getMessage(), e);
			}
		}
	}

	public void checkConfStatus()
	{
		// 1. Check ACL status
		checkACL();

		// 2. Check SSOConf status
		checkSSOConf();
		
		// 3. Check SSO10ProtocolConf status
		checkSSOProtocolConf();
	}

	/**
	 * The reload runs on this thread: stopWatchDog sets this thread's terminate flag and clears
	 * the singleton, and the second getInstance builds a new manager with its own watch dog. The
	 * timestamp is updated even if the reload fails, so a bad file is not retried until it changes
	 * again.
	 */
	public void checkACL()
	{
		long aclRecentlyModified = aclConfFile.lastModified();
		if (aclLastModifiedTime != aclRecentlyModified)
		{
			if(log.isDebugEnabled()){
				log.debug(lhead + "Last ACL Modified = "
						+ KADateTool.getDateFormat(aclLastModifiedTime));
				log.debug(lhead + "Recently ACL Modified = "
							+ KADateTool.getDateFormat(aclRecentlyModified));
			}
			
			// ACL 값을 초기화
			try
			{
				
				SSOConfManager.getInstance().stopWatchDog();
				SSOConfManager.getInstance();
			} catch (SSOException ex)
			{
				log.error(lhead + "Failed to reinitialize ACL Information. ", ex);
			}
			aclLastModifiedTime = aclRecentlyModified;
		}
	}

	public void checkSSOConf()
	{
		long ssoRecentlyModified = ssoConfFile.lastModified();
		if (ssoLastModifiedTime != ssoRecentlyModified)
		{
			if(log.isDebugEnabled()){
				log.debug(lhead + "Last SSOConf Modified = "
					+ KADateTool.getDateFormat(ssoLastModifiedTime));
				log.debug(lhead + "Recently SSOConf Modified = "
						+ KADateTool.getDateFormat(ssoRecentlyModified));
			}
			// Dependent singletons are destroyed before the configuration, and LiveCheckManager is
			// recreated only after SSOConf.getInstance has rebuilt it.
			LiveCheckManager.getInstance().destoryInstnace();
			SSOConf conf = SSOConf.getInstance();
			SessionKey.getInstance().destory();
			conf.destory();
			conf = SSOConf.getInstance();
			LiveCheckManager.getInstance();
			ssoLastModifiedTime = ssoRecentlyModified;
		}
	}
	
	public void checkSSOProtocolConf()
	{
		StringBuffer errors = new StringBuffer();
		long sso10RecentlyModified = 0;
		if(sso10ConfFile != null){
			sso10RecentlyModified = sso10ConfFile.lastModified();
		
			if (sso10LastModified != sso10RecentlyModified)
			{
				if(log.isDebugEnabled()){
					log.debug(lhead + "Last SSO10ProtocolConf Modified = "	+ sso10ConfFilePath);
					log.debug(lhead + "Recently SSO10ProtocolConf Modified = "
							+ KADateTool.getDateFormat(sso10RecentlyModified));
				}
				SSO10Conf conf = SSO10Conf.getInstance();
				// A read failure is only logged; the timestamp still advances, so the file is not
				// reread until it changes again.
				if(!conf.readConf(errors)){
					log.error(lhead + errors.toString());
				}
				sso10LastModified = sso10RecentlyModified;
			}
		}
	}

	public void quit()
	{
		terminate = true;
	}
}
