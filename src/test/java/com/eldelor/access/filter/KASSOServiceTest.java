/*
 * Runs KASSOService.doService from servlet code on an embedded Jetty server, with an in-memory
 * LDAP directory holding the ACL policies. Setup reads an sso.conf whose SSO server addresses all
 * point at a closed loopback port, so only the EAM check decides the outcome. Each request puts a
 * fixed principal in the session, sets the groups from the query's grp values, runs the service
 * and prints its info message followed by the EAM result. The test compares that text for two
 * group lists on the same page.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldelor.access.api.SSOService;
import com.eldelor.access.sso.sso10.SSO10Principal;
import com.eldelor.access.storage.AclDirectory;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;

/** KASSOService.doService called from page code runs the SSO step, then the EAM check on LDAP policies. */
public class KASSOServiceTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static AclDirectory dir;
	static Server jetty;

	@BeforeClass
	public static void start() throws Exception
	{
		dir = new AclDirectory(tmp.getRoot());
		// A port is reserved and then released when the try block ends, so nothing listens there
		// and every connection to it is refused.
		int closed;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		// no SSO server answers: the SSO step lets the request through
		String conf = dir.ssoConf(tmp.getRoot(), "server1.host=127.0.0.1:" + closed + ":" + closed + ":" + closed + ":" + closed + "\n");
		// readGeneralConfig loads sso.conf into the agent's settings, with the home folder given
		// with a trailing slash; the test stops here if that returns false.
		assertTrue(new SSOConf(tmp.getRoot() + "/").readGeneralConfig(new StringBuffer(), conf));
		// Port 0 lets the system pick a free port, which get() reads back from the first
		// connector.
		jetty = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Every path goes to Page, so any URL in the tests reaches KASSOService.
		ctx.addServlet(new ServletHolder(new Page()), "/*");
		jetty.setHandler(ctx);
		jetty.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		jetty.stop();
		dir.server.shutDown(true);
	}

	/** Page code: a signed-in user with the groups given in the query, then KASSOService. */
	public static class Page extends HttpServlet
	{
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException
		{
			// The principal is stored under "SSOPRINCIPAL" on each request, so the service always
			// sees alice as signed in.
			req.getSession().setAttribute("SSOPRINCIPAL", new SSO10Principal(req.getRemoteAddr(), "form-based", "alice", "Alice Kim",
					"", "comp01", "biz01", "1", "mid-alice", "org01"));
			// getParameterValues gives every grp value in order; with ?grp=biz02&grp=biz01 the
			// user has both groups.
			SSOService.getInstance().setGroupNames(req, req.getParameterValues("grp"));
			SSORequestCtx request = new SSORequestCtx();
			SSOResponseCtx response = new SSOResponseCtx();
			request.setServletRequest(req);
			response.setServletResponse(res);
			// Request and response contexts must point at each other before doService runs.
			request.setFilterResponseCxt(response);
			response.setFilterRequestCxt(request);
			try {
				new KASSOService().doService(request, response);
			} catch (SSOException ex) {
				// service may only throw IOException here, so the SSOException is wrapped in one.
				throw new IOException(ex);
			}
			res.getWriter().print(response.getInfoMessage() + response.getEamResult());
		}
	}

	static String get(String path) throws Exception
	{
		URL url = new URL("http://127.0.0.1:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort() + path);
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void runsTheSsoStepThenTheEamCheck() throws Exception
	{
		// Only the EAM result differs between the two answers: result=1 when the user has biz01
		// only, result=2 when the user has biz02 and biz01.
		assertEquals("SSO10, 127.0.0.1, /protected/index.jsp, {result=1}", get("/protected/index.jsp?grp=biz01"));
		assertEquals("SSO10, 127.0.0.1, /protected/index.jsp, {result=2}", get("/protected/index.jsp?grp=biz02&grp=biz01"));
	}
}
