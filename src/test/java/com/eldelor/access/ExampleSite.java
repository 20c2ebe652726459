package com.eldelor.access;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import ssoserver.StandInSSOServer;

/**
 * The README's example run in-process for tests: a copy of example/sso_home on free ports, the
 * stand-in SSO server, and Jetty serving example/webapp (or another web app folder) with the
 * filter's sso_home pointed at the copy.
 */
public class ExampleSite {

	public final Path home;
	public final int ssoPort;
	public StandInSSOServer sso;
	public Server jetty;
	public int port;

	/** extraConf lines are appended to the copied sso.conf. */
	public ExampleSite(String... extraConf) throws IOException {
		// Each site gets a fresh temporary home, so sites built in different tests share no files.
		home = Files.createTempDirectory("sso_home");
		Path source = Paths.get("example/sso_home");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Files under a "/cert/" path are not copied, though their directories are still
				// created.
				Path target = home.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else if (!p.toString().contains("/cert/"))
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		ssoPort = freePort();
		Path conf = home.resolve("conf/sso.conf");
		String text = new String(Files.readAllBytes(conf), "UTF-8")
				.replace("example/sso_home/", home + "/")
				.replace("127.0.0.1:9180:9181:9182:9183", "127.0.0.1:" + ssoPort + ":0:0:" + freePort());
		// The extra lines are joined with newlines and written after the existing text.
		Files.write(conf, (text + String.join("\n", extraConf) + "\n").getBytes("UTF-8"));
	}

	public String homeDir() {
		return home + "/";
	}

	public ExampleSite start() throws Exception {
		return start("example/webapp");
	}

	public ExampleSite start(String webapp) throws Exception {
		sso = new StandInSSOServer(homeDir());
		sso.start();
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		WebAppContext app = new WebAppContext(webapp, "/");
		Path override = home.resolve("override-web.xml");
		String param = "<param-name>sso_home</param-name><param-value>" + homeDir() + "</param-value>";
		// The sso_home parameter goes where the web app reads it: as the filter's init-param when
		// web.xml declares a filter, otherwise as a context-param. The override descriptor is
		// applied on top of web.xml.
		boolean filter = new String(Files.readAllBytes(Paths.get(webapp, "WEB-INF/web.xml")), "UTF-8").contains("<filter>");
		Files.write(override, ("<web-app xmlns='http://xmlns.jcp.org/xml/ns/javaee' version='3.1'>"
				+ (filter ? "<filter><filter-name>SSOFilter</filter-name><init-param>" + param + "</init-param></filter>"
						: "<context-param>" + param + "</context-param>")
				+ "</web-app>").getBytes("UTF-8"));
		app.setOverrideDescriptor(override.toString());
		// Parent-first loading makes the web app use the classes on the test class path.
		app.setParentLoaderPriority(true);
		// The Jasper initializer and instance manager let Jetty compile and run the example's JSP
		// pages.
		app.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		app.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		app.addBean(new org.eclipse.jetty.annotations.ServletContainerInitializersStarter(app), true);
		jetty.setHandler(app);
		jetty.start();
		// The connector was given no port, so the one Jetty picked can be read only after start.
		port = connector.getLocalPort();
		return this;
	}

	/** Waits until the agent's live check has found the stand-in up. */
	public ExampleSite awaitLiveCheck() throws Exception {
		await(() -> com.eldelor.access.net.LiveCheckManager.getInstance().getServer() != null);
		return this;
	}

	/**
	 * Either server may be null if start failed part way, so each is stopped only when present.
	 */
	public void stop() throws Exception {
		if (jetty != null)
			jetty.stop();
		if (sso != null)
			sso.stop();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	/** A browser with its own cookies. */
	public static class Browser {
		final ExampleSite site;
		final CookieManager cookies = new CookieManager();
		final HttpClient browser;

		public Browser(ExampleSite site) {
			this.site = site;
			// This client follows redirects, so get returns the last page of a redirect chain.
			browser = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NORMAL).build();
		}

		public HttpResponse<String> get(String url) throws Exception {
			return browser.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
		}

		/** A GET that does not follow redirects, sharing the browser's cookies. */
		public HttpResponse<String> getNoFollow(String url) throws Exception {
			// A client built without followRedirects does not follow them, while the shared
			// CookieManager still keeps cookies set by the redirect response.
			HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();
			return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
		}

		/** Submits the stand-in's login form (from a page showing it) with the given fields. */
		public HttpResponse<String> submitLogin(HttpResponse<String> formPage, boolean follow, String... fields) throws Exception {
			StringBuilder body = new StringBuilder();
			// Hidden fields are read from single-quoted attributes, and "&amp;" is turned back
			// into "&" before URL encoding. fields holds name, value pairs appended after them.
			Matcher m = Pattern.compile("type='hidden' name='([^']*)' value='([^']*)'").matcher(formPage.body());
			while (m.find())
				body.append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2).replace("&amp;", "&"), "UTF-8")).append('&');
			for (int i = 0; i < fields.length; i += 2)
				body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
			Matcher action = Pattern.compile("action='([^']*)'").matcher(formPage.body());
			// The action is resolved against the form page's URI, so a relative action goes to the
			// host that served the form.
			action.find();
			HttpRequest post = HttpRequest.newBuilder(formPage.uri().resolve(action.group(1)))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
			HttpClient client = follow ? browser : HttpClient.newBuilder().cookieHandler(cookies).build();
			return client.send(post, HttpResponse.BodyHandlers.ofString());
		}

		/** Opens a protected page and signs in at the stand-in; returns the page finally shown. */
		public HttpResponse<String> login(String path, String uid, String password) throws Exception {
			return submitLogin(get(site.url(path)), true, "uid", uid, "password", password);
		}
	}

	private static int freePort() throws IOException {
		// Binding port 0 makes the system pick an unused port; the socket is closed before the
		// number is returned.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Waits up to ten seconds for a condition that a background thread brings about. */
	public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls every 200 ms and fails with an AssertionError after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(200);
		}
	}

	/** Rewrites a file of the copied home, keeping its modification time moving forward. */
	public void edit(String file, String from, String to) throws IOException {
		File f = home.resolve(file).toFile();
		long before = f.lastModified();
		String text = new String(Files.readAllBytes(f.toPath()), "UTF-8").replace(from, to);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		// Setting the time at least one second past the old value lets code that compares
		// modification times see the change, even within the same second.
		f.setLastModified(Math.max(System.currentTimeMillis(), before + 1000));
	}
}
