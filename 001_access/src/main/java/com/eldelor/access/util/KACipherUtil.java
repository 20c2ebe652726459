/*
 * Wraps symmetric encryption in CBC mode with PKCS5 padding, RSA encryption, message digests,
 * HMAC, Base64 conversion and PKCS#7 signed-data handling, all requested from one named JCE
 * provider. An instance fixes one algorithm, key and IV at construction, and doEncrypt and
 * doDecrypt build a fresh Cipher from them on each call. The Encode and Decode variants chain that
 * cipher work with Base64 so ciphertext can travel as text. Static helpers load a certificate file
 * and a password-protected private key file, which genSignData feeds into PKCS7.signedData;
 * verifySignData and validatesignature pull the certificates back out of a PKCS#7 blob and check
 * them through ValidateCert before returning a subject DN. Most methods catch their exceptions and
 * return null or false instead of throwing, so callers must check results.
 */
package com.eldelor.access.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.provider.validate.ValidateCert;
import eldelor.jce.util.Base64;

public class KACipherUtil {
    private IvParameterSpec ivSpec = null;
    private SecretKey secretKey = null;
    private String algorithm = null;
    /**
     * The raw key and IV bytes are kept next to the spec objects because getKeyInfo reads them
     * back; the cipher methods use only secretKey and ivSpec.
     */
    private byte[] m_key = null;
	private byte[] m_iv = null;
	

	/*
	* Constructor 
	*
	* @param String algorithm - 암호화 알고리즘
	* @param byte[] key
	 * @param iv initial vector
	*/

    public KACipherUtil(String algorithm,byte[] key, byte[] iv){
        this.algorithm = algorithm;
        m_key = key;
		m_iv = iv;
        // SecretKeySpec does not check the key length against the algorithm, so a wrong-sized key
        // only fails later inside doEncrypt or doDecrypt, where the error becomes a null return.
        secretKey = new SecretKeySpec(key,algorithm);
        ivSpec = new IvParameterSpec(iv);
    }

    public String getKeyInfo()
    {
		// Packs the first 16 key bytes and the first 16 IV bytes into one 32-byte block and
		// Base64-encodes it. A key or IV shorter than 16 bytes, such as an 8-byte DES key, makes
		// arraycopy throw, and nothing here catches it.
		byte[] key_iv = new byte[32];
		System.arraycopy(m_key, 0, key_iv, 0, 16);
		System.arraycopy(m_iv, 0, key_iv, 16, 16);
		return "key=" + KACipherUtil.doEncode(key_iv);
	}

	/*
	* byte array type으로 복호화
	*
	* @param byte[] encryptedData
	*
	* @return복호화된 byte[]
	*/
	public byte[] doDecrypt(byte[] encryptedData)
	{ 
		try { 
		    // The transformation string is built from the algorithm name, so "AES" becomes
		    // "AES/CBC/PKCS5Padding". The IV fixed at construction is reused on every call.
		    Cipher cipher = Cipher.getInstance(algorithm +"/CBC/PKCS5Padding","Eldelor" ); 
		    cipher.init(Cipher.DECRYPT_MODE,secretKey,ivSpec );
		    // Ciphertext whose length is not a whole number of blocks, or whose padding is bad,
		    // makes doFinal throw; the error is printed and null is returned.
		    byte[] plainText = cipher.doFinal(encryptedData);
		    return plainText; 
		}catch( Exception e ) {
			System.out.println("Decrypt Error : " + e.toString());
		}
		return null; 
	}

	/*
	* byte array type으로 암호화
	*
	* @param byte[] plainData
	*
	* @return암호화된 byte[]
	*/
	public byte[] doEncrypt(byte[] plainData)
	{
		try {
		    Cipher cipher = Cipher.getInstance(algorithm+"/CBC/PKCS5Padding",
					                           "Eldelor" );
		    
		    cipher.init(Cipher.ENCRYPT_MODE,secretKey,ivSpec );
		    // Output is padded up to the next whole block: with a 16-byte block, 20 plaintext
		    // bytes give 32 bytes, and exactly 16 bytes also give 32 because PKCS5 always adds a
		    // pad block.
		    byte[] encryptedText = cipher.doFinal(plainData);
		    return encryptedText; 
		}catch( Exception e ) { 
			// Unlike doDecrypt, this method prints nothing when it fails.
			return null;
		}
	}

