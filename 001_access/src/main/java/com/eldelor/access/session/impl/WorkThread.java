/*
 * Background thread that calls MemorySSOSessionMgr.checkExpire and then sleeps for workInterval,
 * again and again until shutdown is called.
 */
package com.eldelor.access.session.impl;

import com.eldelor.access.util.SSOLogger;

import org.apache.log4j.Logger;

class WorkThread extends Thread {
	private long interVal=1000 * 60 * 60;
	private long workInterval = 0;
	private MemorySSOSessionMgr manager = null;
	private boolean terminated =false;
	private static Logger Loger = Logger.getLogger(WorkThread.class.getName());

	public WorkThread(MemorySSOSessionMgr mgr, long time) {
		this.manager = mgr;
		// time is in minutes, e.g. 5 gives 300000 ms.
		this.workInterval = time * 60 * 1000;
		if(SSOLogger.isDebug()) {
			SSOLogger.logger.debug("MemorySSOSessionMgr workThread created!!.");
		}
	}

	public void run() {
		if(SSOLogger.isDebug()) {
			SSOLogger.logger.debug("MemorySSOSessionMgr workThread Started.");
		}

		while (!terminated) {

			try {
				// Exceptions are swallowed, so one failed check does not stop later runs.
				checkTime();
			} catch (Exception e) {

			}

			try {
				if(SSOLogger.isDebug()) {

					SSOLogger.logger.debug("MemorySSOSessionMgr workThread sleep :: "
							+ workInterval);

				}

				Thread.sleep(workInterval);

			} catch (InterruptedException ex) {
				if (SSOLogger.isDebug()) {
					SSOLogger.logger.debug("MemorySSOSessionMgr workThread exception ");
				}
			}
		}

	}

	private void checkTime() {
		

		if(SSOLogger.isInfo()){
			SSOLogger.logger.info("MemorySSOSessionMgr workThread checkTime ");
		}

		try {
			manager.checkExpire();
		} catch (Exception e) {

		}
	}

	public void shutdown() {
		terminated =true;
		// The interrupt wakes the thread from its sleep, so the loop sees terminated and ends
		// without waiting out the full interval.
		interrupt();
	}
}
