/*
 * Calls KASSOServiceFilter.init directly with a FilterConfig whose only init parameter is
 * sso_home, and checks what init prints. A home without conf/sso.conf must print the wrapped
 * FileNotFoundException, and an sso.conf with its agent.gid line removed must print the
 * configuration error.
 */
package com.eldelor.access.filter;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.junit.Test;

import com.eldelor.access.ExampleSite;

/** A wrong or incomplete sso_home is reported at filter start the way the code reports config errors. */
public class FilterStartTest {

	/**
	 * System.out is swapped for a buffer during init and restored in finally, so an exception from
	 * init cannot leave later output captured.
	 */
	static String initOutput(final String home) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			new KASSOServiceFilter().init(new FilterConfig() {
				public String getFilterName() { return "SSOFilter"; }
				public ServletContext getServletContext() { return null; }
				public String getInitParameter(String name) { return "sso_home".equals(name) ? home : null; }
				public Enumeration<String> getInitParameterNames() { return Collections.enumeration(Collections.singleton("sso_home")); }
			});
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void configErrorsArePrinted() throws Exception {
		String out = initOutput("/no/such/home/");
		assertTrue(out, out.contains("javax.servlet.ServletException: java.io.FileNotFoundException: /no/such/home/conf/sso.conf"));
		ExampleSite site = new ExampleSite();
		// Replacing the agent.gid line with nothing leaves the key unset; init must print the
		// error rather than throw, or initOutput would not return.
		site.edit("conf/sso.conf", "agent.gid=example-agent", "");
		out = initOutput(site.homeDir());
		assertTrue(out, out.contains("Error in reading Configuration. - agent.gid is incorect."));
	}
}
