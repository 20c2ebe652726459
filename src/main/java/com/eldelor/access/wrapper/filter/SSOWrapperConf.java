/*
 * Lazily created singleton; initailize holds no logic.
 */
package com.eldelor.access.wrapper.filter;

public class SSOWrapperConf {
	public static SSOWrapperConf config = null;
	private static Object _LOCK = new Object();

	private SSOWrapperConf()	{}
	
	/**
	 * lock을 거는 방식에 대한 고려 필요 ...
	 */
	public static SSOWrapperConf getInstance() {
		// The instance is built and initailize runs under _LOCK on a call that sees config null.
		if (config == null) {
			synchronized (_LOCK) {
				config = new SSOWrapperConf();
				config.initailize();
			}
		}
		return config;
	}

	public void initailize() {
	}

}
