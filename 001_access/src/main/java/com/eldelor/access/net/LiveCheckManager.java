/*
 * Runs one background thread that keeps an alive flag on each SSO server in the configured list
 * and tells registered LiveCheckable listeners whether any server is up. getInstance builds the
 * single instance, copies the timing settings from SSOConf and starts the thread. Each pass of run
 * tries a connection to every server, sets its isAlive flag, then calls notifyDown or notifyAlive
 * on every listener. After that it sleeps for the short emergency interval when no server
 * answered, or for the normal detect interval otherwise. getServer and getServerIP read the same
 * flags to pick a server.
 */
package com.eldelor.access.net;

import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOLogger;
import com.eldelor.access.util.SSOServerInfo;

import java.util.ArrayList;

public class LiveCheckManager extends Thread {
	private static LiveCheckManager instance = null;
	public static int DOWN = 0;
	public static int ALIVE = 1;

	/**
	 * Holds milliseconds; init replaces these defaults with the SSOConf values.
	 */
	private int  detectInterval = 60 * 1000;
	private int EMERGENCY_INTERVAL = 15 * 1000;

	private int  connTimeout = 3000;

	private int  readTimeout = 0;
	private int  retryCount = 1;

	private ArrayList svrList = null;
	private boolean terminated = false;
	private ArrayList eventCallBackList = new ArrayList();

	/**
	 * Synchronized, so concurrent first calls still create the instance, and start its thread,
	 * only once.
	 */
	public static synchronized LiveCheckManager getInstance() {
		if (instance == null) {
			instance = new LiveCheckManager();
			instance.init();
		}

		return instance;
	}

	private void init() {
		// SSOConf gives seconds, and each value is turned into milliseconds here, e.g. a detect
		// interval of 60 becomes 60000.
		detectInterval = SSOConf.detectInterval*1000;
		EMERGENCY_INTERVAL = SSOConf.EMERGENCY_INTERVAL*1000;
		connTimeout = SSOConf.connTimeout*1000;
		readTimeout = SSOConf.readTimeout*1000;
		retryCount = SSOConf.retryCount;

		// Keeps the same list object as SSOConf.serverList, so the isAlive flags that run sets are
		// seen through either reference, and list order decides which server is preferred.
		svrList = SSOConf.serverList;

		// Starting comes last, after svrList is set, because run reads svrList at once.
		instance.start();
	}

	/**
	 * The getters return whole seconds by integer division, e.g. 2500 ms gives 2, and the setters
	 * take seconds and multiply by 1000.
	 */
	public int getReadTimeout() {
		return readTimeout / 1000;
	}

	public int getConnTimeout() {
		return connTimeout / 1000;
	}

	public int getDetectInterval() {
		return detectInterval / 1000;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout*1000;
	}

	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout*1000;
	}

	public void setDetectInterval(int detectInterval) {
		this.detectInterval = detectInterval*1000;
	}

	public int getRetryCount() {
		return this.retryCount;
	}

	private LiveCheckManager() {
	}

	/**
	 * The new listener gets the current state right away rather than waiting for the next pass of
	 * run.
	 */
	public void addLiveCheckable(LiveCheckable callee) {
		eventCallBackList.add(callee);

		if (isAllDown()) {
			callee.notifyDown();
		}
		else{
			callee.notifyAlive();
		}
	}

	public void removeLiveCheckable(LiveCheckable callee) {
		int size = 0;
		size = eventCallBackList.size();

		LiveCheckable lc = null;

		for (int i = 0; i < size; i++) {
			lc = (LiveCheckable) eventCallBackList.get(i);

			// Matches by identity and removes only the first match.
			if (lc == callee) {
				eventCallBackList.remove(i);
				return;
			}
		}
	}

	/**
	 * Returns the first alive server in list order, skipping null entries, or null when none is
	 * alive.
	 */
	public SSOServerInfo getServer() {
		int size = 0;
		size = svrList.size();
		SSOServerInfo svrInfo = null;

		for (int i = 0; i < size; i++) {
			svrInfo = (SSOServerInfo) svrList.get(i);

			if (svrInfo != null) {
				if (svrInfo.isAlive) {
					return svrInfo;
				}
			}
		}

		return null;
	}

	public String getServerIP() {
		int size = 0;
		size = svrList.size();
		SSOServerInfo svrInfo = null;

		for (int i = 0; i < size; i++) {
			svrInfo = (SSOServerInfo) svrList.get(i);

			if (svrInfo != null) {
				if (svrInfo.isAlive) {
					return svrInfo.ssoServerHost;
				}
			}
		}

		return null;
	}

	public void run() {
		int size = 0;
		SSOServerInfo svrInfo = null;

		while (!terminated) {
			try {
				// If a probe throws anything other than SSOException, the catch below ends this
				// pass, and the remaining servers keep their flags from the last pass.
				size = svrList.size();

				for (int i = 0; i < size; i++) {
					svrInfo = (SSOServerInfo) svrList.get(i);

					if (liveCheck(svrInfo.ssoServerHost, svrInfo.liveCheckPort)) {
						svrInfo.isAlive = true;
					} else {
						svrInfo.isAlive = false;
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Listeners are notified on every pass, not only when the state changes.
			if (isAllDown()) {
				serverAllDown();
				sleepThread(EMERGENCY_INTERVAL);
			} else {
				serverAlive();
				sleepThread(detectInterval);
			}
		}
	}

	private void serverAllDown() {
		int size = 0;

		size = eventCallBackList.size();

		LiveCheckable lc = null;

		for (int i = 0; i < size; i++) {
			lc = (LiveCheckable) eventCallBackList.get(i);
			lc.notifyDown();
		}
	}

	private void serverAlive() {
		int size = 0;

		size = eventCallBackList.size();

		LiveCheckable lc = null;

		for (int i = 0; i < size; i++) {
			lc = (LiveCheckable) eventCallBackList.get(i);
			lc.notifyAlive();
		}
	}

	/**
	 * An empty server list counts as all down.
	 */
	private boolean isAllDown() {
		int size = svrList.size();

		SSOServerInfo svrInfo = null;

		for (int i = 0; i < size; i++) {
			svrInfo = (SSOServerInfo) svrList.get(i);

			if (SSOLogger.isDebug()) {
				SSOLogger.logger.debug("svrInfo ======= " + svrInfo);
			}

			if (svrInfo.isAlive)
				return false;
		}

		return true;
	}

	/**
	 * A server counts as alive when connect returns without SSOException, and the connection is
	 * closed at once. Other exceptions pass up to run.
	 */
	private boolean liveCheck(String ip, int port) throws SSOException {

		KAClientConnection conn = null;

		try {
			if (SSOLogger.isDebug()) {
				SSOLogger.logger.debug("live check :: connect to " + ip + ":"
						+ port);
			}

			conn = new KAClientConnection(ip, port, readTimeout, connTimeout);
			conn.connect();
			conn.cleanConnection();
			return true;

		} catch (SSOException ex) {
			if (conn != null)
				conn.cleanConnection();

			return false;
		}

	}

	private void sleepThread(long timeInterval) {
		try {
			// An interrupt only cuts the sleep short, and the loop goes on to its next pass.
			Thread.sleep(timeInterval);
		} catch (InterruptedException e) {

		}
	}

	public void shutdown() {
		// run checks this flag only at the top of each pass, so the thread leaves its loop once
		// the current pass and sleep end.
		terminated = true;
		interrupted();
	}

}
