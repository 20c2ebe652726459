/*
 * Checks that EAM decisions loaded from the in-memory LDAP directory keep holding while
 * /refresh_policy.html reloads them and after the directory is gone. It reuses EamFilterTest's
 * static site and directory, so start must run EamFilterTest.start before the test reads
 * EamFilterTest.site. A background thread requests the refresh twenty times while the test thread
 * keeps asking for the admin page, which alice is denied.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;

/** The EAM policies loaded from LDAP stay in force while /refresh_policy.html reloads them, and
 * when a reload cannot reach the directory. */
public class EamPolicyReloadTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		EamFilterTest.start("session.type=was");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		EamFilterTest.stop();
	}

	@Test
	public void policiesStayInForceWhileReloadingAndWhenTheDirectoryIsDown() throws Exception
	{
		ExampleSite site = EamFilterTest.site;
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		b.login("/protected/index.jsp", "alice", "alice-pw");
		String denied = site.url("/error.jsp?errorCode=401&errorMsg=access+deny");

		// Each reload uses a fresh Browser without a login, and the loop below runs until this
		// thread ends, so every check overlaps the reloads.
		Thread reload = new Thread(() -> {
			try {
				for (int i = 0; i < 20; i++)
					new ExampleSite.Browser(site).getNoFollow(site.url("/refresh_policy.html"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		reload.start();
		while (reload.isAlive())
			assertEquals(denied, b.getNoFollow(site.url("/protected/admin/users.jsp")).headers().firstValue("Location").orElse(null));

		// With the directory shut down the next refresh cannot reach it, and the denial must still
		// come from the policies loaded before.
		EamFilterTest.dir.server.shutDown(true);
		b.getNoFollow(site.url("/refresh_policy.html"));
		assertEquals(denied, b.getNoFollow(site.url("/protected/admin/users.jsp")).headers().firstValue("Location").orElse(null));
	}
}
