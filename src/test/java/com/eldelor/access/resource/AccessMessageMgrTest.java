/*
 * Checks the wrapper's message bundle against the message codes named in SSOConstant's source. A
 * regex pulls each code passed to getMessage or getCodeInt, and each one must have a message and a
 * non-negative code. It also pins one entry's text, number and level, and shows the -1 answer for
 * an unknown code.
 */
package com.eldelor.access.resource;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class AccessMessageMgrTest {

	/** Every code the wrapper's SSOConstant looks up is in the bundle its SSOInitializer names. */
	@Test
	public void wrapperMessagesByCode() throws Exception {
		AccessMessageMgr.setResourceBasename("com.eldelor.access.wrapper.resource.messages");
		String src = new String(Files.readAllBytes(Paths.get("src/main/java/com/eldelor/access/wrapper/sso/SSOConstant.java")));
		// Group 2 captures the code name, for example SERVER_DOWN from .getMessage("SERVER_DOWN").
		Matcher m = Pattern.compile("\\.get(Message|CodeInt)\\(\\s*\"(\\w+)\"\\)").matcher(src);
		int n = 0;
		for (; m.find(); n++) {
			assertNotNull(m.group(2), AccessMessageMgr.getMessage(m.group(2)));
			assertTrue(m.group(2), AccessMessageMgr.getCodeInt(m.group(2)) >= 0);
		}
		// The number of lookups found is fixed, so adding or removing one in SSOConstant must be
		// matched here.
		assertEquals(24, n);
		assertEquals("Cannot reach the SSO server.", AccessMessageMgr.getMessage("SERVER_DOWN"));
		assertEquals(1000, AccessMessageMgr.getCodeInt("SERVER_DOWN"));
		assertEquals("ERROR", AccessMessageMgr.getLevel("SERVER_DOWN"));
		// An unknown code gives -1, which the >= 0 check in the loop tells apart from a real code.
		assertEquals(-1, AccessMessageMgr.getCodeInt("NO_SUCH_CODE"));
	}
}
