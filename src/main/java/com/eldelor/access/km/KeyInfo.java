/*
 * Holds one SEED session key as a 32-byte block, with the key in bytes 0–15 and the IV in bytes
 * 16–31, kept both as Base64 text and as a KACipherUtil. The block comes from random bytes, from a
 * padded input string, from raw arrays or from Base64 text. Unless SSOConf selects file KM, the
 * getters create a random key on first use.
 */
package com.eldelor.access.km;

import com.eldelor.access.sso.SSOConf;
import com.eldelor.access.util.KACipherUtil;

import org.apache.log4j.Logger;

public class KeyInfo
{
	private String b64KeyIV = null;

	private KACipherUtil cipherUtil = null;
	
	private long createTime = 0;
	
	private static final Logger log = Logger.getLogger(KeyInfo.class);
	private static final String lhead = "[KeyInfo] ";
	
	public void genKey()
	{
		try
		{
			byte[] key = new byte[16];
			byte[] iv  = new byte[16];
		
			// One 32-byte random draw is split, so bytes 0–15 become the key and bytes 16–31
			// become the IV.
			byte[] key_iv = KACipherUtil.genRandomKey(32);
					
			System.arraycopy(key_iv,0,key,0,16);
			System.arraycopy(key_iv,16,iv,0,16);
	
			b64KeyIV = KACipherUtil.doEncode(key_iv);
		
			createTime =System.currentTimeMillis();
					
			cipherUtil = new KACipherUtil("SEED", key, iv);
			
			if(log.isDebugEnabled())
				log.debug(lhead + "make session Key...");
		}
		catch (Exception e)
		{
			log.error(lhead +"SSO 세션키 생성에 실패하였습니다.", e);
		}
		
	}
	
	public void genKeyFix(String initValue)
	{
		try
		{
			byte[] key = new byte[16];
			byte[] iv  = new byte[16];
			
			// 입력값 뒤에 고정 문자열을 붙여 앞 32바이트를 키/IV로 사용
			initValue += "FIXED_KEY_SALT_PLACEHOLDER_00000000000000000000000000000000000000";
			byte[] key_iv = new byte[32];
			
			// Only the first 32 bytes of the padded string, in the platform default charset, are
			// used. For example, a 10-byte input fills bytes 0–9 and the suffix fills bytes 10–31.
			System.arraycopy(initValue.getBytes(),0,key_iv,0,32);
					
			System.arraycopy(key_iv,0,key,0,16);
			System.arraycopy(key_iv,16,iv,0,16);
			
			b64KeyIV = KACipherUtil.doEncode(key_iv);
		
			createTime =System.currentTimeMillis();
					
			cipherUtil = new KACipherUtil("SEED", key, iv);
			
			if(log.isDebugEnabled())
				log.debug(lhead + "make fixed session Key...");
		}
		catch (Exception e)
		{
			log.error(lhead +"SSO 세션키 생성에 실패하였습니다.", e);
		}
	}
	
	public void setKey(String alg, byte[] key, byte[] iv)
	{
		byte[] key_iv = new byte[32];
		
		// key and iv must each hold at least 16 bytes, and only the first 16 of each are copied.
		System.arraycopy(key,0,key_iv,0,16);
		System.arraycopy(iv,0,key_iv,16,16);
		
		b64KeyIV = KACipherUtil.doEncode(key_iv);

		createTime = System.currentTimeMillis();
		
		cipherUtil = new KACipherUtil("SEED", key, iv);
	}
				
	// Base64 문자열(key+iv)로부터 키 설정
	public void setKey(String szKey)
	{		
		byte[] key_iv = new byte[32];	
		byte[] key  = new byte[16];
		byte[] iv  = new byte[16];
		
		// Decoding runs before the "none"/"null" check, so those markers are stored as the key
		// text while cipherUtil and createTime keep their earlier values.
		key_iv = KACipherUtil.doDecodeBase64(szKey);
		b64KeyIV = szKey;

		if(szKey.equalsIgnoreCase("none") || szKey.equalsIgnoreCase("null"))
		{
			return;
		}
		
		System.arraycopy(key_iv, 0, key, 0, 16);
		System.arraycopy(key_iv, 16, iv, 0, 16);
		
		createTime = System.currentTimeMillis();
		
		cipherUtil = new KACipherUtil("SEED", key, iv);
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public String getB64KeyIV()
	{
		if(!SSOConf.getInstance().m_bUseFileKM &&  b64KeyIV==null)
		{
			genKey();
		}
		return b64KeyIV;
	}
	
	
	public KACipherUtil getCipherUtil()
	{
		// 파일 KM이면 저장된 키 문자열로 다시 설정
		if(SSOConf.getInstance().m_bUseFileKM)
		{
			// With file KM, each call rebuilds the cipher from the stored text and resets
			// createTime.
			setKey(b64KeyIV);
		}
		else
		{
			if(cipherUtil==null)
				genKey();
		}
		
		return cipherUtil;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append(b64KeyIV + ",");
		sb.append(createTime);		
		sb.append("}"); 
		return sb.toString(); 
	}

	public boolean isValid()
	{
		// Only the markers "none" and "null", in any letter case, count as invalid.
		if(b64KeyIV.equalsIgnoreCase("none") || b64KeyIV.equalsIgnoreCase("null"))
			return false;
		return true;
	}
}
