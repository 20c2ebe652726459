/*
 * Base for session managers in which each operation has a do-nothing default. The static
 * getInstance returns null because static methods are hidden, not overridden, so callers must name
 * the subclass. Subclasses inherit generateSessionId for new session keys.
 */
package com.eldelor.access.session;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * base session manager; subclasses override the methods defined in this class.
 */

public abstract class SSOSessionManager {

	/**
	 * Counts bytes, not characters: each byte becomes two hex digits, so 16 yields a 32-character
	 * id.
	 */
	protected int sessionIdLength = 16;

	public static synchronized SSOSessionManager getInstance() {

		return null;
	}

	public void createSession(String gUId, SSOSession sess) {

	}

	public SSOSession createEmptySession() {

		return null;
	}

	public void removeSession(String gUId) {

	}

	public SSOSession getSession(String gUId) {

		return null;
	}

	public HashMap getGlobalSession() {

		return null;
	}

	public void checkExpire() {

	}

	public String getMonitorInfo() {

		return null;
	}

	public void removeSessionByUID(String uId) {

	}

	public void shutdown() {

	}

	public void addUid(String uid) {

	}

	public void addUid(String uid, String sessionId) {

	}

	// random bytes hashed with MD5, written as upper-case hex
	protected synchronized String generateSessionId() {

		byte random[] = new byte[16];
		StringBuffer result = new StringBuffer();
		int resultLenBytes = 0;
		// One 16-byte digest covers the default length in a single pass; a larger sessionIdLength
		// makes extra passes with fresh random bytes.
		while (resultLenBytes < sessionIdLength) {
			SecureRandom rnd = new SecureRandom();
			rnd.nextBytes(random);
			try {

				// If MD5 is unavailable, the exception is ignored and the raw random bytes are
				// used.
				random = MessageDigest.getInstance("MD5").digest(random);
			} catch (NoSuchAlgorithmException noSuchAlgorithmException) {
			}
			for (int j = 0; j < random.length && resultLenBytes < sessionIdLength; j++) {
				// Splits each byte into nibbles, where masking before the shift keeps high in
				// 0..15 even for negative bytes. Since 48 is '0' and 65 is 'A', the byte 0xA7
				// becomes "A7".
				byte high = (byte) ((random[j] & 240) >> 4);
				byte low = (byte) (random[j] & 15);
				if (high < 10) {
					result.append((char) (48 + high));
				} else {
					result.append((char) (65 + (high - 10)));
				}
				if (low < 10) {
					result.append((char) (48 + low));
				} else {
					result.append((char) (65 + (low - 10)));
				}
				resultLenBytes++;
			}
		}
		return result.toString();
	}
}
