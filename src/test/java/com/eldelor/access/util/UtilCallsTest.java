/*
 * Calls three helpers the way the agent does. Base64WebSafe encodes and decodes, MessageInDeflater
 * deflates and inflates, and CheckUtil.applyProperty fills ${...} placeholders from system
 * properties.
 */
package com.eldelor.access.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** The calls the agent's code makes of Base64WebSafe, MessageInDeflater and CheckUtil. */
public class UtilCallsTest {

	@Test
	public void base64WebSafe() {
		// 0xfb 0xff 0x01 becomes "+/8B" in standard Base64 and "-_8B" in the web-safe alphabet;
		// 0x02 becomes "Ag", with no padding.
		byte[] data = { (byte)0xfb, (byte)0xff, 0x01, 0x02 };
		String safe = Base64WebSafe.encode(data);
		assertEquals("-_8BAg", safe);
		assertArrayEquals(data, Base64WebSafe.decode(safe));
	}

	@Test
	public void deflateInflate() throws Exception {
		// The text is repeated so deflate can shrink it.
		byte[] msg = "<samlp:AuthnRequest ID='a1' Version='2.0'/><samlp:AuthnRequest ID='a1' Version='2.0'/>".getBytes();
		byte[] packed = MessageInDeflater.deflate(msg);
		assertTrue(packed.length < msg.length);
		assertArrayEquals(msg, MessageInDeflater.inflate(packed));
	}

	@Test
	public void applyProperty() {
		System.setProperty("kaaccess.home", "/opt/sso/");
		// A placeholder with no such property is left as it is.
		assertEquals("/opt/sso/conf/acl.conf ${no.such}", CheckUtil.applyProperty("${kaaccess.home}conf/acl.conf ${no.such}"));
		try {
			// A placeholder without its closing brace throws IllegalArgumentException.
			CheckUtil.applyProperty("${kaaccess.home");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
