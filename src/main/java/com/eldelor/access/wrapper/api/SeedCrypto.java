package com.eldelor.access.wrapper.api;

import com.eldelor.access.util.KACipherUtil;

import org.apache.log4j.Logger;

public class SeedCrypto
{
	public static Logger log = Logger.getLogger(SeedCrypto.class);

	private	static	final	String FIXED_KEY = "";
	public	static	final	String lhead	=	"[SeedCrypto] ";

	/**
	 * Encrypt input plain text with SEED key
	 * 
	 * @param plainText text to encrypt
	 * @param seedKey base64 encoded key (16 bytes key followed by 16 bytes IV), or null for the fixed key
	 * @return encrypted and encoded text, or null on failure
	 */
	public	static	String	encrypt(String plainText,	String seedKey)
	{
		String result = null;

		try
		{
			if(log.isDebugEnabled())
				log.debug(lhead +	"encrypt -> plainText: " +	plainText);

			byte[]	key	= null;

			if(seedKey ==	null)
			{
				key	= KACipherUtil.doDecodeBase64(FIXED_KEY);
			}
			else
			{
				key	= KACipherUtil.doDecodeBase64(seedKey);
			}

			byte[] m_key = new byte[16];
			byte[] m_iv	= new byte[16];

			System.arraycopy(key,	0, m_key, 0, 16);
			System.arraycopy(key,	16, m_iv,	0, m_iv.length);
			
			KACipherUtil cipherUtil	= new KACipherUtil("SEED", m_key,	m_iv);
			result = cipherUtil.doEncryptEncode(plainText);

			if(log.isDebugEnabled())
				log.debug(lhead +	"result: " + result);
		}
		catch(Exception ex)
		{
			log.error(lhead	+	ex.toString());
		}

		return result;
	}

	/**
	 * Decrypt input plain text with SEED key
	 * 
	 * @param cipherText encrypted and encoded text to decrypt
	 * @param seedKey base64 encoded key (16 bytes key followed by 16 bytes IV), or null for the fixed key
	 * @return decrypted text, or null on failure
	 */
	public	static	String	decrypt(String cipherText,	String seedKey)
	{
		String result = null;

		try
		{
			if(log.isDebugEnabled())
				log.debug(lhead +	"decrypt -> plainText: " +	cipherText);

			byte[]	key	= null;

			if(seedKey ==	null)
			{
				key	= KACipherUtil.doDecodeBase64(FIXED_KEY);
			}
			else
			{
				key	= KACipherUtil.doDecodeBase64(seedKey);
			}

			byte[] m_key = new byte[16];
			byte[] m_iv	= new byte[16];

			System.arraycopy(key,	0, m_key, 0, 16);
			System.arraycopy(key,	16, m_iv,	0, m_iv.length);
			
			KACipherUtil cipherUtil	= new KACipherUtil("SEED", m_key,	m_iv);
			result = new String(cipherUtil.doDecodeDecrypt(cipherText));

			if(log.isDebugEnabled())
				log.debug(lhead +	"result: " + result);
		}
		catch(Exception ex)
		{
			log.error(lhead	+	ex.toString());
		}

		return result;
	}
}
