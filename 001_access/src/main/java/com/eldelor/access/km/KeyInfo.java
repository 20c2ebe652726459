/*
 * Holds a 16-byte key and a 16-byte IV for a SEED KACipherUtil, along with one Base64 string of
 * the 32 bytes (key first, then IV) and the time they were set. A key comes from random
 * generation, from separate arrays or from a Base64 string. When SSOConf.m_bUseFileKM is false,
 * the getters generate a key lazily on first use. When it is true, getCipherUtil rebuilds the
 * cipher from the stored string on every call.
 */
package com.eldelor.access.km;

import com.eldelor.access.util.KACipherUtil;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOLogger;

public class KeyInfo {
	private String b64KeyIV = null;
	private KACipherUtil cipherUtil = null;
	private long createTime = 0;
		
	public void genKey(){
		try{
			
			byte[] key    = new byte[16];
			byte[] iv     = new byte[16];
			// One random 32-byte block is split in two: bytes 0 to 15 become the key and bytes 16
			// to 31 the IV, matching the layout setKey(String) decodes.
			byte[] key_iv = KACipherUtil.genRandomKey(32);

			System.arraycopy(key_iv, 0, key, 0, 16);
			System.arraycopy(key_iv, 16, iv, 0, 16);

			b64KeyIV = KACipherUtil.doEncode(key_iv);
			createTime = System.currentTimeMillis();
			cipherUtil = new KACipherUtil("SEED",key,iv);
		}catch( Exception ex ) {
			ex.printStackTrace();
		}
		
	}

	public void setKey( String alg, byte[] key, byte[] iv ) {
            	// Only the first 16 bytes of key and of iv are copied into the combined form, so
            	// each array must hold at least 16 bytes.
            	byte[] key_iv  = new byte[32];

		System.arraycopy(key, 0, key_iv, 0, 16);
		System.arraycopy(iv, 0, key_iv, 16, 16);
		
                b64KeyIV = KACipherUtil.doEncode(key_iv);
                createTime = System.currentTimeMillis();
                cipherUtil = new KACipherUtil("SEED",key,iv);
	}

	
	public void setKey( String szKey ) {
		byte[] key_iv  = new byte[32];
                byte[] key     = new byte[16];
	        byte[] iv      = new byte[16];

		key_iv = KACipherUtil.doDecodeBase64(szKey);

                // The string is stored before the "none"/"null" check, so isValid then reports
                // false while cipherUtil and createTime keep their earlier values.
                b64KeyIV = szKey;

		if ( szKey.equalsIgnoreCase("none") ||
		    	szKey.equalsIgnoreCase("null") )	
				return;

		System.arraycopy(key_iv, 0, key, 0, 16);
		System.arraycopy(key_iv, 16, iv, 0, 16);
		
                createTime = System.currentTimeMillis();
                cipherUtil = new KACipherUtil("SEED",key,iv);
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getB64KeyIV(){
	    	if (SSOConf.m_bUseFileKM == false && b64KeyIV == null) 
			genKey();
                return b64KeyIV;
	}

	public KACipherUtil getCipherUtil(){
		if (SSOConf.m_bUseFileKM == true ) {
			// In file key mode the cipher is rebuilt from b64KeyIV on each call, so setKey(String)
			// must have supplied the string first.
			setKey(b64KeyIV);  
			if (SSOLogger.isDebug())
				SSOLogger.logger.debug("b64Key :: loaded");

		} else if (cipherUtil == null)
			genKey();
		return cipherUtil;
	}

        public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append("{");
		sb.append(b64KeyIV + ",");
                sb.append(createTime);
                sb.append("}");
                return sb.toString();
        }

	public boolean isValid(){
		if ( b64KeyIV.equalsIgnoreCase("none") ||
			b64KeyIV.equalsIgnoreCase("null"))
				return false;
		return true;
}
}
