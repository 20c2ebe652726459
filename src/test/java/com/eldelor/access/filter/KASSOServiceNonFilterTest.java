/*
 * Drives the example site built from example/webapp-nonfilter, where page code calls the agent
 * directly, through a login with a browser client that keeps its cookies. A protected page must
 * first answer with a redirect to the SSO server's login page; after bob signs in, the browser
 * lands back on that page and the page prints the result code, message, uid and cn. The site is
 * held in a static field so the class-level teardown can stop it.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;

/** The non-filter agent, called by the pages of example/webapp-nonfilter. */
public class KASSOServiceNonFilterTest {

	static ExampleSite site;

	@AfterClass
	public static void stop() throws Exception {
		site.stop();
	}

	@Test
	public void pageRedirectsToLoginThenShowsTheUser() throws Exception {
		site = new ExampleSite().start("example/webapp-nonfilter");
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		String page = site.url("/protected/index.jsp");
		// The first request is sent before the live check is awaited, and its answer is ignored;
		// only the response after the wait is checked.
		b.getNoFollow(page);
		site.awaitLiveCheck();
		HttpResponse<String> r = b.getNoFollow(page);
		assertEquals(302, r.statusCode());
		// The redirect must point at pmi-sso2.jsp on the SSO server's own port, with its
		// parameters after the '?'.
		assertTrue(r.headers().firstValue("Location").get().startsWith("http://127.0.0.1:" + site.ssoPort + "/SSO/pmi-sso2.jsp?"));
		// login follows the whole sign-in for the page and returns the last response, whose URI
		// must be the page first asked for.
		r = b.login("/protected/index.jsp", "bob", "bob-pw");
		assertEquals(page, r.uri().toString());
		assertTrue(r.body(), r.body().contains("code=0 message=success uid=bob cn=Bob Lee"));
	}
}
