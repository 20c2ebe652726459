package com.eldelor.access.ext;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;
import com.eldelor.access.api.SSOService;
import com.eldelor.access.sso.sso10.SSO10Principal;

/** AuthenManager and its binding listener in the example web app's real sessions, after SSO logins. */
public class AuthenManagerTest {

	static ExampleSite site;

	/** Page code behind the filter: binds the listener under the logged-in uid, or (?unbind) removes it. */
	public static class Page extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			HttpSession session = req.getSession();
			if (req.getParameter("unbind") != null)
				session.removeAttribute("authen");
			else
				session.setAttribute("authen", new HttpSessionBindingListnerImplEldeLor(
						SSOService.getInstance().ssoGetLoginData(req).getUID(), session.getId()));
			res.getWriter().print("done");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		site = new ExampleSite().start().awaitLiveCheck();
		((WebAppContext)site.jetty.getHandler()).addServlet(Page.class, "/protected/authen");
	}

	@AfterClass
	public static void stop() throws Exception {
		site.stop();
	}

	@Test
	public void bindSecondSessionAndUnbind() throws Exception {
		AuthenManager mgr = AuthenManager.getInstance();
		ExampleSite.Browser first = new ExampleSite.Browser(site);
		assertEquals("done", first.login("/protected/authen", "alice", "alice-pw").body());
		SSO10Principal principal = mgr.getPrincipal("alice");
		assertEquals("Alice Kim", principal.getName());

		// a second session for the same uid is not registered: the first stays, also when the second is unbound
		ExampleSite.Browser second = new ExampleSite.Browser(site);
		assertEquals("done", second.login("/protected/authen", "alice", "alice-pw").body());
		assertSame(principal, mgr.getPrincipal("alice"));
		second.get(site.url("/protected/authen?unbind"));
		assertSame(principal, mgr.getPrincipal("alice"));
		assertEquals(200, first.getNoFollow(site.url("/protected/index.jsp")).statusCode());

		// unbinding removes the uid and invalidates its session: the next page asks for a login again
		first.get(site.url("/protected/authen?unbind"));
		assertNull(mgr.getPrincipal("alice"));
		assertTrue(first.get(site.url("/protected/authen")).body().contains("name='uid'"));
	}
}
