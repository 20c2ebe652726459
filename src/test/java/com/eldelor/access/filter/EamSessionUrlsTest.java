package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;
import com.eldelor.access.util.SSOCrypto;

/** With the agent's own (memory) sessions, the EAM step answers its monitor and force-logout URLs. */
public class EamSessionUrlsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		EamFilterTest.start("session.type=memory");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		EamFilterTest.stop();
	}

	@Test
	public void monitorListsSessionsAndForceLogoutEndsThem() throws Exception
	{
		ExampleSite site = EamFilterTest.site;
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		b.login("/protected/index.jsp", "alice", "alice-pw");
		String info = SSOCrypto.doDecrypt(b.getNoFollow(site.url("/agent/monitor.html")).body(), "");
		assertTrue(info, info.startsWith("alice,127.0.0.1,"));

		String data = URLEncoder.encode(SSOCrypto.doEncrypt("alice$", ""), "UTF-8");
		assertEquals("OK", b.getNoFollow(site.url("/agent/logout.html?data=" + data)).body());
		assertEquals(302, b.getNoFollow(site.url("/protected/index.jsp")).statusCode());
		assertEquals("", b.getNoFollow(site.url("/agent/monitor.html")).body());
	}
}
