package com.eldelor.access.util;

import com.eldelor.access.km.SessionKey;

/**
 * CGW 프로토콜내의 패킷정보를 암/복호화 하기 위한 유틸 클래스.
 * 
 */
public class SSOCrypto {
	/**
	 * Encrypt()는 통합 인증 서버로 특정 값(userid, passwd등)을 전달해야 하는 경우 해당 값들을 암호화한다. 	
	 * @param plainText		: 암호화할 특정 값
	 * @return String		: base64 encoding 된 값  
	 * @throws 				SSOException
	 */
	public static String doEncrypt(String plainText) throws SSOException {		
		KACipherUtil cipherUtil = null;
		
		// 인증서 관리 솔루션 사용 유무.
		SessionKey theKey = null;
		if(SSOConf.m_bUseSessionKey){
			theKey = SessionKey.getInstance();
			cipherUtil = theKey.getKeyInfo().getCipherUtil();
			if (cipherUtil == null) {
				throw new SSOException(-1, "Does not exist NEW KEY.");
			}
		}
		// Datatype string.
		if (SSOLogger.isDebug())
			SSOLogger.logger.info("key info :: "+cipherUtil.getKeyInfo());
		return cipherUtil.doEncryptEncode(plainText);
	}
	
	/**
	 * @param cipherText	: 복호화할 cipher text
	 * @return String		: 복호화된 값
	 * @throws 				SSOException
	 */
	public static String doDecrypt(String cipherText) throws SSOException {
		KACipherUtil cipherUtil = null;
		byte [] plainText = null;

		// 인증서 관리 솔루션 사용 유무.
		SessionKey theKey = null;
		
		if(SSOConf.m_bUseSessionKey){
			theKey = SessionKey.getInstance();
			cipherUtil = theKey.getKeyInfo().getCipherUtil();
			
			if (cipherUtil == null) {
				throw new SSOException(-1, "Does not exist NEW KEY.");
			}
			
			// Datatype string.
			plainText = cipherUtil.doDecodeDecrypt(cipherText);
				
			if (plainText != null) {
				return new String(plainText);
			}
		}
		return null;
	}
	
	
	/**
	 * Encrypt()는 통합 인증 서버로 특정 값(userid, passwd등)을 전달해야 하는 경우 해당 값들을 암호화한다. 	
	 * @param plainText		: 암호화할 특정 값
	 * @return String		: base64 encoding 된 값  
	 * @throws 				SSOException
	 */
	public static String doEncrypt(String plainText, String key1) throws SSOException {		
		KACipherUtil cipherUtil = null;
		
		byte [] key_iv = new byte[32];
		byte [] key = new byte[16];
		byte [] iv = new byte[16];
		
		// 인증서 관리 솔루션 사용 유무.
		SessionKey theKey = null;
		String szKey = null;
		
		if(SSOConf.m_bUseSessionKey){
			
			theKey = SessionKey.getInstance();
			szKey = theKey.getSessionKey();
		}
		
		if (SSOLogger.isDebug())
			SSOLogger.logger.debug("Encrypt - new :: "+(szKey == null ? null : "****"));
		
		key_iv = KACipherUtil.doDecodeBase64(szKey);
		if( szKey.equalsIgnoreCase("none") || szKey.equalsIgnoreCase("null")) {
			throw new SSOException(-1, "Does not exist NEW KEY.");
		}

		System.arraycopy(key_iv,0,key,0,16);
		System.arraycopy(key_iv,16,iv,0,16);
							
		cipherUtil = new KACipherUtil("SEED", key, iv);
		
		if (cipherUtil == null) {
			if (SSOLogger.isDebug())
				SSOLogger.logger.error("Does not exist NEW KEY.");
			throw new SSOException(-1, "Does not exist NEW KEY.");
		}
		// Datatype string.
		if (SSOLogger.isDebug())
			SSOLogger.logger.debug("key info :: "+cipherUtil.getKeyInfo());
		return cipherUtil.doEncryptEncode(plainText);
	}
	
	/**
	 * @param cipherText	: 복호화할 cipher text
	 * @return String		: 복호화된 값
	 * @throws 				SSOException
	 */
	public static String doDecrypt(String cipherText, String key1) throws SSOException {
		KACipherUtil cipherUtil = null;
		byte [] plainText = null;
		byte [] key_iv = new byte[32];
		byte [] key = new byte[16];
		byte [] iv = new byte[16];
		
		SessionKey theKey = null;
		String szKey = null;
		
		if(SSOConf.m_bUseSessionKey){
			theKey = SessionKey.getInstance();
			szKey = theKey.getSessionKey();
		}
		if (SSOLogger.isDebug())
			SSOLogger.logger.debug("Decrypt - new :: "+(szKey == null ? null : "****"));
		key_iv = KACipherUtil.doDecodeBase64(szKey);
		if( szKey.equalsIgnoreCase("none") || szKey.equalsIgnoreCase("null")) {
			throw new SSOException(-1, "Does not exist NEW KEY.");
		}
		System.arraycopy(key_iv,0,key,0,16);
		System.arraycopy(key_iv,16,iv,0,16);
						
		cipherUtil = new KACipherUtil("SEED", key, iv);

		if (cipherUtil == null) {
			throw new SSOException(-1, "Does not exist NEW KEY.");
		}
		
		// Datatype string.
		plainText = cipherUtil.doDecodeDecrypt(cipherText);
			
		if (plainText != null) {
			return new String(plainText);
		}
		return null;
	}
	
}
