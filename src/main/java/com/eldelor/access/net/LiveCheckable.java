package com.eldelor.access.net;

/**
 * alive event callback interface
 */
public interface LiveCheckable {
	/**
	 * Called on registration and after each check round.
	 */
	public void notifyAlive();

	public void notifyDown();
}
