/*
 * Agrees on a SEED session key with a key-exchange endpoint in two requests sent through a shared
 * HTTPConnectHandler. getSessionKey first sends a hello GET to get a server nonce. It then makes a
 * random client nonce and a random session key, sends the key encrypted with RSA under the public
 * key from the configured server certificate, and sends both nonces encrypted with SEED under that
 * key. The reply must carry the client nonce, SEED-encrypted under the same key; only then is the
 * key returned. Because the HTTP handler keeps the session cookie between calls, both requests go
 * out in the same server session.
 */
package com.eldelor.access.wrapper.api.securech;

import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.util.KACipherUtil;

import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;

import org.apache.log4j.Logger;

public class KeyExchangeHandler {

	private static final Logger log = Logger.getLogger(KeyExchangeHandler.class);
	
	private static String HELLO_OK = "HELLO_OK";
	private static String DELIM = "|";
	private static String DELIM2 = "^";
	
	private HTTPConnectHandler httpHandler = null;
	
	private String lhead = " [KeyExchangeHandler] ";
	
	public KeyExchangeHandler(HTTPConnectHandler httpHandler){
		
		this.httpHandler = httpHandler;
		
	}
	
	public String getSessionKey(String keyExURL){
		
		// svrNonce is null when the hello reply is missing or does not start with HELLO_OK, and it
		// is passed on as is.
		String svrNonce = doSayHello(keyExURL);
		return doKeyExchange(svrNonce, keyExURL);
		
	}
	
	private String doSayHello(String keyExURL){
		
		if(log.isDebugEnabled())
			log.debug(lhead + "doSayHello start..");
		
		HashMap paramMap = new HashMap();
		paramMap.put("cmd", "hello");
		
		String response = httpHandler.sendNReceiveMsg(keyExURL, paramMap, "GET");
		
		if(log.isDebugEnabled())
			log.debug(lhead + "doSayHello response: " + response);
		
		String svrNonce = null;
		
		if(response != null && response.startsWith(HELLO_OK)){
		
			// Takes everything after the first '|', e.g. "HELLO_OK|xyz" gives "xyz". With no '|',
			// indexOf gives -1, so the whole response is returned.
			svrNonce = response.substring(response.indexOf(DELIM) + 1); 
			
			if(log.isDebugEnabled())
				log.debug(lhead + "svrNonce: " + svrNonce);
			
		}
		
		return svrNonce;
		
	}
	
	private String doKeyExchange(String svrNonce, String keyExURL){
		
		// The public key is read from the certificate file named in SSOConf on every exchange.
		PublicKey pubKey = KACipherUtil.readServerCertificate(SSOConf.getInstance().certCertFile).getPublicKey();
		
		if(log.isDebugEnabled())
			log.debug(lhead + "doKeyExchange start..");
		
		StringBuffer sb = new StringBuffer();
		
		String clientNonce = generateNonce(10);
		// Holds 32 random bytes, which getKeySpec later splits into a 16-byte SEED key and a
		// 16-byte IV.
		String sessionKey = generateNonce(32);
		
		// The plaintext is the client nonce, '^', then the server nonce.
		sb.append(clientNonce).append(DELIM2).append(svrNonce);
		
		// RSA encrypts the Base64 text of the key, not the raw random bytes.
		byte[] encKey = encRSA(pubKey, sessionKey.getBytes());		
		byte[] encNonce = encryptSeed(sb.toString().getBytes(), sessionKey);
		
		// Base64 text can hold '+', '/' and '=', and makeParamStr does no encoding, so each value
		// is URL-encoded here before it goes into the POST body.
		String encKeyStr = URLEncoder.encode(Base64.encode2(encKey));
		String encNonceStr = URLEncoder.encode(Base64.encode2(encNonce));
		
		HashMap paramMap = new HashMap();
		paramMap.put("cmd", "doKeyEx");
		paramMap.put("ENC_KEY", encKeyStr);
		paramMap.put("ENC_NONCE", encNonceStr);
		
		if(log.isDebugEnabled()){
			
			log.debug(lhead + "ENC_KEY:" + encKeyStr);
			log.debug(lhead + "ENC_NONCE:" + encNonceStr);
			
		}

		String response = httpHandler.sendNReceiveMsg(keyExURL, paramMap, "POST");
		
		if(log.isDebugEnabled())
			log.debug(lhead + "response: " + response);
		
		if(response != null && response.startsWith("KEY_EX_OK")){
			
			// The reply body is Base64-decoded straight away, without URL-decoding.
			String encSvrNonceStr = response.substring(response.indexOf(DELIM) + 1);
			byte[] decSvrNonce = decryptSeed(Base64.decode(encSvrNonceStr), sessionKey);
			
			String nonce = new String(decSvrNonce);
			
			// The decrypted reply must equal the client nonce exactly, or the key is discarded and
			// an IllegalStateException is thrown.
			if(!clientNonce.equals(nonce)){
				
				sessionKey = null;
				throw new java.lang.IllegalStateException("failed to clientNonceVerify..");
				
			}
			
		}else{
			
			// Any reply other than KEY_EX_OK makes getSessionKey return null rather than throw.
			sessionKey = null;
			
		}
		
		return sessionKey;
		
	}
	
