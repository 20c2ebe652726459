package com.eldelor.access.util;

import com.eldelor.access.km.SessionKey;

import java.io.UnsupportedEncodingException;

import eldelor.jce.provider.pkcs.CertException;
import eldelor.jce.provider.pkcs.PrivateKeyException;

public class SSOCrypto
{
    public static String doEncrypt(String x) throws SSOException
    {
        KACipherUtil keyInfo = null;
        SessionKey sessionKey = null;
        if (SSOConf.m_bUseSessionKey == true)
        {
            sessionKey = SessionKey.getInstance();
            keyInfo = sessionKey.getKeyInfo().getCipherUtil();
        }
        if (keyInfo == null)
            throw new SSOException(-1, "Does not exist NEW KEY.");

        if (SSOLogger.isDebug())
            SSOLogger.logger.info("key info :: " + keyInfo.getKeyInfo());

        return keyInfo.doEncryptEncode(x);
    }

    public static String doDecrypt(String y) throws SSOException
    {
        KACipherUtil keyInfo = null;
        byte[] plain_data = (byte[]) null;
        SessionKey sessionKey = null;

        if (SSOConf.m_bUseSessionKey == true)
        {

            sessionKey = SessionKey.getInstance();
            keyInfo = sessionKey.getKeyInfo().getCipherUtil();
            if (keyInfo == null)
                throw new SSOException(-1, "Does not exist NEW KEY.");

            plain_data = keyInfo.doDecodeDecrypt(y);
            if (plain_data != null)
                return new String(plain_data);
        }

        return null;

    }

    // The session key is Base64 of a 16-byte SEED key followed by a 16-byte IV
    public static String doEncrypt(String x, String y) throws SSOException  {
    	KACipherUtil keyInfo = null;
        byte key_iv[] = new byte[32];
        byte Key[] = new byte[16];
        byte IV[] = new byte[16];
        String new3 = null;

        if (SSOConf.m_bUseSessionKey == true)
        	new3 = SessionKey.getInstance().getSessionKey();
        if(SSOLogger.isDebug())
        	SSOLogger.logger.debug("Encrypt - new :: "+ (new3 == null ? "null" : "****"));
        key_iv = KACipherUtil.doDecodeBase64(new3);
        if(new3.equalsIgnoreCase("none") || new3.equalsIgnoreCase("null"))
        	throw new SSOException(-1, "Does not exist NEW KEY.");
        else
        {
			System.arraycopy((Object)key_iv, 0, (Object)Key, 0, 16);
			System.arraycopy((Object)key_iv, 16, (Object)IV, 0, 16); 
			keyInfo = new KACipherUtil("SEED", Key, IV);
	        if (SSOLogger.isDebug())
	            SSOLogger.logger.debug("key info :: " + keyInfo.getKeyInfo());
	        return keyInfo.doEncryptEncode(x);
        }

    }

	public  static String doDecrypt(String y, String x) throws SSOException  {
		KACipherUtil keyInfo = null;
		byte plain_data[] = (byte[])null;

		byte key_iv[] = new byte[32];
	        byte Key[] = new byte[16];
	        byte IV[] = new byte[16];
	        String new3 = null;

	        if (SSOConf.m_bUseSessionKey == true)
	        	new3 = SessionKey.getInstance().getSessionKey();
	        if(SSOLogger.isDebug())
	        	SSOLogger.logger.debug("Decrypt - new :: "+ (new3 == null ? "null" : "****"));
	        key_iv = KACipherUtil.doDecodeBase64(new3);
	        if(new3 == null || new3.equalsIgnoreCase("none") || new3.equalsIgnoreCase("null"))
	        	throw new SSOException(-1, "Does not exist NEW KEY.");
	        else
	        {
				System.arraycopy((Object)key_iv, 0, (Object)Key, 0, 16);
				System.arraycopy((Object)key_iv, 16, (Object)IV, 0, 16); 
				keyInfo = new KACipherUtil("SEED", Key, IV);
		        
		        plain_data = keyInfo.doDecodeDecrypt(y);
	        if (plain_data != null)
	        {
	            try {
	    
	                return new String(plain_data, "UTF-8");
	            } catch (java.io.UnsupportedEncodingException e) {
	                e.printStackTrace();
	                return null;
	            }
	        }
	        }
	        return null;
	    	
	}
	public  static String getSfinfo()throws SSOException{
		
		String sinfo =null;
		if(SSOConf.m_bUseSessionKey==true){
			sinfo=SessionKey.getInstance().getSessionKey();
		}
		if(SSOLogger.isDebug()){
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
	public static String decrypProvideMsg(String Msg,String Ksinfo)
	{
		String proviedmsg=null;
		String key=null;
		try {
			key=(String)KACipherUtil.sinfoTokey(Ksinfo);
			proviedmsg=KACipherUtil.DecryptUseKey(key, Msg);
		} catch (PrivateKeyException e) {
			
			e.printStackTrace();
			return null;
		}

		return proviedmsg;
		
		
	}

}
