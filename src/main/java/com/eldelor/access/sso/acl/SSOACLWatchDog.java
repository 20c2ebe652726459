/*
 * Runs as a background thread that polls the modification times of the ACL file and of
 * conf/sso.conf under SSOConf.ssoHomeDir. It waits SSOConf.aclWatchDogInterval seconds between
 * checks. A changed ACL time triggers SSOACLManager.reInitialize, and a changed sso.conf time
 * rereads the bypass and interval settings through SSOConf. Baselines are taken in the
 * constructor, so only changes after construction count. quit sets the stop flag and interrupts
 * the sleep.
 */
package com.eldelor.access.sso.acl;

import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;

import java.io.File;

import org.apache.log4j.Logger;

public class SSOACLWatchDog extends Thread
{
	protected int timeInterVal = 30000;
	private boolean terminate = false;
	private static Logger Loger = Logger.getLogger(SSOACLWatchDog.class.getName());

	private String aclConfFilePath = "../conf/acl.dat";
	private String ssoConfPath = "../conf/sso.conf";
	private File aclConfFile = null;
	private File ssoConfFile = null;
	private long m_lastModified = 0L;
	private long ssoConfModified = 0L;

	public SSOACLWatchDog(String filePath)
	{
		aclConfFilePath = filePath;
		// ssoHomeDir is joined without a separator, so it must already end with one for the path
		// to resolve.
		ssoConfPath = new StringBuffer(String.valueOf(SSOConf.ssoHomeDir)).append("conf/sso.conf").toString();
		aclConfFile = new File(aclConfFilePath);
		ssoConfFile = new File(ssoConfPath);
		// File.lastModified returns 0 for a missing file, so a file that appears later counts as a
		// change.
		m_lastModified = aclConfFile.lastModified();
		ssoConfModified = ssoConfFile.lastModified();
	}

	public void setTimeInterval(int interval)
	{
		this.timeInterVal = interval;
	}

	public void run()
	{
		while (!terminate)
		{
			try
			{
				// The interval is read from SSOConf on every pass, so a new value loaded from
				// sso.conf applies from the next cycle.
				sleep(SSOConf.aclWatchDogInterval * 1000);
				checkConfStatus();
			} catch (InterruptedException ex)
			{}
		}
	}

	/**
	 * check ACL file and sso.conf modified time; reloads whichever has changed
	 */
	public void checkConfStatus()
	{
		checkAcl();
		checkSsoConf();
	}

	public void checkAcl()
	{
		long recentlyModified = aclConfFile.lastModified();

		// Any difference in time, earlier or later, triggers a reload. A failed reload is only
		// logged, and the new time is still stored below, so the same edit is not retried.
		if (m_lastModified != recentlyModified)
		{
			if (Loger.isDebugEnabled())
			{
				Loger.debug(new StringBuffer("checkAcl Last Modified = ").append(m_lastModified).toString());
				Loger.debug(new StringBuffer("checkAcl Recently Modified = ").append(recentlyModified).toString());
			}
			try
			{
				SSOACLManager.reInitialize();
			} catch (SSOException ex)
			{
				Loger.error("Failed to reinitialize ACL Information. ", ex);
			}

		}
		m_lastModified = recentlyModified;
	}
	public void checkSsoConf()
	{
		long recentlyModified = ssoConfFile.lastModified();

		if (ssoConfModified != recentlyModified)
		{
			if (Loger.isDebugEnabled())
			{
				Loger.debug(new StringBuffer("checkSsoConf Last Modified = ").append(ssoConfModified).toString());
				Loger.debug(new StringBuffer("checkSsoConf Recently Modified = ").append(recentlyModified).toString());
			}
			SSOConf.readByPassWachDogTimeConfig(ssoConfPath);
			Loger.debug(new StringBuffer("checkSsoConf useByPass : ").append(SSOConf.useByPass).toString());
			Loger.debug(new StringBuffer("checkSsoConf WatchDogInterval : ").append(SSOConf.aclWatchDogInterval).toString());
		}
		ssoConfModified = recentlyModified;
	}

	public void quit()
	{
		// The flag is set before interrupting, so the loop exits once the broken sleep returns to
		// the while check.
		terminate = true;
		this.interrupt();
	}
}