	private byte[] encRSA(PublicKey pubKey, byte[] src) {
        
		byte[] result = null;
        Cipher cipher = null;

        try {
            // Every crypto helper returns null on any failure, including when no "Eldelor" provider
            // is registered.
            cipher = Cipher.getInstance("RSA", "Eldelor");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            result = cipher.doFinal(src);
            
        } catch (Exception e) {
        	e.printStackTrace();
            
        }
        
        return result;
		
	}
	
	public byte[] encryptSeed(byte[] src, String sessionKey) {
        
		byte[] result = null;
        Cipher cipher = null;
        SecretKeySpec sKey = null;
        IvParameterSpec ivParam = null;
        
        try {
        	        	
        	Object[] keySpec = getKeySpec(sessionKey);
        	sKey = (SecretKeySpec)keySpec[0];
        	ivParam = (IvParameterSpec)keySpec[1];
        	
            cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
            cipher.init(Cipher.ENCRYPT_MODE, sKey, ivParam);
            result = cipher.doFinal(src);
            
        } catch (Exception e) {
        	e.printStackTrace();
            
        }
        
        return result;
		
	}
	
	public byte[] decryptSeed(byte[] src, String sessionKey) {
		
        byte[] result = null;
        Cipher cipher = null;
        SecretKeySpec sKey = null;
        IvParameterSpec ivParam = null;
        
        try {
        	
        	Object[] keySpec = getKeySpec(sessionKey);
        	sKey = (SecretKeySpec)keySpec[0];
        	ivParam = (IvParameterSpec)keySpec[1];
        	
            cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
            cipher.init(Cipher.DECRYPT_MODE, sKey, ivParam);
            result = cipher.doFinal(src);
            
        } catch (Exception e) {
        	e.printStackTrace();
            
        }

        return result;
        
    }
	
	private String generateNonce(int length){
		
		byte[] src = new byte[length];
		
		// Each nonce is drawn from a fresh SecureRandom and returned as Base64 text.
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(src);
		
		return Base64.encode2(src);
		
	}
	
	// The decoded session key holds the SEED key (first 16 bytes) followed by the IV (next 16 bytes).
	public Object[] getKeySpec(String sessionKey){
		
		byte[] key_iv = Base64.decode(sessionKey);
		
		byte[] keyBytes = new byte[16];
		byte[] ivBytes = new byte[16];
		
		// The decoded key must hold at least 32 bytes or arraycopy throws. Bytes past 32 are
		// ignored.
		System.arraycopy(key_iv, 0, keyBytes, 0, keyBytes.length);
		System.arraycopy(key_iv, 16, ivBytes, 0, ivBytes.length);
		
		SecretKeySpec sKey = new SecretKeySpec(keyBytes, "SEED");
		IvParameterSpec ivParam = new IvParameterSpec(ivBytes);
		
		return new Object[]{sKey, ivParam};
		
	}
	
}
