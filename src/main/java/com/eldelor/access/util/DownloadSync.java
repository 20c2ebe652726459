/*
 * A one-shot completion gate: startDownload clears the flag, and waitComplete blocks until
 * endDownload sets it and wakes all waiters.
 */
package com.eldelor.access.util;

/**
 * Synchronization 클래스
 */
public class DownloadSync {
	
	/** download flag*/
	protected boolean m_bDown = false;

	public synchronized void startDownload() {
		m_bDown = false;
	}

	public synchronized void waitComplete() {
		while (!m_bDown) {
			try {
				wait();
			}
			catch (Exception e) {
			}
		}
	}

	public synchronized void endDownload() {
		m_bDown = true;
		notifyAll();
	}
}
