/*
 * Runs the bundled test programs against a running example site where alice is already registered
 * as signed in. SInfoTest runs as a child process in a temporary home holding a copy of the site's
 * sso.conf and certificate; the query it prints is sent to the SSO server, which must answer with
 * a page holding a return URL. StressTest, LoadTest and SocketTest run in this JVM, and their
 * printed counts or status line are checked.
 */
package com.eldelor.access.test;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldelor.access.ExampleSite;
import com.eldelor.access.ToolRun;

import ssoserver.SignedIn;

/** The test programs of 002 against the example site, its stand-in signed in as alice. */
public class TestProgramsTest {

	static ExampleSite site;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// SocketTest asks for /sso/pmi-sso-svr-check.html
		site = new ExampleSite("filter.pmi.sso=/sso/pmi-sso.jsp").start().awaitLiveCheck();
		// alice is registered with the site's SSO server before any program runs.
		SignedIn.register(site.sso, "alice");
		// Set once for the class, before StressTest and LoadTest run.
		System.setProperty("stresstest.url", site.url("/protected/index.jsp"));
	}

	@AfterClass
	public static void stop() throws Exception {
		site.stop();
	}

	/** Run where its home D:/work/workspace/EldeLorAccessAgent/binary/ is, its query is one the server decrypts. */
	@Test
	public void sInfoTest() throws Exception {
		// Builds the program's fixed home path under the temporary root, which is the child's
		// working folder.
		Path bin = tmp.getRoot().toPath().resolve("D:/work/workspace/EldeLorAccessAgent/binary");
		Files.createDirectories(bin.resolve("conf"));
		Files.createDirectories(bin.resolve("cert"));
		Files.copy(site.home.resolve("conf/sso.conf"), bin.resolve("conf/sso.conf"));
		// The server certificate is copied under the name signCert.der.
		Files.copy(site.home.resolve("cert/server.der"), bin.resolve("cert/signCert.der"));
		String[] r = ToolRun.child(tmp.getRoot(), Collections.<String>emptyList(), SInfoTest.class.getName());
		assertEquals(r[1], "0", r[0]);
		// (?m) lets ^ and $ match at each line, so the query line is found among the rest of the
		// output.
		Matcher m = Pattern.compile("(?m)^from=example-agent&pmi-sso=(\\S+)&returl=(\\S+)&sinfo=(\\S+)$").matcher(r[1]);
		assertTrue(r[1], m.find());
		// Each captured value is URL-encoded again before it is put into the query string.
		String query = "?pmi-sso=" + URLEncoder.encode(m.group(1), "UTF-8") + "&returl=" + URLEncoder.encode(m.group(2), "UTF-8")
				+ "&sinfo=" + URLEncoder.encode(m.group(3), "UTF-8");
		HttpResponse<String> page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
				URI.create("http://127.0.0.1:" + site.ssoPort + "/sso/pmi-sso.jsp" + query)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(page.body(), 200, page.statusCode());
		assertTrue(page.body(), page.body().contains("url=http://localhost/?pmi-sso-return="));
	}

	@Test
	public void stressTest() throws Exception {
		String out = ToolRun.out(() -> StressTest.main(new String[0]));
		// Exactly one request is sent and it succeeds.
		assertTrue(out, out.contains("TOTCnt = 1\nSUCCnt = 1\nFAICnt = 0"));
	}

	@Test
	public void loadTest() throws Exception {
		String out = ToolRun.out(() -> LoadTest.main(new String[0]));
		// LoadTest's count is not fixed: it passes with no failures and at least one success.
		assertTrue(out, out.contains("FAICnt = 0") && !out.contains("SUCCnt = 0"));
	}

	@Test
	public void socketTest() throws Exception {
		// SocketTest takes the SSO server's port as its only argument.
		String port = String.valueOf(site.ssoPort);
		String out = "";
		// it waits 20 ms for the answer: a few tries on a busy machine
		for (int i = 0; i < 3 && !out.startsWith("HTTP/1.1 200 OK"); i++)
			out = ToolRun.out(() -> SocketTest.main(new String[] { port }));
		assertTrue(out, out.startsWith("HTTP/1.1 200 OK"));
	}
}
