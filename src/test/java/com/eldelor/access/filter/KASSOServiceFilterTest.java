/*
 * Drives the example web app's filter in Jetty against the SSO server that ExampleSite starts,
 * through Browser and plain HttpClient requests. Setup turns SSL off in sso10.conf, adds the one
 * ignored domain pattern localhost:* and, after start, lets Jetty honour X-Forwarded-Proto. The
 * tests cover the redirect to the login page, the full login round trip, a wrong password and a
 * cancel, a token that does not decrypt, requests that pass through and the health URIs. All tests
 * share one site and none edits its config, so each only needs its own Browser.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.ServerConnector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;

/** The filter of the example web app in Jetty, against the stand-in SSO server. */
public class KASSOServiceFilterTest {

	static ExampleSite site;

	@BeforeClass
	public static void start() throws Exception {
		site = new ExampleSite();
		site.edit("conf/sso10.conf", "sso10.use.ssl=false", "sso10.use.ssl=false\nsso10.domainIgnore.count=1\nsso10.domainIgnore.1=localhost:*");
		site.start().awaitLiveCheck();
		// as behind a proxy that ends TLS and passes X-Forwarded-Proto
		((ServerConnector) site.jetty.getConnectors()[0]).getConnectionFactory(HttpConnectionFactory.class)
				.getHttpConfiguration().addCustomizer(new ForwardedRequestCustomizer());
	}

	@AfterClass
	public static void stop() throws Exception {
		site.stop();
	}

	@Test
	public void protectedPageWithoutSessionGoesToTheLoginPage() throws Exception {
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		String page = site.url("/protected/index.jsp?a=1");
		HttpResponse<String> r = b.getNoFollow(page);
		assertEquals(302, r.statusCode());
		String location = r.headers().firstValue("Location").get();
		// The redirect targets pmi-sso2.jsp on the SSO port, with the agent gid as from and an
		// encrypted pmi-sso2 value; returl must be the whole original URL, query included,
		// URL-encoded as UTF-8.
		assertTrue(location, location.startsWith("http://127.0.0.1:" + site.ssoPort + "/SSO/pmi-sso2.jsp?from=example-agent&pmi-sso2="));
		assertTrue(location, location.contains("&returl=" + URLEncoder.encode(page, "UTF-8") + "&sinfo="));
		// the stand-in decrypts sinfo and the query, and shows its form
		HttpResponse<String> form = b.get(page);
		assertTrue(form.body(), form.body().contains("name='uid'"));
		// sso=ok from the client alone does not pass a protected page
		assertEquals(302, b.getNoFollow(site.url("/protected/index.jsp?sso=ok")).statusCode());
	}

	@Test
	public void loginOverHttpsGoesOnOverHttps() throws Exception {
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		// The login is posted and the redirect back is read from Location instead of being
		// followed, so it can be sent again with the forwarded header.
		HttpResponse<String> sent = b.submitLogin(b.get(site.url("/protected/index.jsp")), false, "uid", "bob", "password", "bob-pw");
		HttpRequest back = HttpRequest.newBuilder(URI.create(sent.headers().firstValue("Location").get()))
				.header("X-Forwarded-Proto", "https").build();
		String location = HttpClient.newHttpClient().send(back, HttpResponse.BodyHandlers.ofString()).headers().firstValue("Location").get();
		assertTrue(location, location.startsWith("https://127.0.0.1:" + site.port + "/loginok.jsp?returnurl="));
	}

	@Test
	public void loginRoundTripPutsThePrincipalInTheSession() throws Exception {
		// login follows every redirect and must end on the requested page with its query kept,
		// showing the principal's uid and cn from the session.
		HttpResponse<String> r = new ExampleSite.Browser(site).login("/protected/index.jsp?a=1", "alice", "alice-pw");
		assertEquals(site.url("/protected/index.jsp?a=1"), r.uri().toString());
		assertTrue(r.body(), r.body().contains("code=0 message=success uid=alice cn=Alice Kim"));
	}

