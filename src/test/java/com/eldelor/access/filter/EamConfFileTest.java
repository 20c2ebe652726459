package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;

/** An eam.conf that lacks a required key stops the EAM step: it lets no page through, and the container answers with an error. */
public class EamConfFileTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		EamFilterTest.start("session.type=was");
		EamFilterTest.site.edit("conf/eam.conf", "eam.indeterminate=deny", "");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		EamFilterTest.stop();
	}

	@Test
	public void missingKeyLetsNoPageThrough() throws Exception
	{
		ExampleSite site = EamFilterTest.site;
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		b.login("/protected/index.jsp", "alice", "alice-pw");
		java.net.http.HttpResponse<String> r = b.get(site.url("/protected/index.jsp"));
		assertFalse(r.body(), r.body().contains("uid=alice"));
		assertEquals(500, r.statusCode());
	}
}
