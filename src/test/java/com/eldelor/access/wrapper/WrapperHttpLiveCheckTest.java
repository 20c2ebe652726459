package com.eldelor.access.wrapper;

import static com.eldelor.access.wrapper.WrapperTestSupport.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.util.SSOServerInfo;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.SSOConf;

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

	@Test
	public void checkerRestartsAfterShutdownAndChecksEveryServer() throws Exception {
		LiveCheckManager.getInstance().shutdown();
		assertTrue(LiveCheckManager.getInstance().isAlive());

		// three servers: the third, up until now, is down and found down
		java.util.List servers = SSOConf.getInstance().serverList;
		SSOServerInfo third = new SSOServerInfo("127.0.0.1:1:0:0:1");
		third.isAlive = true;
		servers.add(new SSOServerInfo("127.0.0.1:1:0:0:1"));
		servers.add(third);
		try {
			LiveCheckManager.getInstance().destoryInstnace();
			LiveCheckManager.getInstance();
			for (int i = 0; i < 100 && third.isAlive; i++)
				Thread.sleep(100);
			assertFalse(third.isAlive);
		} finally {
			servers.subList(1, servers.size()).clear();
			LiveCheckManager.getInstance().destoryInstnace();
			awaitLiveServer();
		}
	}
}
