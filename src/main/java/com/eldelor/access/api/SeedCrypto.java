/*
 * Encrypts and decrypts strings with the SEED cipher through KACipherUtil, taking both the cipher
 * key and the IV from one Base64-encoded seed key. Each call decodes that key, copies bytes 0 to
 * 15 into the key and bytes 16 to 31 into the IV, and builds a new KACipherUtil. Only the logger
 * is shared between calls. Any exception is logged as an error and the method returns null rather
 * than throwing.
 */
package com.eldelor.access.api;

import com.eldelor.access.util.KACipherUtil;

import org.apache.log4j.Logger;

public class SeedCrypto {
	public static Logger log = Logger.getLogger(SeedCrypto.class);
	/**
	 * Used in place of the seed key whenever the caller passes null.
	 */
	private static final String FIXED_KEY = "";
	public final static String lhead = "[SeedCrypto] ";

	/**
	 * Returns the output of doEncryptEncode, or null on failure. The decoded key must be at least
	 * 32 bytes long, or an arraycopy below throws.
	 */
	public static String encrypt(String plainText, String seedKey) {
		String result = null;
		try {
			if (log.isDebugEnabled())
				log.debug(new StringBuilder().append(lhead).append("encrypt -> plainText length: ").append(plainText == null ? 0 : plainText.length()).toString());

			byte[] key = null;
			if (seedKey == null)
				key = KACipherUtil.doDecodeBase64(FIXED_KEY);
			else {
				key = KACipherUtil.doDecodeBase64(seedKey);
			}
			byte[] m_key = new byte[16];
			byte[] m_iv = new byte[16];

            // bytes 0..15 of the decoded key are the cipher key
            System.arraycopy(key, 0, m_key, 0, 16);

            // bytes 16..31 are the IV
            System.arraycopy(key, 16, m_iv, 0, m_iv.length);

			KACipherUtil cipherUtil = new KACipherUtil("SEED", m_key, m_iv);
			result = cipherUtil.doEncryptEncode(plainText);

			if (log.isDebugEnabled())
				log.debug(new StringBuilder().append(lhead).append("result: ").append(result).toString());
		} catch (Exception ex) {
			log.error(new StringBuilder().append(lhead).append(ex.toString()).toString());
		}
		return result;
	}

	/**
	 * Mirror of encrypt. The same seed key must be passed here as was used for encrypting, because
	 * the key and IV are derived from it in the same way.
	 */
	public static String decrypt(String cipherText, String seedKey) {
		String result = null;
		try {
			if (log.isDebugEnabled())
				log.debug(new StringBuilder().append(lhead).append("decrypt -> plainText: ").append(cipherText).toString());

			byte[] key = null;
			if (seedKey == null) {
				key = KACipherUtil.doDecodeBase64(FIXED_KEY);
			} else {
				key = KACipherUtil.doDecodeBase64(seedKey);
			}

			byte[] m_key = new byte[16];
			byte[] m_iv = new byte[16];

            // bytes 0..15 of the decoded key are the cipher key
            System.arraycopy(key, 0, m_key, 0, 16);

            // bytes 16..31 are the IV
            System.arraycopy(key, 16, m_iv, 0, m_iv.length);

			KACipherUtil cipherUtil = new KACipherUtil("SEED", m_key, m_iv);
			// new String(byte[]) decodes the plaintext bytes with the platform default charset.
			result = new String(cipherUtil.doDecodeDecrypt(cipherText));

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder().append(lhead).append("result length: ").append(result.length()).toString());
			}
		} catch (Exception ex) {
			log.error(new StringBuilder().append(lhead).append(ex.toString()).toString());
		}
		return result;
	}
}