	/*
	* 
	* 메세지 다이제스트 알고리즘으로 입력 데이터 처리 
	*
	* @param String plainText
	 * @param algorithm
	*
	* @return byte[]
	*/
	public static byte[] doDigest(String plainText, String algorithm)
	{
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm,
					"Eldelor" );
			// getBytes() uses the platform default charset, so the same string can produce a
			// different digest on JVMs with different defaults.
			md.update(plainText.getBytes());
			return md.digest();
		}catch (Exception e) {
			System.out.println("Error : " +  e.toString());
		}
		return null;
	}

	/*
	* 메세지 다이제스트 알고리즘으로 입력데이터 처리후 Base64 Encode
	*
	* @param String plainText
	 * @param algorithm
	*
	* @return String
	 */

	public static String doDigestEncode(String plainText,String algorithm)
	{
		try {
				byte[] digestData = doDigest(plainText,algorithm);
				// A null from doDigest is passed back to the caller instead of being encoded.
				if (digestData == null) return null;
		   		return new String(Base64.encode(digestData));
 			} catch (Exception ex) {
        		System.out.println("Error : " + ex.toString());
      	}
		
		return null;
	}

	/*
	* 
	* 암호화후 Base64 인코딩
	*
	* @param String plainText
	*
	* @return String
	*/
	public String doEncryptEncode(String plainText)
	{
		try {
				// The plaintext bytes come from the default charset, and doDecodeDecrypt returns
				// bytes, so the caller decides how to turn the result back into text.
				byte[] encryptData = doEncrypt(plainText.getBytes());
				if (encryptData == null) return null;
				return new String(Base64.encode(encryptData));
 			} catch (Exception ex) {
        		System.out.println("Error : " + ex.toString());
      	}

		return null;
	}

	/*
	* 암호화후 Base64 인코딩
	*
	* @param byte[] plainText
	*
	* @return String
	*/
	public String doEncryptEncode(byte[] plainText)
	{
		try {
				byte[] encryptData = doEncrypt(plainText);
				if (encryptData == null) return null;
				return new String(Base64.encode(encryptData));
 			} catch (Exception ex) {
        		System.out.println("Error : " + ex.toString());
      	}

		return null;
	}

	/*
	* 
	* Base64 디코딩후 복호화 
	*
	* @param String encodedText
	*
	* @return byte[]
	*/
	public byte[] doDecodeDecrypt(String encodedText)
	{
		try {
				// Reverses doEncryptEncode: Base64 text becomes ciphertext bytes, which are then
				// decrypted. A decoding or decryption failure ends in null.
				byte[] decodeData = Base64.decode(encodedText.getBytes());
				byte[] decryptedData = doDecrypt(decodeData);
				if (decryptedData != null) return decryptedData;
			} catch (Exception ex) {
				System.out.println("Error : " + ex.toString());
			}
		
		return null;
	}

	/*
	* 
	* Base64 인코딩 
	*
	* @param String plainText
	*
	* @return String
	*/
	public static String doEncode(String plainText)
	{
		try {
		   	// Encodes the default-charset bytes of the string; doDecode reverses this when the
		   	// same charset is in effect.
		   	return new String(Base64.encode(plainText.getBytes()));
 			} catch (Exception ex) {
        		return null;
      	}
	}

	/* Base64 인코딩 
	 *
	 * @param byte[] plainText
	 *
	 * @return String
	 */
	public static String doEncode(byte[] plainText)
	{
		try {
		   return new String(Base64.encode(plainText));
 			} catch (Exception ex) {
        		return null;
      	}
	}


	/*
	* 
	* Base64 디코딩
	*
	* @param String encodeText
	*
	* @return String
	*/
	public static String doDecode(String encodeText)
	{
		try {
		   // The decoded bytes are turned into a String with the default charset, which suits text
		   // but can alter arbitrary binary data; doDecodeBase64 returns the raw bytes instead.
		   return new String(Base64.decode(encodeText));
 			} catch (Exception ex) {
        		return null;
   		}
	}

	/*
	* 
	* Base64 디코딩
	*
	* @param String encodeText
	*
	* @return byte[]
	 */
	public static byte[] doDecodeBase64(String encodeText)
	{
		try {
		   return Base64.decode(encodeText);
 			} catch (Exception ex) {
        		return null;
   		}
	}


	/*
	* 
	* 랜덤 키생성
	*
	* @return byte[]
	 */
	public static byte[] genRandomKey(int keyByteSize)
	{
		try {
			// keyByteSize sets the output length directly, for example 16 for a 128-bit key. A
			// negative size throws NegativeArraySizeException and gives null.
			byte[] randKey = new byte[keyByteSize];
			SecureRandom rand = new SecureRandom();
			rand.nextBytes(randKey);
			return randKey;
 			} catch (Exception ex) {
        		return null;
			}
	}


	/*
	* 
	* RSA 복호화 - Private Key 사용 
	*
	* @param byte[] encData
	 * @param key
	*
	* @return byte[]
	 */
	public static byte[] RSADecrypt(byte[] encData, PrivateKey key)
	{
		try {
		    // Plain "RSA" leaves the mode and padding to the provider's defaults.
		    // RSAEncryptWithPublicKey uses the same string, so the two stay compatible.
		    Cipher cipher = Cipher.getInstance("RSA","Eldelor");
		    cipher.init(Cipher.DECRYPT_MODE,key);
		    byte[] plainText = cipher.doFinal(encData);
		    return plainText; 
		}catch(Exception  e) {
		}
		
		// Any failure, including a wrong key, returns null without printing anything.
		return null;
	}

	/*
	* 
	* RSA 암호문 생성 - Public Key 사용 
	*
	* @param byte[] plainText
	 * @param key
	*
	* @return byte[]
	 */
	public static byte[] RSAEncryptWithPublicKey(byte[] plainText, PublicKey key)
	{
		try {
		    Cipher cipher = Cipher.getInstance("RSA","Eldelor" );
		    cipher.init(Cipher.ENCRYPT_MODE,key);
		    // RSA can encrypt only a limited amount of input per call, bounded by the key size;
		    // larger input throws and gives null.
		    byte[] cipherText = cipher.doFinal(plainText);
		    return cipherText; 
		}catch(Exception  e) {
			return null;
		}

	}

	/*
	* 
	* HMAC 생성
	*
	* @param String algorithm
	*
	* @return byte[]
	 */
    public static byte[] doHMac(byte[] verifyKey, byte[] inData, String algorithm){
        try{
            // One algorithm string names both the key and the Mac, for example "HmacSHA256". The
            // whole input goes into a single update before doFinal.
            SecretKey secretKey = new SecretKeySpec(verifyKey, algorithm);
            Mac mac = Mac.getInstance(algorithm,"Eldelor");
            mac.init(secretKey);
            mac.update(inData);
            byte[] output = mac.doFinal();
			return output;
        } catch(Exception e) {
			System.out.println("Error : " +  e.toString());
        }
        return null;
    }

    /**
     * Derives a key and IV from the SHA1 digest of the password, encrypts the password itself
     * under them, and returns Base64 text. With crypto set to "SHA1", it returns only the Base64
     * digest.
     */
    private String doEncryptPasswd(String tPasswd,String crypto) {
        byte[] sKey = null;
        byte[] iv = null;

        KACipherUtil dso = null;
        // A SHA1 digest is 20 bytes, which covers the 8-byte and 16-byte copies below.
        byte[] key = KACipherUtil.doDigest(tPasswd,"SHA1");
        
        if(crypto.equalsIgnoreCase("DES")) {
            sKey = new byte[8];
            iv = new byte[16];
            System.arraycopy(key, 0, sKey, 0,8);
            System.arraycopy(key, 0, iv, 0,16);
        }else if (crypto.equalsIgnoreCase("SHA1")) {
            // Recomputes the same digest held in key and returns it Base64-encoded, which is the
            // form checkPaswd compares against.
            return new String(KACipherUtil.doEncode(KACipherUtil.doDigest(tPasswd,crypto)));
        }else {
            sKey = new byte[16];
            iv = new byte[16];
            System.arraycopy(key, 0, sKey, 0, 8);
            System.arraycopy(key, 0, iv, 0,16);
        }
        dso = new KACipherUtil(crypto,sKey,iv);
        // If doEncryptEncode returns null, new String throws NullPointerException, so a failed
        // encryption reaches the caller as an exception rather than as null.
        return new String(dso.doEncryptEncode(tPasswd.getBytes()));
    }

    /**
     * Reads the certificates embedded in Base64 PKCS#7 data and returns the first one's subject DN
     * without validating it; validatesignature does the same only after a chain check.
     */
    public static String getCertDN(String signeddata) {
		byte[] certbytes = null;
		boolean rc = false;
		String ret = null;
		Certificate[] certss = null;
		X509Certificate x509cert = null;

		try {
			certbytes = Base64.decode(signeddata);
			certss = 
				PKCS7.getCertsForPKCS7(new ByteArrayInputStream(certbytes));
			if (certss == null) {
				System.out.println("Fail to get certificate from signed data");
				return null;
			}

			// Index 0 is the certificate reported. An empty array throws here, is caught, and
			// gives null.
			x509cert = (X509Certificate) certss[0];

			ret = x509cert.getSubjectDN().toString();

			return ret;
		}
		catch (Exception ee) {
			System.out.println(ee);
		}

		return null;
    }

    public static String validatesignature(String signeddata) {
		byte[] certbytes = null;
		boolean rc = false;
		String ret = null;
		Certificate[] certss = null;
		X509Certificate x509cert = null;

		ValidateCert validatecert = new ValidateCert("c:/temp");

		// Base64.decode runs before the try block, so an exception from it propagates to the
		// caller instead of becoming null.
		certbytes = Base64.decode(signeddata);

		try {
			certss = 
				PKCS7.getCertsForPKCS7(new ByteArrayInputStream(certbytes));
			if (certss == null) {
				System.out.println("Fail to get certificate from signed data");
				return null;
			}

			x509cert = (X509Certificate) certss[0];

			// The pipe-separated string lists the accepted policy OIDs. The flag passed with it
			// here is true, while testCert passes false.
			validatecert.setInitialPolicy("1.2.3.4.5|1.2.410.200004.5.1.1.999|1.2.410.200004.2.1|1.2.410.200004.2.1|1.2.410.200005.1.1.1", true);
			validatecert.setValidateOption(true, 1);

				
			rc = validatecert.validateCertificateFromLDAP(certss, 4);
			// The directory contexts are closed on both the normal path and the exception path, so
			// each ValidateCert instance serves a single check.
			validatecert.closeDirContexts();

			// Only a successful validation fills ret with the DN; a failed one returns ret's
			// initial null.
			if (rc == true) {
				System.out.println("Success verificate certificate");
				ret = x509cert.getSubjectDN().toString();
			}
			else {
				System.out.println("Fail to verificate certificate");
			}

			return ret;
		}
		catch (Exception ee) {
			System.out.println("EXCEP :: " + ee);
			validatecert.closeDirContexts();
		}

		return null;
    }


    public static Certificate readServerCertificate(String signCertPath ) {
		Certificate certificate = null;

		try {
			// Reads one X.509 certificate from the file. A missing or malformed file returns null
			// without printing anything.
			FileInputStream  fIn = new FileInputStream(signCertPath);
		  	CertificateFactory cf = CertificateFactory.getInstance("X.509",
																   "Eldelor");
            certificate = cf.generateCertificate( fIn);
            return certificate;
        }catch (Exception e) {
    	}

		return null;
	}

	public static PrivateKey readServerPrivateKey(String key,
                                                  String signPriPath) {
		PrivateKey privateKey = null;
        try {
            FileInputStream fIn = new FileInputStream(signPriPath);
            char password[] = key.toCharArray();
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// Decrypts the key file with the password into bOut, then passes the result through
			// PKCS5.privateKeyInfoEncodeValue to get the bytes that PKCS8EncodedKeySpec takes. A
			// wrong password or a non-RSA key ends in the catch block and returns null.
			PKCS5.PKCS5Decode(fIn,password,bOut);
			fIn.close();

			KeyFactory kf = KeyFactory.getInstance("RSA" ,"Eldelor");
			PKCS8EncodedKeySpec pkcs8Spec = new  
				                     PKCS8EncodedKeySpec(
										 PKCS5.privateKeyInfoEncodeValue(bOut.toByteArray()));
			privateKey = kf.generatePrivate(pkcs8Spec);

            return privateKey;
		}catch (Exception  ea) {
	            System.out.println("PrivateKey Decrypt Error : " + ea.toString());
    	}

		return null;
	}

	/**
	 * Runs a fixed round trip: signs a test message with the certificate and key read from
	 * relative paths, prints the Base64 result and the PKCS#7 type, then validates the embedded
	 * certificates and prints the outcome. Exceptions print only their message.
	 */
	public void testCert(){

        try {
            //License Load
            ValidateCert validateCert = new ValidateCert( "c:/temp");

            //Server Certificate Load
            Certificate signCert = KACipherUtil.readServerCertificate("../cert/signCert.der");
            //Server Private Key Load
            PrivateKey  signPri = KACipherUtil.readServerPrivateKey("KEY_PASSWORD_PLACEHOLDER", 
                                                       				 "../cert/signPri.key");
            
            System.out.println("PKCS#7 SingedData TEST");
            byte[] enSignedData = 
        		PKCS7.signedData("src".getBytes(),
        						 signCert, signPri, 
								 "SHA1",
        						 true);
        
            System.out.println("signed data : \n" +  new 
                           String(Base64.encode(enSignedData)));
            
            System.out.println( PKCS7.getPKCS7Type(new ByteArrayInputStream(enSignedData )));
        
            Certificate[] certss = 
            	PKCS7.getCertsForPKCS7(new ByteArrayInputStream(enSignedData));
    	
            if( certss!= null ) {
            System.out.println("certs : " + certss.length);
            
            // 1. Validate
    		validateCert.setInitialPolicy("1.2.3.4.5|1.2.410.200004.5.1.1.999|1.2.410.200004.2.1|1.2.410.200004.2.1" , 
    			                          false);
    		validateCert.setValidateOption(true ,0);
            boolean isVerify = validateCert.validateCertificateFromLDAP(certss, 4);
        
        System.out.println("Cetificate Verify : " + isVerify); 
        }else{
            System.out.println("Does not exit Certificates.");
        }
        
        }catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
	}


	/**
	 * Builds Base64 PKCS#7 signed data with SHA1 over the default-charset bytes of plainText. It
	 * uses the certificate at path cert and the key file privCert opened with privPasswd. After
	 * Base64 decoding, verifySignData reads this kind of output. On failure the stack trace is
	 * printed and null is returned.
	 */
	public static String genSignData( String cert, String privCert, String privPasswd,String plainText ) {
		String retSignData = null;
		try {
            //Server Certificate Load
            Certificate signCert = KACipherUtil.readServerCertificate(cert);

            //Server Private Key Load
            PrivateKey  signPri = KACipherUtil.readServerPrivateKey(privPasswd,
                                                       				privCert);

            byte[] enSignedData = 
        		PKCS7.signedData(plainText.getBytes(),
        		 		 		 signCert, signPri, "SHA1",
        		  		 		 true);
           	// 서명된 데이터
            retSignData =  new String(Base64.encode(enSignedData));
        }catch(Exception ex) {
			ex.printStackTrace();
        }
		
		return retSignData;
	}


	public static String[] verifySignData(byte[] enSignedData){
		// On success, index 0 holds the subject DN of the first embedded certificate and index 1
		// holds the signed content as a default-charset string; any failure returns null instead
		// of the array.
		String[] ret = new String[2];
		X509Certificate x509cert = null;
		String dn = null;
		
        try {
            ValidateCert validateCert = new ValidateCert("../");

            System.out.println( PKCS7.getPKCS7Type(new ByteArrayInputStream(enSignedData )));
        
            Certificate[] certss = 
            	PKCS7.getCertsForPKCS7(new ByteArrayInputStream(enSignedData));
    	
        	// The signer's chain must validate against the trusted certificates in "../".
        	boolean trusted = certss!= null && validateCert.validateCertificateFromLDAP(certss, 4);
        	// The validator is closed right after the check because nothing below uses it.
        	validateCert.closeDirContexts();

        	if( trusted ) {
        		// 서명자 검증
           		x509cert = (X509Certificate)certss[0];
        		dn = x509cert.getSubjectDN().toString();
        		
        		//Singed Data Verify
        		byte[] decData = PKCS7.verifyPKCS7(
                               	new ByteArrayInputStream(enSignedData), null, null);
		
				ret[0] = dn;
				// If verifyPKCS7 returns null, new String throws; that lands in the catch block
				// and the method returns null.
				ret[1] = new String(decData);
				
				return ret;
            }

			// Reached both when certificates are absent and when they fail validation; the message
			// does not say which.
			System.out.println("Does not exit Certificates.");
        }catch(Exception ex) {
            ex.printStackTrace();
        }

        return null;
	}

	/**
	 * Recomputes the Base64 SHA1 digest of the candidate and compares the strings. A value stored
	 * from doDigestEncode(p, "SHA1") matches only the same p under the same default charset, and a
	 * null hashedPasswd compares unequal, giving false.
	 */
	public static boolean checkPaswd(String plainPasswd, String hashedPasswd) {
		String encPasswd = null;
		if( (encPasswd = doDigestEncode(plainPasswd, "SHA1")) == null )	return false;
		
		if( encPasswd.equals(hashedPasswd) )	return true;
		else                                    return false;
	}

	/**
	 * Checks a raw SHA1-with-RSA signature over inData, not a PKCS#7 blob. A bad key or a
	 * malformed signature is caught, its trace printed, and false returned.
	 */
	public static boolean verifySignature(byte[] inData, byte[] signData, PublicKey pubKey)
	{
        try {
        	Signature sign =  
        		java.security.Signature.getInstance("SHA1WITHRSA","Eldelor");
	    
        	sign.initVerify(pubKey);
		
		sign.update(inData);
		
        	if( sign.verify(signData) ) {
        		System.out.println("RSA Signature Done.");	
				return true;
			}
			
			System.out.println("RSA Signature fail.");
			return false;
		}
		catch( Exception  ex) {	
			ex.printStackTrace();  	
		}
		return false;
	}
}
