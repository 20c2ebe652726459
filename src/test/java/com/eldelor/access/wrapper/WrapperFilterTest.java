package com.eldelor.access.wrapper;

import static com.eldelor.access.wrapper.WrapperTestSupport.*;
import static org.junit.Assert.*;

import java.net.URLDecoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.SSOInitializer;
import com.eldelor.access.wrapper.sso.conf.SSOConfManager;

/** The wrapper filter's SSO step, from behind the licence, against the stand-in SSO server. */
public class WrapperFilterTest {

	@BeforeClass
	public static void setUp() throws Exception {
		startLicensed("agent.filter.json.set=true\nsso.clientip.check.usingReqHeader=true\nserver.checkIP=true\n"
				+ "sso.clientip.check.ReqHeader.value=X-Test-Client\nuse.unchecked.ip.list=true\n"
				+ "unchecked.ip.list.0=10.9.9.9\n", "sso10.use.challenge=true\n");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		stop();
	}

	@Test
	public void loginRedirectWithChallengeAndTokenReturnGivePrincipal() throws Exception {
		cookie = null;
		String page = app + "/protected/index.jsp?x=1";
		String[] res = http("GET", page, null);
		assertEquals("302", res[0]);
		String login = URLDecoder.decode(res[1], "UTF-8");
		assertTrue(login, login.contains("/SSO/pmi-sso.jsp?from=test-agent&pmi-sso="));
		assertTrue(login, login.contains("&returl=" + page + "&sinfo=") && login.contains("&challenge="));

		res = http("GET", signIn(res[1]), null);
		assertEquals("302", res[0]);
		assertEquals(page, res[1]);
		assertEquals("page /protected/index.jsp uid=alice", http("GET", page, null)[2]);
	}

	@Test
	public void passesAndResultCodes() throws Exception {
		cookie = null;
		// skipped extension, JSON pre-flight, unchecked client IP, URL not in the ACL: to the page
		assertEquals("page /protected/a.css uid=null", http("GET", app + "/protected/a.css", null)[2]);
		assertEquals("200", http("OPTIONS", app + "/protected/index.jsp", null)[0]);
		assertEquals("200", http("GET", app + "/protected/index.jsp", null, "X-Test-Client", "10.9.9.9")[0]);
		assertEquals("page /open.jsp uid=null", http("GET", app + "/open.jsp", null)[2]);

		// an empty token or a replayed one (its challenge is used up): the error page with the code
		String[] res = http("GET", app + "/protected/index.jsp?pmi-sso-return=", null);
		assertTrue(res[1], res[1].contains("/error.jsp?errorCode=2001&"));
		String tokenReturn = signIn(http("GET", app + "/protected/b.jsp", null)[1]);
		assertEquals(app + "/protected/b.jsp", http("GET", tokenReturn, null)[1]);
		res = http("GET", tokenReturn, null);
		assertEquals("302", res[0]);
		assertTrue(res[1], res[1].contains("/error.jsp?errorCode=2004&"));

		// POST send method: the login request is a page with a self-posting form
		SSOConf conf = SSOConf.getInstance();
		conf.sendMethod = "POST";
		try {
			cookie = null;
			res = http("GET", app + "/protected/index.jsp", null);
			assertEquals("200", res[0]);
			assertTrue(res[2], res[2].contains("action=\"http://127.0.0.1:" + ssoPort + "/SSO/pmi-sso.jsp\"")
					&& res[2].contains("name=\"pmi-sso\"") && res[2].contains("name=\"challenge\""));
		} finally {
			conf.sendMethod = "GET";
		}
	}

	@Test
	public void aclWithQueryOrWildcardAndTheSsoParameterGoToLogin() throws Exception {
		write("conf/acl.conf", "/protected/-;form-based\n/q.jsp?type=1;form-based\n/w/*;form-based\n");
		SSOConfManager.getInstance().stopWatchDog(); // the next request reads the ACL again
		cookie = null;
		// an entry with its first query parameter; a one-level wildcard and a query with a '/'
		assertEquals("302", http("GET", app + "/q.jsp?type=1&k=2", null)[0]);
		assertEquals("302", http("GET", app + "/w/page.jsp?next=/a/b", null)[0]);
		// sso=ok from the client does not pass; the session's "sso" attribute set by page code does
		assertEquals("302", http("GET", app + "/protected/index.jsp?sso=ok", null)[0]);
		call("/open.jsp", (req, res) -> { req.getSession().setAttribute("sso", "ok"); return ""; });
		assertEquals("page /protected/index.jsp uid=null", http("GET", app + "/protected/index.jsp", null)[2]);
	}

	@Test
	public void initWithoutSsoHomeKeepsTheHome() throws Exception {
		String before = System.getProperty("kaaccess.home");
		new SSOInitializer().setBinaryPath(null);
		assertEquals(before, System.getProperty("kaaccess.home"));
	}
}
