/*
 * Runs the periodic expiry sweep for MemorySSOSessionMgr. Each loop calls checkExpire, swallowing
 * any exception so the thread keeps going, then sleeps for the configured minutes. shutdown sets
 * the stop flag and interrupts the sleep, so the loop exits at its next top check.
 */
package com.eldelor.access.session.impl;

import com.eldelor.access.util.SSOLogger;

import org.apache.log4j.Logger;

class WorkThread extends Thread {
	private long interVal ; // default
	private long workInterval;
	private MemorySSOSessionMgr manager;
	private boolean terminated;
	private static Logger Loger = Logger.getLogger(WorkThread.class.getName());
	
	public WorkThread(MemorySSOSessionMgr mgr, long time) {
		interVal = 30000;
		workInterval = 0;
		manager = null;
		terminated = false;		

		manager = mgr;
		// Converts minutes to milliseconds: a time of 5 sleeps 300,000 ms between passes.
		workInterval = time * 60 * 1000;
		if (SSOLogger.isDebug()) {
			SSOLogger.logger.debug("MemorySSOSessionMgr workThread created!!.");
		}
		
	}

	public void run() {
		if (SSOLogger.isDebug()) {
			SSOLogger.logger.debug("MemorySSOSessionMgr workThread Started.");
		}

		do {
			if (terminated) {
				break;
			}
			try {
				this.checkTime();
			} catch (Exception e) {
			}
			try {
				if (SSOLogger.isDebug()) {
					SSOLogger.logger.debug("MemorySSOSessionMgr workThread sleep :: " + workInterval);
				}
				// An interrupt from shutdown lands here; the loop then sees terminated and breaks.
				Thread.sleep(workInterval);
			} catch (InterruptedException ex) {
				if (SSOLogger.isDebug()) {
					SSOLogger.logger.debug("MemorySSOSessionMgr workThread exception ");
				}
			}
		} while (true);
	}

	private void checkTime() {
		if (SSOLogger.isDebug()) {
			SSOLogger.logger.debug("MemorySSOSessionMgr workThread checkTime ");
		}
		try {
			manager.checkExpire();
		} catch (Exception e) {
		}
	}

	public void shutdown() {
		terminated = true;
		interrupt();
	}

}
