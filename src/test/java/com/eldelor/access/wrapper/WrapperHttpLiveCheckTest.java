package com.eldelor.access.wrapper;

import static com.eldelor.access.wrapper.WrapperTestSupport.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The wrapper's default live check (HTTP, without using.livecheck.anotherPort), behind the licence. */
public class WrapperHttpLiveCheckTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// startLicensed waits until the live check has found the server alive
		startLicensed("using.livecheck.anotherPort=false\n", "");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		stop();
	}

	@Test
	public void httpLiveCheckFindsServerAndProtectedPageGoesToLogin() throws Exception {
		cookie = null;
		String[] res = http("GET", app + "/protected/index.jsp", null);
		assertEquals("302", res[0]);
		assertTrue(res[1], res[1].startsWith("http://127.0.0.1:" + ssoPort + "/SSO/pmi-sso.jsp?"));
	}
}
