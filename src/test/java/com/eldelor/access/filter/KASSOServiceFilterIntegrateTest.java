/*
 * Runs the example with sso10.service.type=integrate and checks that a login returning over HTTPS
 * goes on over HTTPS. The login form is posted and the redirect back, which carries
 * pmi-sso-return, is read from Location. That URL is then requested by a new client with
 * X-Forwarded-Proto set to https, which the ForwardedRequestCustomizer turns into the request
 * scheme.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertTrue;

import java.net.URI;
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

/** The filter with sso10.service.type=integrate (pmi-sso, pmi-sso-return). */
public class KASSOServiceFilterIntegrateTest {

	static ExampleSite site;

	@BeforeClass
	public static void start() throws Exception {
		site = new ExampleSite();
		site.edit("conf/sso10.conf", "sso10.service.type=agent", "sso10.service.type=integrate");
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
	public void loginOverHttpsGoesOnOverHttps() throws Exception {
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		HttpResponse<String> sent = b.submitLogin(b.get(site.url("/protected/index.jsp")), false, "uid", "bob", "password", "bob-pw");
		String back = sent.headers().firstValue("Location").get();
		assertTrue(back, back.contains("pmi-sso-return="));
		// A new client without the Browser's cookies; the redirect it gets must keep https and the
		// site's port, which shows the filter builds it from the forwarded scheme.
		HttpRequest again = HttpRequest.newBuilder(URI.create(back)).header("X-Forwarded-Proto", "https").build();
		String location = HttpClient.newHttpClient().send(again, HttpResponse.BodyHandlers.ofString()).headers().firstValue("Location").get();
		assertTrue(location, location.startsWith("https://127.0.0.1:" + site.port + "/loginok.jsp?returnurl="));
	}
}
