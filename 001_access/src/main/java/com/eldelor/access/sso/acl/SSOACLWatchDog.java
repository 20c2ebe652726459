/*
 * Runs as a background thread that polls the ACL file's last-modified time and calls
 * SSOACLManager.reInitialize whenever that time changes; quit ends the loop.
 */
package com.eldelor.access.sso.acl;

import com.eldelor.access.util.SSOException;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * ACL 설정 파일 변화 관찰 
 * @see com.eldelor.access.sso.acl.SSOACLManager
 */
public class SSOACLWatchDog extends Thread {

	/**
	 * Milliseconds between checks; the value is 30000 unless setTimeInterval overrides it before
	 * start.
	 */
	protected int timeInterVal = 30000;
	private boolean terminate = false;
    private static Logger Loger = Logger.getLogger(SSOACLWatchDog.class.getName());

	private String aclConfFilePath = "../conf/acl.dat";
    private File aclConfFile = null;
	
    private long m_lastModified = 0;
    
    /** 생성자 */
    public SSOACLWatchDog(String filePath) {
    	this.aclConfFilePath = filePath;
    	
    	aclConfFile = new File(aclConfFilePath);
        // The baseline is taken at construction, so only later edits trigger a reload.
        m_lastModified = aclConfFile.lastModified();    	
    }
    
    /** 주기적인 감시 간격 설정 Interval time setting */
    public void setTimeInterval(int interval) {
    	timeInterVal = interval;
    }
    
    /** WatchDog Thread 실제 작업 run */
    public void run() {
		while (!terminate) {
			try {
				// The thread sleeps before its first check. An interrupt only cuts the sleep
				// short, and the loop then tests terminate again.
				Thread.sleep(timeInterVal);
				checkConfStatus();
			} catch (InterruptedException ex) {
			}
		}
    }
    
    /** 설정파일의 마지막 modified에 따라 ACL 정보 reset */
    public void checkConfStatus() {
    	long recentlyModified = aclConfFile.lastModified();
    	// Any difference counts, including a drop to 0 when the file is missing. The timestamp is
    	// recorded before reloading, so a failed reload is not retried until the file changes
    	// again.
    	if(m_lastModified != recentlyModified) {
    		if (Loger.isDebugEnabled()) {
    			Loger.debug(new StringBuffer("Last Modified = ").append(m_lastModified).toString());
    			Loger.debug(new StringBuffer("Recently Modified = ").append(recentlyModified).toString());
    		}
    		m_lastModified = recentlyModified;
    		try {
    			SSOACLManager.reInitialize();
    		} catch (SSOException ex) {
    			Loger.error("Failed to reinitialize ACL Information. ", ex);
    		}
    	}
    }
    
    /** WatchDog Thread 종료 quit */
    public void quit() {
		terminate = true;
		interrupt();
    }	
}
