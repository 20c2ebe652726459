package com.eldelor.access.wrapper;

import static com.eldelor.access.wrapper.WrapperTestSupport.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

import com.eldelor.access.wrapper.api.SSOService;
import com.eldelor.access.wrapper.sso.SSOConf;

/** Started as a user starts it, with no verified licence, the wrapper agent stops at the licence. */
public class WrapperLicenceTest {

	@AfterClass
	public static void tearDown() throws Exception {
		stop();
	}

	@Test
	public void filterAndApiStopAtTheLicence() throws Exception {
		home("", "");
		startSSOServer();
		startJetty("*.jsp");
		assertNull(SSOConf.getInstance());

		final boolean[] reached = new boolean[1];
		page = (req, res) -> reached[0] = true;
		assertEquals("500", http("GET", app + "/protected/index.jsp", null)[0]);
		assertFalse(reached[0]);

		assertEquals("stopped", call("/api", (req, res) -> {
			try {
				return SSOService.getInstance().ssoGetLoginData(req);
			} catch (NullPointerException e) {
				return "stopped";
			}
		})[2]);
		assertNull(System.getProperty("eldelor_license_cer"));
	}
}
