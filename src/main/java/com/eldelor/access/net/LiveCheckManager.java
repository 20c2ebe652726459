/*
 * Runs one background thread, created on first getInstance, that repeatedly probes every
 * configured server and records the result in each SSOServerInfo.isAlive. A probe is an HTTP
 * request to the server's live-check URL or a plain TCP connect through KAClientConnection, as
 * SSOConf.useHttpLiveCheck selects. After each pass, registered LiveCheckable callbacks all get
 * notifyDown if no server is alive, and the next pass comes after the emergency interval;
 * otherwise they get notifyAlive and the normal interval applies. getServer and getServerIP read
 * the same flags and return the first alive entry.
 */
package com.eldelor.access.net;

import com.eldelor.access.sso.sso10.SSO10Conf;
import com.eldelor.access.util.KAHttpConnection;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOLogger;
import com.eldelor.access.util.SSOServerInfo;

import java.util.ArrayList;

/**
 * 서버 alive check
 */
public class LiveCheckManager extends Thread {
	/**
	 * The timeouts are static and in milliseconds because the static liveCheck methods read them.
	 */
	private static LiveCheckManager instance = null;
	public static int DOWN = 0;
	public static int ALIVE = 1;

	// 일반적인 체크 간격 (1분)
	private int detectInterval = 60000;

	// 긴급 체크 간격 (15초)
	private int EMERGENCY_INTERVAL = 15000;
	private static int connTimeout = 3000;
	private static int readTimeout = 0;
	private int retryCount = 1;

	/**
	 * Holds the same list object as SSOConf.serverList, so isAlive flags written here are seen
	 * through that list.
	 */
	private ArrayList svrList = null;
	private boolean terminated = false;
	private ArrayList eventCallBackList = new ArrayList();

	/**
	 * Synchronized so only one instance is created and started; the first caller also waits out
	 * the 300 ms pause in init.
	 */
	public static synchronized LiveCheckManager getInstance() {
		if (instance == null) {
			instance = new LiveCheckManager();
			instance.init();
		}
		return instance;
	}

	/**
	 * Converts configured seconds to milliseconds, for example 60 to 60000, then starts the thread
	 * and pauses 300 ms, ignoring any interrupt of that pause.
	 */
	private void init() {
		detectInterval = SSOConf.detectInterval * 1000;
		EMERGENCY_INTERVAL = SSOConf.EMERGENCY_INTERVAL * 1000;
		connTimeout = SSOConf.connTimeout * 1000;
		readTimeout = SSOConf.readTimeout * 1000;
		retryCount = SSOConf.retryCount;

		this.svrList = SSOConf.serverList;

		instance.start();

		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Dividing by 1000 truncates, so 1500 ms is reported as 1.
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

	// 단위는 초(seconds)
	public void setReadTimeout(int timeout) {
		// Because the field is static, this changes every later TCP probe.
		LiveCheckManager.readTimeout = timeout * 1000;
	}

	public void setConnTimeout(int timeout) {
		LiveCheckManager.connTimeout = timeout * 1000;
	}

	// 주기 적 체크 간격
	// 단위는 초(seconds)
	public void setDetectInterval(int interval) {
		this.detectInterval = interval * 1000;
	}

	public int getRetryCount() {
		return retryCount;
	}

	private LiveCheckManager() {

	}

	/**
	 * A new callback is told the current state at once from the flags as they stand now.
	 */
	public void addLiveCheckable(LiveCheckable callee) {
		eventCallBackList.add(callee);
		if (isAllDown()) {
			callee.notifyDown();
		} else {
			callee.notifyAlive();
		}
	}

	/**
	 * Matches by identity and removes only the first occurrence.
	 */
	public void removeLiveCheckable(LiveCheckable callee) {
		int size = 0;

		size = eventCallBackList.size();

		LiveCheckable lc = null;

		for (int i = 0; i < size; i++) {
			lc = (LiveCheckable) eventCallBackList.get(i);
			if (lc == callee) {
				eventCallBackList.remove(i);
				return;
			}
		}

	}

	/**
	 * List order sets the preference, and null means no server is currently marked alive.
	 */
	public SSOServerInfo getServer() {

		int size = 0;

		size = svrList.size();
		SSOServerInfo svrInfo = null;

		for (int i = 0; i < size; i++) {
			svrInfo = (SSOServerInfo) svrList.get(i);
			if (svrInfo.isAlive) {
				return svrInfo;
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
			if (svrInfo.isAlive) {
				return svrInfo.ssoServerHost;
			}
		}

		return null;

	}

	/**
	 * Loops until shutdown sets terminated; an exception midway through a pass is printed and the
	 * notification still uses the flags updated so far.
	 */
	public void run() {
		int size = 0;

		SSOServerInfo svrInfo = null;

		while (!terminated) {
			try {
				size = svrList.size();
				for (int i = 0; i < size; i++) {
					svrInfo = (SSOServerInfo) svrList.get(i);
					if (SSOConf.useHttpLiveCheck) {
						if (liveCheck(svrInfo)) {
							svrInfo.isAlive = true;
						} else {
							svrInfo.isAlive = false;
						}
					} else {
						if (liveCheck(svrInfo.ssoServerHost,
								svrInfo.liveCheckPort)) {
							svrInfo.isAlive = true;
						} else {
							svrInfo.isAlive = false;
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Callbacks are notified after every pass, even when nothing changed.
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
			if (svrInfo.isAlive) {
				return false;
			}
		}
		return true;

	}

	public static boolean liveCheck(String ip, int port) throws SSOException {
		KAClientConnection conn = null;
		try {
			if (SSOLogger.isDebug()) {
				SSOLogger.logger.debug("live check :: connect to " + ip + ":"
						+ port);
			}
			// The timeouts are turned back to seconds because the constructor multiplies by 1000;
			// 3000 ms becomes 3 and then 3000 again, but 1500 ms ends as 1000.
			conn = new KAClientConnection(ip, port, readTimeout / 1000, connTimeout / 1000);
			conn.connect();
			conn.cleanConnection();
			return true;
		} catch (SSOException ex) {
			if (conn != null) {
				conn.cleanConnection();
			}
			return false;
		}
	}

	/**
	 * The scheme comes from SSO10Conf.useSSL, and the server counts as alive only if the response
	 * body starts with "ok"; the connection is closed in finally.
	 */
	public static boolean liveCheck(SSOServerInfo svrInfo) throws SSOException {

		KAHttpConnection conn = null;
		StringBuffer sb = new StringBuffer();
		String resStr = "";

		try {
			if (SSOLogger.isDebug()) {
				SSOLogger.logger.debug("live check :: " + svrInfo.toString());
			}
			if (SSO10Conf.useSSL) {
				sb.append("https://");
			} else {
				sb.append("http://");
			}
			sb.append(svrInfo.getLiveCheckURL());
			conn = new KAHttpConnection();
			conn.connect(sb.toString());
			resStr = conn.recvHTTPData();

			if (resStr == null || !resStr.startsWith("ok")) {
				return false;
			}

			return true;
		} catch (SSOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disConnect();
			}
			conn = null;
		}

	}

	/**
	 * An interrupt ends the sleep early and is otherwise ignored.
	 */
	private void sleepThread(long timeInterval) {
		try {
			Thread.sleep(timeInterval);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The loop stops only when it next tests terminated, which can be a full sleep interval later.
	 */
	public void shutdown() {
		terminated = true;
		Thread.interrupted();
	}

}
