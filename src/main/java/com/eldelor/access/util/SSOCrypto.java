/*
 * Encrypts and decrypts strings with key material taken from the SessionKey singleton, and only
 * when SSOConf.m_bUseSessionKey is set. The one-argument pair uses the cipher object the session
 * key info already holds. The two-argument pair Base64-decodes the raw session key, splits it into
 * a SEED key and IV, and builds a fresh cipher on each call. getSfinfo converts the session key
 * into a transport form with keyToSinfo, and decrypProvideMsg reverses that conversion to decrypt
 * a message sent with it. No state is held here; each call reads the singleton again.
 */
package com.eldelor.access.util;

import com.eldelor.access.km.SessionKey;

import java.io.UnsupportedEncodingException;

import eldelor.jce.provider.pkcs.CertException;
import eldelor.jce.provider.pkcs.PrivateKeyException;

public class SSOCrypto
{
    public static String doEncrypt(String plainText) throws SSOException
    {
        KACipherUtil cipherUtil = null;
        SessionKey sessionKey = null;
        // When the flag is off, cipherUtil stays null, so the check below throws instead of
        // encrypting.
        if (SSOConf.m_bUseSessionKey == true)
        {
            sessionKey = SessionKey.getInstance();
            cipherUtil = sessionKey.getKeyInfo().getCipherUtil();
        }
        if (cipherUtil == null)
            throw new SSOException(-1, "Does not exist NEW KEY.");

        if (SSOLogger.isDebug())
            SSOLogger.logger.info("key info :: " + cipherUtil.getKeyInfo());

        return cipherUtil.doEncryptEncode(plainText);
    }

    public static String doDecrypt(String cipherText) throws SSOException
    {
        KACipherUtil cipherUtil = null;
        byte[] plainText = null;
        SessionKey sessionKey = null;

        // Unlike doEncrypt, a disabled flag or a null decode result gives null rather than an
        // exception; new String uses the platform default charset here, not UTF-8.
        if (SSOConf.m_bUseSessionKey == true)
        {

            sessionKey = SessionKey.getInstance();
            cipherUtil = sessionKey.getKeyInfo().getCipherUtil();
            if (cipherUtil == null)
                throw new SSOException(-1, "Does not exist NEW KEY.");

            plainText = cipherUtil.doDecodeDecrypt(cipherText);
            if (plainText != null)
                return new String(plainText);
        }

        return null;

    }

    // The session key is Base64 of a 16-byte SEED key followed by a 16-byte IV
    public static String doEncrypt(String plainText, String key1) throws SSOException  {
    	KACipherUtil cipherUtil = null;
        byte key_iv[] = new byte[32];
        byte key[] = new byte[16];
        byte iv[] = new byte[16];
        String szKey = null;

        if (SSOConf.m_bUseSessionKey == true)
        	szKey = SessionKey.getInstance().getSessionKey();
        if(SSOLogger.isDebug())
        	SSOLogger.logger.debug("Encrypt - new :: "+ (szKey == null ? "null" : "****"));
        // The decoded bytes must be at least 32 long, or the arraycopy calls below throw
        // IndexOutOfBoundsException.
        key_iv = KACipherUtil.doDecodeBase64(szKey);
        // The literal values "none" and "null", in any letter case, mark an absent key.
        if(szKey.equalsIgnoreCase("none") || szKey.equalsIgnoreCase("null"))
        	throw new SSOException(-1, "Does not exist NEW KEY.");
        else
        {
			System.arraycopy(key_iv, 0, key, 0, 16);
			System.arraycopy(key_iv, 16, iv, 0, 16); 
			// 16-byte key and IV match SEED's 128-bit key and block size.
			cipherUtil = new KACipherUtil("SEED", key, iv);
	        if (SSOLogger.isDebug())
	            SSOLogger.logger.debug("key info :: " + cipherUtil.getKeyInfo());
	        return cipherUtil.doEncryptEncode(plainText);
        }

    }

	public  static String doDecrypt(String cipherText, String key1) throws SSOException  {
		KACipherUtil cipherUtil = null;
		byte plainText[] = null;

		byte key_iv[] = new byte[32];
	        byte key[] = new byte[16];
	        byte iv[] = new byte[16];
	        String szKey = null;

	        if (SSOConf.m_bUseSessionKey == true)
	        	szKey = SessionKey.getInstance().getSessionKey();
	        if(SSOLogger.isDebug())
	        	SSOLogger.logger.debug("Decrypt - new :: "+ (szKey == null ? "null" : "****"));
	        key_iv = KACipherUtil.doDecodeBase64(szKey);
	        if(szKey == null || szKey.equalsIgnoreCase("none") || szKey.equalsIgnoreCase("null"))
	        	throw new SSOException(-1, "Does not exist NEW KEY.");
	        else
	        {
				System.arraycopy(key_iv, 0, key, 0, 16);
				System.arraycopy(key_iv, 16, iv, 0, 16); 
				cipherUtil = new KACipherUtil("SEED", key, iv);
		        
		        plainText = cipherUtil.doDecodeDecrypt(cipherText);
	        if (plainText != null)
	        {
	            try {
	    
	                // UTF-8 is a charset every Java platform must support, so this catch is not
	                // expected to run.
	                return new String(plainText, "UTF-8");
	            } catch (java.io.UnsupportedEncodingException e) {
	                e.printStackTrace();
	                return null;
	            }
	        }
	        }
	        return null;
	    	
	}
	/**
	 * Returns null-derived input to keyToSinfo when the flag is off; a CertException is rethrown
	 * as SSOException with code -1 and the exception's toString text.
	 */
	public  static String getSfinfo()throws SSOException{
		
		String sinfo =null;
		if(SSOConf.m_bUseSessionKey==true){
			sinfo=SessionKey.getInstance().getSessionKey();
		}
		if(SSOLogger.isDebug()){
			// Only whether the key is null is logged; the value itself is masked as "****".
			SSOLogger.logger.debug("get key :: "+(sinfo == null ? "null" : "****"));
		}
		if (SSOLogger.isDebug())
            SSOLogger.logger.info("key info :: " + (sinfo == null ? "null" : "****"));
        try {
			sinfo=KACipherUtil.keyToSinfo( sinfo);
		} catch (eldelor.jce.provider.pkcs.CertException e) {
			e.printStackTrace();
			throw new SSOException(-1, e.toString());
		}
		
			return sinfo;

       
	}
	/**
	 * Inverse of getSfinfo: recovers the key from sinfo, then decrypts msg with it; a
	 * PrivateKeyException is printed and turned into a null return, so callers must check for
	 * null.
	 */
	public static String decrypProvideMsg(String msg,String sinfo)
	{
		String providedMsg=null;
		String key=null;
		try {
			key=KACipherUtil.sinfoTokey(sinfo);
			providedMsg=KACipherUtil.DecryptUseKey(key, msg);
		} catch (PrivateKeyException e) {
			
			e.printStackTrace();
			return null;
		}

		return providedMsg;
		
		
	}

}
