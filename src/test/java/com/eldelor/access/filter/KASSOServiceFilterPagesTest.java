/*
 * Starts the example with livecheck.useHttp=true, UTF-8 responses and
 * sso10.use.ParamInLoginpage=true. start does not wait for the live check here, so each test calls
 * awaitLiveCheck before its first request. With the parameter set, a request with
 * pmi-sso-return2=none gets a 200 page that carries the return URL as a form value instead of a
 * redirect.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;

/**
 * The filter with the HTTP live check, UTF-8 responses, and the login page reached through a
 * posted form (sso10.use.ParamInLoginpage with the return URL).
 */
public class KASSOServiceFilterPagesTest {

	static ExampleSite site;

	@BeforeClass
	public static void start() throws Exception {
		site = new ExampleSite("livecheck.useHttp=true", "was.character.encoding=UTF-8");
		site.edit("conf/sso10.conf", "sso10.use.ssl=false",
				"sso10.use.ssl=false\nsso10.use.ParamInLoginpage=true");
		site.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		site.stop();
	}

	@Test
	public void httpLiveCheckFindsTheServer() throws Exception {
		site.awaitLiveCheck();
		assertEquals(302, new ExampleSite.Browser(site).getNoFollow(site.url("/protected/index.jsp")).statusCode());
	}

	@Test
	public void postedLoginPageWithKoreanReturnUrlArrivesWhole() throws Exception {
		site.awaitLiveCheck();
		HttpResponse<String> r = new ExampleSite.Browser(site)
				.getNoFollow(site.url("/protected/index.jsp?q=%ED%95%9C%EA%B8%80&pmi-sso-return2=none"));
		assertEquals(200, r.statusCode());
		// The percent-encoded UTF-8 query must arrive as the same two characters, with
		// pmi-sso-return2 dropped from the return URL and only q kept.
		assertTrue(r.body(), r.body().contains("value='" + site.url("/protected/index.jsp?q=\ud55c\uae00") + "'"));
		assertTrue(r.body(), r.body().endsWith("</html>\n"));
	}
}
