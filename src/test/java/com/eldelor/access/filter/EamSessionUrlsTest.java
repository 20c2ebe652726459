/*
 * Runs the EAM example with session.type=memory and drives the agent URLs /agent/monitor.html and
 * /agent/logout.html through a logged-in Browser. The monitor's answer is encrypted with SSOCrypto
 * and, once decrypted, lists the uid and client address. The force logout takes an encrypted uid
 * followed by "$" in its data parameter. The second test keeps four threads making new sessions
 * while the monitor is fetched 200 times, and every fetch must answer 200.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.atomic.AtomicBoolean;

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
		// After alice logs in over the loopback address, the decrypted listing starts with her uid
		// and then 127.0.0.1.
		String info = SSOCrypto.doDecrypt(b.getNoFollow(site.url("/agent/monitor.html")).body(), "");
		assertTrue(info, info.startsWith("alice,127.0.0.1,"));

		// The encrypted text can hold characters that are not allowed in a query, so it is
		// URL-encoded before it goes into data.
		String data = URLEncoder.encode(SSOCrypto.doEncrypt("alice$", ""), "UTF-8");
		assertEquals("OK", b.getNoFollow(site.url("/agent/logout.html?data=" + data)).body());
		// Once the session is ended the protected page redirects to the login again, and the
		// monitor has no session to list.
		assertEquals(302, b.getNoFollow(site.url("/protected/index.jsp")).statusCode());
		assertEquals("", b.getNoFollow(site.url("/agent/monitor.html")).body());
		// a user with no session left
		assertEquals("OK", b.getNoFollow(site.url("/agent/logout.html?data=" + data)).body());
	}

	/** Other visitors' sessions made while the monitor lists them do not break the listing. */
	@Test
	public void monitorListsWhileSessionsAreMade() throws Exception
	{
		ExampleSite site = EamFilterTest.site;
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		b.login("/protected/index.jsp", "alice", "alice-pw");
		// One shared client with no cookie handler, so each visit is a new visitor rather than
		// alice.
		HttpClient visitors = HttpClient.newHttpClient();
		HttpRequest visit = HttpRequest.newBuilder(URI.create(site.url("/protected/index.jsp"))).build();
		AtomicBoolean done = new AtomicBoolean();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				try {
					// Each visitor loops until done is set; a failed send ends that visitor
					// without failing the test.
					while (!done.get())
						visitors.send(visit, HttpResponse.BodyHandlers.discarding());
				} catch (Exception e) {
				}
			});
			threads[t].start();
		}
		try {
			for (int i = 0; i < 200; i++) {
				HttpResponse<String> r = b.getNoFollow(site.url("/agent/monitor.html"));
				assertEquals(r.body(), 200, r.statusCode());
			}
		} finally {
			// Setting done in finally stops and joins the visitor threads even when an assertion
			// above fails.
			done.set(true);
			for (int t = 0; t < threads.length; t++)
				threads[t].join();
		}
	}
}
