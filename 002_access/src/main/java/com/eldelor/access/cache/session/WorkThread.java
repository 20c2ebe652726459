package com.eldelor.access.cache.session;

import org.apache.log4j.Logger;

/**
 * 만료된 세션정보를 주기적으로 처리하도록한다.
 */
class WorkThread extends Thread {
	private long interVal = 30000;	
	private long workInterval = 0;
	private SessionCacheMgr manager = null;
	private boolean terminated = false;
	
	private static Logger Loger = Logger.getLogger(WorkThread.class.getName());
	/**
	 * 작업시작 인터벌시간 설정
	 * @param mgr 세션 관리자
	 * @param time 검사 주기(분)
	 */
	public WorkThread(SessionCacheMgr mgr, long time) {
		manager = mgr;
		workInterval = time * 60 * 1000;
	}
	
	/**
	 * 인터벌시간마다 만료된 세션을 검사한다.
	 */
	public void run() {
		Loger.info("WorkThread Started.");
		
		// The first check runs as soon as the thread starts, before the first sleep.
		while(!terminated) {
			checkTime();
			try {
				sleep(workInterval);
			} catch(InterruptedException e) {}
		}
	}
	
	private void checkTime() {
		manager.checkExpire();
	}
	
	/**
	 * interrupt() wakes the sleep early so the loop sees terminated without waiting a full
	 * interval.
	 */
	public void shutdown() {
		this.terminated = true;
		interrupt();
	}
}
