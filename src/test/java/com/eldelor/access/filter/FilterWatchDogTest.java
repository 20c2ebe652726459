/*
 * Shows that the running filter picks up edits to conf/acl.conf and conf/sso.conf without a
 * restart. A single Browser that never logs in probes /protected/index.jsp: 302 means it is sent
 * to the login, 200 means it passes. Each test edits a file, waits for the status to flip, then
 * restores the file and waits for 302 again, so the other test starts from the same state.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;

/** The ACL watch dog reloads a changed ACL file, and the bypass switch of a changed sso.conf. */
public class FilterWatchDogTest {

	static ExampleSite site;
	static ExampleSite.Browser browser;

	@BeforeClass
	public static void start() throws Exception {
		site = new ExampleSite().start().awaitLiveCheck();
		browser = new ExampleSite.Browser(site);
	}

	@AfterClass
	public static void stop() throws Exception {
		site.stop();
	}

	static int status() throws Exception {
		return browser.getNoFollow(site.url("/protected/index.jsp")).statusCode();
	}

	@Test
	public void changedAclFileIsPickedUp() throws Exception {
		assertEquals(302, status());
		// Marking the protected tree anonymous instead of form-based lets the page through without
		// a login.
		site.edit("conf/acl.conf", "/protected/-;form-based", "/protected/-;anonymous");
		ExampleSite.await(() -> status() == 200);
		site.edit("conf/acl.conf", "/protected/-;anonymous", "/protected/-;form-based");
		ExampleSite.await(() -> status() == 302);
	}

	@Test
	public void bypassModeLetsEveryRequestThrough() throws Exception {
		assertEquals(302, status());
		// The bypass key is added as a new line after service.eam=off, which is kept unchanged.
		site.edit("conf/sso.conf", "service.eam=off", "service.eam=off\nsso.filter.useByPass=true");
		ExampleSite.await(() -> status() == 200);
		site.edit("conf/sso.conf", "sso.filter.useByPass=true", "sso.filter.useByPass=false");
		ExampleSite.await(() -> status() == 302);
	}
}
