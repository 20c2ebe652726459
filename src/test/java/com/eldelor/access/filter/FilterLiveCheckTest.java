/*
 * Starts the example with its SSO server running and checks that a protected page first redirects
 * to that server. The test then stops only the SSO server and waits until the live check lets the
 * same page through with 200, showing code=-1 message=fail. The site is created inside the test,
 * so stop relies on the test having run.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;

/** While the live check finds the SSO server down, the filter lets protected requests through. */
public class FilterLiveCheckTest {

	static ExampleSite site;

	@AfterClass
	public static void stop() throws Exception {
		site.jetty.stop();
	}

	@Test
	public void serverDownPassesTheRequest() throws Exception {
		site = new ExampleSite().start().awaitLiveCheck();
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		String page = site.url("/protected/index.jsp");
		HttpResponse<String> r = b.getNoFollow(page);
		assertEquals(302, r.statusCode());
		assertTrue(r.headers().firstValue("Location").get().startsWith("http://127.0.0.1:" + site.ssoPort + "/"));
		site.sso.stop();
		ExampleSite.await(() -> b.getNoFollow(page).statusCode() == 200);
		assertTrue(b.getNoFollow(page).body().contains("code=-1 message=fail"));
	}
}
