/*
 * Starts the wrapper filter with a one-unit watchdog interval and live checks turned off. It then
 * rewrites acl.conf, sso10.conf and sso.conf one by one and polls until each change takes effect:
 * a new protected path, a new error URL, and replaced general settings. The helpers change() and
 * await() are shared by each of these steps.
 */
package com.eldelor.access.wrapper;

import static com.eldelor.access.wrapper.WrapperTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;

/** The configuration watch dog picks up changed files while the filter runs. */
public class WrapperConfWatchDogTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// The watchdog interval is set to 1 so changes are noticed quickly; live checks are off.
		startLicensed("sso.watchdog.interval=1\nservice.livecheck=off\n", "");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		stop();
	}

	/**
	 * Rewrites a file under home and moves its modification time two seconds past the old one, so
	 * the watchdog sees a newer time even if the write lands within the same timestamp tick.
	 */
	static void change(String path, String text) throws Exception {
		File f = new File(home + path);
		long before = f.lastModified();
		write(path, text);
		f.setLastModified(before + 2000);
	}

	/**
	 * Polls up to 100 times, 100 ms apart, about ten seconds in all, then asserts the condition
	 * once more so a timeout fails the test.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++)
			Thread.sleep(100);
		assertTrue(done.call());
	}

	@Test
	public void changedFilesAreReloaded() throws Exception {
		// /new is not in the ACL yet, so the page is served at once.
		assertEquals("200", http("GET", app + "/new/page.jsp", null)[0]);
		change("conf/acl.conf", "/protected/-;form-based\n/new/-;form-based\n");
		// Once /new/- is in the ACL, the request is redirected to log in.
		await(() -> "302".equals(http("GET", app + "/new/page.jsp", null)[0]));

		change("conf/sso10.conf", "sso10.service.type=integrate\nsso10.error.url=/other-error.jsp\n");
		await(() -> "/other-error.jsp".equals(SSO10Conf.getInstance().errorUrl));

		// sso.conf: the old settings are dropped and read again behind the licence check, where
		// the stand-in licence verifier stops them
		SSOConf before = SSOConf.getInstance();
		change("conf/sso.conf", new String(java.nio.file.Files.readAllBytes(new File(home + "conf/sso.conf").toPath()))
				+ "agent.filter.json.set=true\n");
		// Waits until the held settings object has been replaced; it then must be null.
		await(() -> SSOConf.getInstance() != before);
		assertNull(SSOConf.getInstance());
	}
}
