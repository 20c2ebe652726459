package com.eldelor.access.ext;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.sso.sso10.SSO10Principal;

/** AuthenManager with its session binding listener in a servlet container's real sessions. */
public class AuthenManagerTest {

	static Server server;
	static String url;

	/** Page code: ?uid= stores the principal as the filter does and binds the listener; else unbinds. */
	public static class Page extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			HttpSession session = req.getSession(true);
			String id = session.getId();
			String uid = req.getParameter("uid");
			if (uid != null) {
				session.setAttribute("SSOPRINCIPAL", new SSO10Principal("form-based", uid, req.getParameter("cn")));
				session.setAttribute("authen", new HttpSessionBindingListnerImplEldeLor(uid, id));
			} else {
				session.removeAttribute("authen");
			}
			res.getWriter().print(id);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(Page.class, "/page");
		server.setHandler(context);
		server.start();
		url = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/page";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static String get(HttpClient browser, String query) throws Exception {
		HttpRequest req = HttpRequest.newBuilder(URI.create(url + query)).timeout(Duration.ofSeconds(20)).build();
		return browser.send(req, HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	public void bindSecondSessionAndUnbind() throws Exception {
		HttpClient first = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		HttpClient second = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		AuthenManager mgr = AuthenManager.getInstance();

		String firstId = get(first, "?uid=alice&cn=first");
		assertEquals("first", mgr.getPrincipal("alice").getName());

		// a second session for the same uid is not registered: the first one stays
		get(second, "?uid=alice&cn=second");
		assertEquals("first", mgr.getPrincipal("alice").getName());

		// unbinding removes the uid and invalidates its session
		get(first, "");
		assertNull(mgr.getPrincipal("alice"));
		assertNotEquals(firstId, get(first, ""));
	}
}
