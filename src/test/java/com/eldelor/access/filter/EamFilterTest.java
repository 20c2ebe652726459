package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;
import com.eldelor.access.api.SSOService;
import com.eldelor.access.storage.AclDirectory;

/** The example web app with service.eam=on: the filter's EAM check on the example's LDAP policies. */
public class EamFilterTest
{
	static ExampleSite site;
	static AclDirectory dir;

	@BeforeClass
	public static void start() throws Exception
	{
		start("session.type=was");
	}

	/** The example with service.eam=on and the given session type, on an in-memory LDAP server. */
	static void start(String sessionType) throws Exception
	{
		site = new ExampleSite();
		dir = new AclDirectory(site.home.resolve("conf").toFile());
		site.edit("conf/sso.conf", "service.eam=off",
				"service.eam=on\neam.protocol=xacml10\neam.conf.type=local\neam.conf.file=" + dir.eamConfFile);
		site.edit("conf/sso.conf", "session.type=was", sessionType);
		site.start().awaitLiveCheck();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		site.stop();
		dir.server.shutDown(true);
	}

	@Test
	public void permittedGroupReachesThePageDeniedGroupGoesToTheErrorUrl() throws Exception
	{
		HttpResponse<String> r = new ExampleSite.Browser(site).login("/protected/index.jsp", "alice", "alice-pw");
		assertEquals(site.url("/protected/index.jsp"), r.uri().toString());
		assertTrue(r.body(), r.body().contains("uid=alice"));

		r = new ExampleSite.Browser(site).login("/protected/index.jsp", "bob", "bob-pw");
		assertEquals("/error.jsp", r.uri().getPath());
		assertTrue(r.body(), r.body().contains("errorCode=401 errorMsg=access deny"));
	}

	/** The alive URL is answered before any check; eam.default.decision (permit) decides a resource
	 * without policy, eam.notapplicable (deny) a user in none of a policy's groups. */
	@Test
	public void aliveUrlAndUndecidedRequests() throws Exception
	{
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		HttpResponse<String> r = b.getNoFollow(site.url("/agent/alive.html"));
		assertEquals(200, r.statusCode());
		assertEquals("OK", r.body());

		b.login("/protected/index.jsp", "alice", "alice-pw");
		assertTrue(b.getNoFollow(site.url("/index.jsp")).body().contains("Public page"));
		r = b.getNoFollow(site.url("/protected/admin/users.jsp"));
		assertEquals(site.url("/error.jsp?errorCode=401&errorMsg=access+deny"), r.headers().firstValue("Location").get());
	}

	/** An ACL added over LDAP decides requests once /refresh_policy.html has reloaded the policies. */
	@Test
	public void refreshPolicyAppliesAnAddedAcl() throws Exception
	{
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		b.login("/protected/index.jsp", "alice", "alice-pw");
		assertEquals(404, b.getNoFollow(site.url("/protected/r1.jsp")).statusCode());

		String admin = dir.eam.getProperty("eam.ldap.Admin"), pw = dir.eam.getProperty("eam.ldap.Passwd");
		SSOService.getInstance().addACL("127.0.0.1", dir.port(), admin, pw, "example-agent", "/protected/r1.jsp",
				new String[] { "biz02" }, new String[] { "biz01" });
		assertEquals(404, b.getNoFollow(site.url("/protected/r1.jsp")).statusCode());
		assertEquals("OK", b.getNoFollow(site.url("/refresh_policy.html")).body());
		HttpResponse<String> r = b.getNoFollow(site.url("/protected/r1.jsp"));
		assertEquals(site.url("/error.jsp?errorCode=401&errorMsg=access+deny"), r.headers().firstValue("Location").get());
	}
}
