/*
 * Checks InputValidator's pattern checks per input kind and PasswordPolicy's password rules by
 * calling them directly. Both classes' main methods are run too, and their printed lines compared.
 * Several cases show that a value ending in a line break is rejected even where the pattern alone
 * would pass it.
 */
package com.eldelor.access.util;

import static org.junit.Assert.*;

import org.junit.Test;

import com.eldelor.access.ToolRun;

public class InputChecksTest {

	@Test
	public void mainsPrintTheirChecks() throws Exception {
		// Output is trimmed, so only the text before the line end is compared.
		assertEquals("test->true", ToolRun.out(() -> InputValidator.main(new String[0])).trim());
		assertEquals("validPw: true", ToolRun.out(() -> PasswordPolicy.main(new String[0])).trim());
	}

	@Test
	public void inputValidation() {
		assertTrue(InputValidator.inputValidation("user_id", InputValidator.PARAM_NAME));
		// A space is not allowed in a parameter name.
		assertFalse(InputValidator.inputValidation("user id", InputValidator.PARAM_NAME));
		// Slash, semicolon, equals sign and comma are all allowed in a parameter value.
		assertTrue(InputValidator.inputValidation("/index.jsp;a=1,b=2", InputValidator.PARAM_VALUE));
		// a line break ending the value passes the pattern's $ but not the CR/LF check
		assertFalse(InputValidator.inputValidation("abc\n", InputValidator.PARAM_VALUE));
		assertTrue(InputValidator.inputValidation("192.168.0.254", InputValidator.IP_ADDRESS));
		// 256 is out of range for an address octet, so the address fails.
		assertFalse(InputValidator.inputValidation("192.168.0.256", InputValidator.IP_ADDRESS));
	}

	@Test
	public void headersAndAddressesEndingInALineBreakFail() {
		assertTrue(InputValidator.inputValidation("text/html", InputValidator.HEADER_VALUE));
		// Header names, header values and addresses all fail with a trailing newline, like
		// parameter values do.
		assertFalse(InputValidator.inputValidation("text/html\n", InputValidator.HEADER_VALUE));
		assertFalse(InputValidator.inputValidation("X-Forwarded-For\n", InputValidator.HEADER_NAME));
		assertFalse(InputValidator.inputValidation("192.168.0.254\n", InputValidator.IP_ADDRESS));
	}

	@Test
	public void checkPasword() {
		// The first of the policy's own valid samples passes.
		assertTrue(PasswordPolicy.checkPasword(PasswordPolicy.validPw[0]));
		try {
			PasswordPolicy.checkPasword(PasswordPolicy.invalidPw[0]);
			fail();
		} catch (IllegalStateException e) {
			// The first invalid sample fails with the fourth error message.
			assertEquals(PasswordPolicy.errMsg[3], e.getMessage());
		}
		try {
			// "pw@1112" fails with the eighth error message.
			PasswordPolicy.checkPasword("pw@1112");
			fail();
		} catch (IllegalStateException e) {
			assertEquals(PasswordPolicy.errMsg[7], e.getMessage());
		}
	}
}
