package com.eldelor.access.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.eldelor.access.wrapper.filter.SSOWrapperFilter;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.license.verifier.NewLicenseVerifier;

import eldelor.jce.util.JCEUtil;
import ssoserver.StandInSSOServer;

/**
 * Shared set-up of the wrapper agent's tests: an SSO home on free loopback ports, the stand-in SSO
 * server, the state a verified licence leaves (test code only), the filter in Jetty with a page
 * that runs page code, and a small HTTP client that keeps one session cookie.
 */
public class WrapperTestSupport {
	/** Page code run by the web app's page; without it the page shows the signed-in user. */
	public interface Page {
		Object run(HttpServletRequest req, HttpServletResponse res) throws Exception;
	}

	public static volatile Page page;
	public static String home;
	public static int ssoPort;
	public static StandInSSOServer sso;
	public static Server jetty;
	public static String app;
	public static String cookie;

	/** Writes the SSO home; extra lines go to sso.conf and sso10.conf. */
	public static String home(String ssoConf, String sso10Conf) throws Exception {
		home = Files.createTempDirectory("wrapper-home").toFile().getCanonicalPath() + "/";
		ssoPort = freePort();
		write("conf/sso.conf", "agent.logFile=" + home + "conf/log4j.properties\nagent.filter.set=true\n"
				+ "agent.filtering.ext=.jsp^.html\nagent.gid=test-agent\nsso.acl.file=" + home + "conf/acl.conf\n"
				+ "sso.session.timeout=60\nserver.count=1\nserver1.host=127.0.0.1:" + ssoPort + ":0:0:" + freePort() + "\n"
				+ "server.certificate=" + home + "cert/server.der\nserver.privatekey=" + home + "cert/server.key\n"
				+ "server.password=test-pw\nfilter.pmi.sso=/SSO/pmi-sso.jsp\nfilter.pmi.sso2=/SSO/pmi-sso2.jsp\n"
				+ "service.livecheck=on\nusing.livecheck.anotherPort=true\nlivecheck.detectInterval=1\n"
				+ "livecheck.emergencyInterval=1\nlivecheck.connTimeout=2\nlivecheck.readTimeout=2\n"
				+ "livecheck.retryCount=1\nsso.protocol=sso10\nsso.conf.file=" + home + "conf/sso10.conf\n" + ssoConf);
		write("conf/sso10.conf", "sso10.service.type=integrate\nsso10.error.url=/error.jsp\n" + sso10Conf);
		write("conf/acl.conf", "/protected/-;form-based\n");
		write("conf/log4j.properties", "log4j.rootLogger=WARN, A\nlog4j.appender.A=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.A.layout=org.apache.log4j.SimpleLayout\n");
		write("conf/users", "alice:alice-pw:Alice:0:c1:b1:1:test-agent:m1\n");
		write("conf/ssoext.conf", "ext.eam.host=127.0.0.1\nemergent.login.url=/emergent.jsp\n");
		return home;
	}

	public static void write(String path, String text) throws Exception {
		File f = new File(home + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		s.close();
		return s.getLocalPort();
	}

	/** The stand-in SSO server on the home's ports; it writes the certificate the agent reads. */
	public static void startSSOServer() throws Exception {
		sso = new StandInSSOServer(home);
		sso.start();
	}

	/** In test code only: the SSOConf instance that getInstance() leaves after a verified licence. */
	public static SSOConf licensed() throws Exception {
		Constructor c = SSOConf.class.getDeclaredConstructor(String.class);
		c.setAccessible(true);
		SSOConf conf = (SSOConf) c.newInstance(home);
		set(conf, "isTestMode", Boolean.TRUE);
		set(conf, "isLicVersionVerified", Boolean.TRUE);
		set(conf, "licVerifier", NewLicenseVerifier.getInstance(home + "license/EldeLorAccess_for_SSO_Agent.license"));
		JCEUtil.initProvider();
		assertTrue(conf.readGeneralConfig(new StringBuffer(), home + "conf/sso.conf"));
		set(null, "_instance", conf);
		return conf;
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = SSOConf.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Jetty with the filter as web.xml sets it up (sso_home, TEST_MODE) in front of the page. */
	public static void startJetty(String filterMapping) throws Exception {
		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		FilterHolder filter = ctx.addFilter(SSOWrapperFilter.class, filterMapping, EnumSet.of(DispatcherType.REQUEST));
		filter.setInitParameter("sso_home", home);
		filter.setInitParameter("TEST_MODE", "true");
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
				Page p = page;
				try {
					Object r = p == null ? "page " + req.getRequestURI() + " uid=" + req.getSession().getAttribute("sso_uid") : p.run(req, res);
					if (!res.isCommitted())
						res.getWriter().print(r);
				} catch (Exception e) {
					throw new java.io.IOException(e);
				}
			}
		}), "/*");
		jetty.setHandler(ctx);
		jetty.start();
		app = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	/** The whole set-up of a test class behind the licence: home, stand-in, licence state, filter. */
	public static void startLicensed(String ssoConf, String sso10Conf) throws Exception {
		home(ssoConf, sso10Conf);
		startSSOServer();
		licensed();
		startJetty("/*");
		awaitLiveServer();
	}

	/** Waits (bounded) until the live check has found the SSO server alive. */
	public static void awaitLiveServer() throws Exception {
		for (int i = 0; i < 100 && LiveCheckManager.getInstance().getServer() == null; i++)
			Thread.sleep(100);
		assertTrue(LiveCheckManager.getInstance().getServer() != null);
	}

	public static void stop() throws Exception {
		if (jetty != null)
			jetty.stop();
		if (sso != null)
			sso.stop();
	}

	/** Runs page code at the path in the web app, in the session of the cookie: see http(). */
	public static String[] call(String path, Page code) throws Exception {
		page = code;
		try {
			return http("GET", app + path, null);
		} finally {
			page = null;
		}
	}

	/** A new session, signed in through the filter at a page the ACL protects. */
	public static void filterLogin() throws Exception {
		cookie = null;
		http("GET", signIn(http("GET", app + "/protected/index.jsp", null)[1]), null);
	}

	/** Signs in at the stand-in server's login form that a login redirect points to; returns the
	 * server's redirect back with the token. */
	public static String signIn(String login) throws Exception {
		assertTrue(login, login.startsWith("http://127.0.0.1:" + ssoPort + "/SSO/pmi-sso.jsp?"));
		assertEquals("200", http("GET", login, null)[0]);
		String[] res = http("POST", login.substring(0, login.indexOf('?')), login.substring(login.indexOf('?') + 1)
				+ "&uid=alice&password=alice-pw");
		assertEquals("302", res[0]);
		return res[1];
	}

	/** One request without following redirects: { status, Location, body, Set-Cookie }. */
	public static String[] http(String method, String url, String form, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		c.setRequestMethod(method);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		for (int i = 0; i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		if (form != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int status = c.getResponseCode();
		String setCookie = "";
		java.util.List cookies = c.getHeaderFields().get("Set-Cookie");
		for (int i = 0; cookies != null && i < cookies.size(); i++) {
			String sc = (String) cookies.get(i);
			setCookie += sc + "\n";
			if (sc.startsWith("JSESSIONID="))
				cookie = sc.substring(0, sc.indexOf(';'));
		}
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
		return new String[] { String.valueOf(status), c.getHeaderField("Location"), body, setCookie };
	}
}
