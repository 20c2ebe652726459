/*
 * Runs EncryptPrivResource's main with a password, a system info value and a device, then decrypts
 * the printed key with KeyEDTool. It also runs the tool in a child process with one argument too
 * few and checks the usage text and the exit status.
 */
package com.eldelor.access.security;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.eldelor.access.ToolRun;
import com.eldelor.access.util.KeyEDTool;

public class EncryptPrivResourceTest {

	/** The printed key is the password encrypted for this host: it decrypts back here. */
	@Test
	public void printsTheEncryptedKey() throws Exception {
		String out = ToolRun.out(() -> EncryptPrivResource.main(new String[] { "key-pw", "x86_linux_hostid", "eth0" }));
		Matcher m = Pattern.compile("\\[EncryptPrivResource\\] enckey: (\\S+)").matcher(out);
		assertTrue(out, m.find());
		// Decrypting with the same system info value and a null second argument must give back the
		// password.
		assertEquals("key-pw", KeyEDTool.dbe_decrypt("x86_linux_hostid", null, m.group(1)));
	}

	@Test
	public void fewerArgumentsPrintUsage() throws Exception {
		// With two arguments instead of three, r[0] holds the exit status and r[1] the output.
		String[] r = ToolRun.child(Collections.<String>emptyList(), EncryptPrivResource.class.getName(), "key-pw", "x86_linux_hostid");
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].startsWith("usage, java MakeKeyTest passwd systemInfo deviceInfo"));
	}
}