	@Test
	public void wrongPasswordStaysOnTheLoginForm() throws Exception {
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		HttpResponse<String> r = b.login("/protected/index.jsp", "alice", "wrong");
		assertTrue(r.body(), r.body().contains("Wrong user ID or password."));
		// A failed login stays on the SSO server's form and never comes back to the site.
		assertTrue(r.uri().toString().startsWith("http://127.0.0.1:" + site.ssoPort + "/"));
	}

	@Test
	public void cancelledLoginGoesToTheLoginUrl() throws Exception {
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		// Submitting the cancel button ends on the site's /login.jsp, still not signed in.
		HttpResponse<String> r = b.submitLogin(b.get(site.url("/protected/index.jsp")), true, "cancel", "Cancel");
		assertEquals("/login.jsp", r.uri().getPath());
		assertTrue(r.body().contains("Not signed in"));
	}

	@Test
	public void tokenThatDoesNotDecryptGoesToTheErrorUrl() throws Exception {
		// A pmi-sso-return2 value that the agent cannot decrypt is not passed on but redirected to
		// /error.jsp with the decryption message.
		HttpResponse<String> r = new ExampleSite.Browser(site).get(site.url("/protected/index.jsp?pmi-sso-return2=bm90IGEgdG9rZW4="));
		assertEquals("/error.jsp", r.uri().getPath());
		assertTrue(r.body(), r.body().contains("errorMsg=Failed to decrypt."));
	}

	@Test
	public void publicEntriesOtherExtensionsAndIgnoredDomainsPassThrough() throws Exception {
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		HttpResponse<String> r = b.getNoFollow(site.url("/index.jsp"));
		assertEquals(200, r.statusCode());
		assertTrue(r.body().contains("Public page"));
		// A .css file under /protected is not sent to the login; it reaches the container, which
		// answers 404 for the missing file.
		assertEquals(404, b.getNoFollow(site.url("/protected/missing.css")).statusCode());
		// The same protected page addressed by localhost matches the ignored domain: it is served
		// with 200 and shows code=-1, since no login took place.
		r = b.getNoFollow("http://localhost:" + site.port + "/protected/index.jsp");
		assertEquals(200, r.statusCode());
		assertTrue(r.body(), r.body().contains("code=-1"));
	}

	@Test
	public void healthUris() throws Exception {
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		// The health URIs answer with the URL they would send the browser to on the SSO server, as
		// the body, rather than redirecting.
		String server = "http://127.0.0.1:" + site.ssoPort + "/SSO/pmi-sso.jsp?";
		String body = b.getNoFollow(site.url("/health-pmi-sso.jsp")).body();
		assertTrue(body, body.startsWith(server + "from=example-agent&health-pmi-sso="));
		body = b.getNoFollow(site.url("/health-pmi-issue.jsp?uid=alice&cn=Alice&ssn=1")).body();
		assertTrue(body, body.startsWith(server + "health-pmi-issue="));

		HttpResponse<String> sent = b.submitLogin(b.get(site.url("/protected/index.jsp")), false, "uid", "bob", "password", "bob-pw");
		String location = sent.headers().firstValue("Location").get();
		// The token is cut from Location after "pmi-sso-return2=", whose 16 characters are
		// skipped, and URL-decoded before it is sent again as health-pmi-sso-return.
		String token = URLDecoder.decode(location.substring(location.indexOf("pmi-sso-return2=") + 16), "UTF-8");
		assertEquals("SSO_OK$", b.getNoFollow(site.url("/health-pmi-sso-return.jsp?health-pmi-sso-return=" + token)).body());
		// A token the agent cannot decrypt gives SSO_NOK$ followed by the decryption error code,
		// where a real token gave SSO_OK$.
		assertEquals("SSO_NOK$KA_SSO_AGENT_FAIL_DECRYPT_DATA$",
				b.getNoFollow(site.url("/health-pmi-sso-return.jsp?health-pmi-sso-return=bm90IGEgdG9rZW4=")).body());
	}
}
