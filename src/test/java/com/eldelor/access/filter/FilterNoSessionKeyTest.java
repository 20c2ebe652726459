/*
 * Starts the example with use.session.key=false and checks two things that need the session key. A
 * pmi-sso-return2 token ends at /error.jsp with the "Does not exist NEW KEY." message, where the
 * same token with a key gives a decryption error. FedQuery.MakeParam returns null instead of a
 * parameter.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;
import com.eldelor.access.api.FedQuery;

/** The example with use.session.key=false: what needs the session key fails with its own error. */
public class FilterNoSessionKeyTest {

	static ExampleSite site;

	@AfterClass
	public static void stop() throws Exception {
		site.stop();
	}

	@Test
	public void tokenAndFedqueryNeedTheSessionKey() throws Exception {
		// site is assigned here rather than in a @BeforeClass method, so stop works only after
		// this line has run.
		site = new ExampleSite("use.session.key=false").start().awaitLiveCheck();
		HttpResponse<String> r = new ExampleSite.Browser(site).get(site.url("/protected/index.jsp?pmi-sso-return2=bm90IGEgdG9rZW4="));
		assertEquals("/error.jsp", r.uri().getPath());
		assertTrue(r.body(), r.body().contains("errorMsg=Does not exist NEW KEY."));
		assertEquals(null, new FedQuery().MakeParam("mid-alice", "example-agent", "/x"));
	}
}
