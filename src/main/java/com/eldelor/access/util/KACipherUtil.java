/*
 * Cryptographic helpers: block-cipher encryption in CBC mode with PKCS5 padding under a key and IV
 * held per instance, Base64 wrappers, digests and HMACs, RSA wrapping of a Base64 key with the
 * certificate and private key whose paths SSOConf holds, and PKCS#7 signing and verification.
 * Every cipher, digest, key factory, Mac and signature is requested from the same named JCE
 * provider, which has to be registered first. Most methods catch their own exceptions and report
 * failure by returning null or false, so callers must check results; keyToSinfo and sinfoTokey
 * instead declare exceptions from loading the key material.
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

import eldelor.jce.provider.pkcs.CertException;
import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.provider.pkcs.PrivateKeyException;
import eldelor.jce.provider.validate.ValidateCert;
import eldelor.jce.util.Base64;
import eldelor.jce.util.JCEUtil;

import org.apache.log4j.Logger;

/**
 * 암호화관련 기능
 */
public class KACipherUtil {

	// Decrypt,encrypt,key생성에 필요한 파라미터
	private IvParameterSpec ivSpec = null;
	/**
	 * Built once in the constructor from the key and IV; both encrypt and decrypt reuse them with
	 * a fresh Cipher per call.
	 */
	private SecretKey secretKey = null;
	private String algorithm = null;

	/**
	 * The constructor keeps the caller's arrays, not copies; getKeyInfo reads their first 16
	 * bytes.
	 */
	private byte[] m_key = null;
	private byte[] m_iv = null;
	private static Logger Loger = Logger.getLogger(KACipherUtil.class.getName());

	// 생성자
	public KACipherUtil(String algorithm, byte[] key, byte[] iv) {
		super();
		this.algorithm = algorithm;
		this.m_key = key;
		this.m_iv = iv;
		// The algorithm string names both the key spec here and the transformation prefix in
		// doEncrypt and doDecrypt; for example "SEED" becomes "SEED/CBC/PKCS5Padding".
		this.secretKey = new SecretKeySpec(key, algorithm); // 대칭키 생성
		this.ivSpec = new IvParameterSpec(iv); // IV 생성
	}

	/**
	 * 
	 * String형태의 encrypt key 정보
	 */
	public String getKeyInfo() {
		// Packs key bytes 0–15 and IV bytes 0–15 into one 32-byte block, the layout getInstance
		// unpacks; a key or IV shorter than 16 bytes throws ArrayIndexOutOfBoundsException.
		// getInstance decodes its whole argument, so the "key=" prefix has to be removed before
		// passing this string back.
		byte[] key_iv = new byte[32];

		System.arraycopy(m_key, 0, key_iv, 0, 16);
		System.arraycopy(m_iv, 0, key_iv, 16, 16);
		StringBuffer sb = new StringBuffer("key=");
		return sb.append(doEncode(key_iv)).toString();
	}

	/**
	 * String형태의 key(key + iv, Base64)를 사용하여 SEED instance 생성
	 */
	public static KACipherUtil getInstance(String keyInfo) {
		byte[] key = null;
		byte[] iv = null;
		byte[] key_iv = null;
		try {
			key = new byte[16];
			iv = new byte[16];
			// A decoded value shorter than 32 bytes, or a null from a failed decode, makes
			// arraycopy throw, and the method then returns null; bytes past 32 are ignored. The
			// algorithm is always SEED, whatever created the string.
			key_iv = doDecodeBase64(keyInfo);
			System.arraycopy(key_iv, 0, key, 0, 16);
			System.arraycopy(key_iv, 16, iv, 0, 16);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return new KACipherUtil("SEED", key, iv);
	}

	/**
	 * 대칭복호화 : key, iv 사용하여 복호화
	 */
	public byte[] doDecrypt(byte[] encryptedData) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding",
					"Eldelor");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
			// A wrong key or IV can show up here as a padding error, which the catch turns into a
			// printed message and a null result.
			byte[] plainText = cipher.doFinal(encryptedData);
			return plainText;
		} catch (Exception e) {
			System.out.println("Decrypt Error : " + e.toString());
			return null;
		}
	}

	/**
	 * 대칭암호화 : 대칭암호화
	 */
	public byte[] doEncrypt(byte[] plainData) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding",
					"Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
			byte[] encryptedText = cipher.doFinal(plainData);
			return encryptedText;
		} catch (Exception e) {
			// Unlike doDecrypt, encryption errors are printed only when SSOLogger debug is on.
			if (SSOLogger.isDebug())
				System.out.println("Error : " + e.toString());
			return null;
		}
	}

	/**
	 * Digest : Digest( 해시 )처리
	 */
	public static byte[] doDigest(String plainText, String algorithm) {
		try {
			// Eldelor Provider를 이용하여 MessageDigest 인스턴스 생성
			MessageDigest md = MessageDigest.getInstance(algorithm, "Eldelor");
			// getBytes uses the platform default charset, so the same text can hash differently on
			// hosts with different defaults.
			md.update(plainText.getBytes());
			byte[] digestData = md.digest();
			return digestData;
		} catch (Exception e) {
			System.out.println("Error : " + e.toString());
			return null;
		}
	}

	/**
	 * Digest : Digest( 해시 )처리
	 */
	public static String doDigestEncode(String plainText, String algorithm) {
		String encData = null;
		try {
			byte[] digestData = doDigest(plainText, algorithm);
			if (digestData == null)
				return null;
			encData = new String(Base64.encode(digestData));
			return encData;
		} catch (Exception ex) {
			System.out.println("Error : " + ex.toString());
			return null;
		}
	}

	/**
	 * Encrypt & Encode : 암호화한후 Encode
	 */
	public String doEncryptEncode(String plainText) {
		String encData = null;
		try {
			// Same default-charset rule as doDigest; a null plainText throws inside the try and
			// yields null.
			byte[] encryptData = doEncrypt(plainText.getBytes());
			if (encryptData == null)
				return null;
			encData = new String(Base64.encode(encryptData));
			return encData;
		} catch (Exception ex) {
			System.out.println("Error : " + ex.toString());
			return null;
		}
	}

	/**
	 * Encrypt & Encode : 암호화한후 Encode
	 */
	public String doEncryptEncode(byte[] plainText) {
		String encData = null;
		try {
			byte[] encryptData = doEncrypt(plainText);
			if (encryptData == null)
				return null;
			encData = new String(Base64.encode(encryptData));
			return encData;
		} catch (Exception ex) {
			System.out.println("Error : " + ex.toString());
			return null;
		}
	}

	/**
	 * Decode & Decryp : Decode처리한후 Decrypt
	 */
	public byte[] doDecodeDecrypt(String encodedText) {
		byte[] decodeData = null;
		byte[] decryptedData = null;
		try {
			// A null encodedText throws inside the try and returns null, as does a failed
			// decryption.
			decodeData = Base64.decode(encodedText.getBytes());
			decryptedData = doDecrypt(decodeData);
			if (decryptedData != null) {
				return decryptedData;
			} else {
				return null;
			}

		} catch (Exception ex) {
			System.out.println("Error : " + ex.toString());
			return null;
		}
	}

	// /////////////////////////// static method ///////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Encode : String에 대해 Base64로 Encode처리
	 */
	public static String doEncode(String plainText) {
		try {
			return new String(Base64.encode(plainText.getBytes()));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Encode : byte[]에 대해 Base64로 Encode처리
	 */
	public static String doEncode(byte[] plainText) {
		try {
			return new String(Base64.encode(plainText));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Decode : String에 대해 Base64로 Decode처리
	 */
	public static String doDecode(String encodeText) {
		try {
			// The decoded bytes become text in the default charset, so this suits only data that
			// was text before encoding.
			return new String(Base64.decode(encodeText));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Decode : String에 대해 Base64로 Decode하여 byte[] 반환
	 */
	public static byte[] doDecodeBase64(String encodeText) {
		try {
			return Base64.decode(encodeText);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * RSA암호화 : 암호화용 인증서의 공개키를 사용하여 RSA로 암호화
	 */
	public static String keyToSinfo(String key) throws CertException {
		byte[] sinfoByte = null;
		// The Base64 key is decoded, RSA-encrypted with the public key of the certificate at
		// SSOConf.certCertFile and Base64-encoded again; sinfoTokey undoes this with the matching
		// private key, giving back the key bytes in Base64.
		Certificate kmCert = JCEUtil.readCertificate(SSOConf.certCertFile);
		PublicKey pubKey = kmCert.getPublicKey();
		sinfoByte = doDecodeBase64(key);
		String encSinfo = doEncode(RSAEncryptWithPublicKey(sinfoByte, pubKey));
		return encSinfo;
	}

	/**
	 * RSA복호화 : 암호화용 인증서의 개인키를 사용하여 RSA로 복호화
	 */
	public static String sinfoTokey(String enckeyVal)
			throws PrivateKeyException {
		byte[] encVal = null;
		// The private key file is opened with the certificate password that SSOConf supplies.
		PrivateKey kmPri = JCEUtil.readPrivateKey(SSOConf.getCertPassword(),
				SSOConf.certPrivFile);
		encVal = doDecodeBase64(enckeyVal);
		byte[] byteKey = RSADecrypt(encVal, kmPri);
		String key = doEncode(byteKey);
		return key;
	}

	/**
	 * 사용자 정보 복호화
	 */
	public static String DecryptUseKey(String key, String encData) {

		String plainText = null;
		KACipherUtil cipherUtil = null;

		System.out.println("encData :: " + encData);
		// The key argument uses getInstance's format, Base64 of 32 key-and-IV bytes; an invalid
		// key or undecryptable data gives null rather than an exception. The ciphertext is printed
		// to standard output on every call.
		cipherUtil = KACipherUtil.getInstance(key);

		byte[] enc_data = KACipherUtil.doDecodeBase64(encData);
		byte[] plain_data = cipherUtil == null ? null : cipherUtil.doDecrypt(enc_data);
		if (plain_data != null) {
			plainText = new String(plain_data);
		}

		return plainText;
	}

	/**
	 * 지정한 길이의 임의의 key 생성
	 */
	public static byte[] genRandomKey(int length) {
		try {
			// A negative length throws NegativeArraySizeException, caught here, so the result is
			// null; zero gives an empty array.
			byte[] randKey = new byte[length];
			SecureRandom rand = new SecureRandom();
			rand.nextBytes(randKey);
			return randKey;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * RSA 복호화 : 수신측에서 자신의 개인키를 사용하여 RSA복호화
	 */
	public static byte[] RSADecrypt(byte[] encryptData, PrivateKey priKey) {
		try {
			// Only the algorithm is named, so mode and padding are the provider's defaults, and
			// RSAEncryptWithPublicKey has to use the same ones; any failure returns null without a
			// message.
			Cipher rsaCipher = Cipher.getInstance("RSA", "Eldelor");
			rsaCipher.init(Cipher.DECRYPT_MODE, priKey);
			byte[] plainText = rsaCipher.doFinal(encryptData);
			return plainText;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * RSA 암호화 : 수신측에서 공개키를 사용하여 RSA암호화
	 */
	public static byte[] RSAEncryptWithPublicKey(byte[] plainText,
			PublicKey pubKey) {
		try {
			Cipher rsaCipher = Cipher.getInstance("RSA", "Eldelor");
			rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);
			byte[] cipherText = rsaCipher.doFinal(plainText);
			return cipherText;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * hmac : Hmac처리
	 */
	public static byte[] doHMac(byte[] keyBytes, byte[] plainText,
			String algorithm) {
		try {
			// The same algorithm name labels the key and selects the Mac, e.g. "HmacSHA1" for
			// both.
			SecretKey key = new SecretKeySpec(keyBytes, algorithm);
			Mac mac = Mac.getInstance(algorithm, "Eldelor");
			mac.init(key);
			mac.update(plainText);
			byte[] macData = mac.doFinal();
			return macData;
		} catch (Exception e) {
			System.out.println("Error : " + e.toString());
			return null;
		}
	}

	/**
	 * 
	 * Password를 Encrypt 처리
	 */
	private String doEncryptPasswd(String passwd, String algorithm) {

		byte[] sKey = null;
		byte[] iv = null;
		KACipherUtil cipherUtil = null;

		// Key material is the 20-byte SHA1 digest of the password. For DES the 8-byte key takes
		// digest bytes 0–7 and the IV bytes 0–15; for any other cipher a 16-byte key array
		// receives digest bytes 0–7 and the IV again bytes 0–15.
		byte[] key = doDigest(passwd, "SHA1");

		if (algorithm.equalsIgnoreCase("DES")) {
			sKey = new byte[8];
			iv = new byte[16];
			System.arraycopy(key, 0, sKey, 0, 8);
			System.arraycopy(key, 0, iv, 0, 16);
		} else if (algorithm.equalsIgnoreCase("SHA1")) {
			// With "SHA1" nothing is encrypted; the result is the Base64 digest, the same value
			// doDigestEncode and checkPaswd produce.
			return new String(doEncode(doDigest(passwd, algorithm)));
		} else {
			sKey = new byte[16];
			iv = new byte[16];
			System.arraycopy(key, 0, sKey, 0, 8);
			System.arraycopy(key, 0, iv, 0, 16);
		}
		cipherUtil = new KACipherUtil(algorithm, sKey, iv);
		return new String(cipherUtil.doEncryptEncode(passwd.getBytes()));

	}

	/**
	 * 전자서명값에서 DN을 추출
	 */
	public static String getCertDN(String signeddata) {

		byte[] certbytes = null;
		boolean rc = false;
		String ret = null;
		Certificate[] certss = null;
		X509Certificate x509cert = null;
		try {
			// Only the first embedded certificate's subject DN is returned; neither the signature
			// nor the certificate chain is checked here, unlike validatesignature.
			certbytes = Base64.decode(signeddata);
			certss = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(certbytes));
			if (certss == null) {
				System.out
						.println("Fail to get certificate from signed data");
				return null;
			}

			x509cert = (X509Certificate) certss[0];
			ret = x509cert.getSubjectDN().toString();

			return ret;
		} catch (Exception ee) {
			System.out.println(ee);
			return null;
		}
	}

	/**
	 * 전자서명값 인증 처리
	 */
	public static String validatesignature(String signeddata) {

		byte[] certbytes = null;
		boolean rc = false;
		String ret = null;
		Certificate[] certss = null;
		X509Certificate x509cert = null;
		ValidateCert validatecert = new ValidateCert("c:/temp");
		// Decoding happens before the try, so any exception it throws reaches the caller instead
		// of becoming null.
		certbytes = Base64.decode(signeddata);
		try {
			certss = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(certbytes));
			if (certss == null) {
				System.out
						.println("Fail to get certificate from signed data");
				return null;
			}

			// The signature is checked before the chain: verifyPKCS7 throws on a bad signature, so
			// certificate validation runs only for signed data that verifies, and the catch
			// returns null.
			x509cert = (X509Certificate) certss[0];
			// 전자서명값 검증 (서명이 틀리면 예외)
			PKCS7.verifyPKCS7(new ByteArrayInputStream(certbytes), null, null);
			validatecert
					.setInitialPolicy(
							"1.2.3.4.5|1.2.410.200004.5.1.1.999|1.2.410.200004.2.1|1.2.410.200004.2.1|1.2.410.200005.1.1.1",
							true);
			validatecert.setValidateOption(true, 1);
			// Chain validation against the directory uses the fixed policy list and options set
			// just above; directory contexts are closed on both the success and the exception
			// path.
			rc = validatecert.validateCertificateFromLDAP(certss, 4);
			validatecert.closeDirContexts();
			if (rc) {
				System.out.println("Success verificate certificate");
				ret = x509cert.getSubjectDN().toString();
			} else {
				System.out.println("Fail to verificate certificate");
				ret = null;
			}
			return ret;
		} catch (Exception ee) {
			System.out.println("EXCEP :: " + ee);
			validatecert.closeDirContexts();
			return null;
		}

	}

	/**
	 * Certificate객체 반환
	 */
	public static Certificate readServerCertificate(String signCertPath) {

		Certificate certificate = null;
		try {

			// Reads one X.509 certificate from the file; any error prints a stack trace and
			// returns null.
			FileInputStream fIn = new FileInputStream(signCertPath);
			CertificateFactory cf = CertificateFactory.getInstance("X.509",
					"Eldelor");
			certificate = cf.generateCertificate(fIn); // 인증서 디코딩
			return certificate;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * PrivateKey객체 반환
	 */
	public static PrivateKey readServerPrivateKey(String key, String signPriPath) {
		PrivateKey privateKey = null;
		try {
			FileInputStream fIn = new FileInputStream(signPriPath);
			char[] password = key.toCharArray();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// The file is password-decrypted into bOut, the result is wrapped as PKCS#8 private
			// key info, and an RSA key factory builds the key; a wrong password or a non-RSA key
			// ends in null.
			PKCS5.PKCS5Decode(fIn, password, bOut);
			fIn.close();
			KeyFactory kf = KeyFactory.getInstance("RSA", "Eldelor");
			PKCS8EncodedKeySpec pkcs8Spec = new PKCS8EncodedKeySpec(
					PKCS5.privateKeyInfoEncodeValue(bOut.toByteArray()));
			privateKey = kf.generatePrivate(pkcs8Spec);
			return privateKey;

		} catch (Exception ea) {
			System.out.println("PrivateKey Decrypt Error : " + ea.toString());
			return null;
		}
	}

	/**
	 * 전자서명 테스트
	 */
	public void testCert() {
		// Self-test: signs a fixed text with the key files under ../cert, prints the Base64 result
		// and its PKCS#7 type, then validates the embedded certificates against the directory and
		// prints the outcome.
		try {
			ValidateCert validateCert = new ValidateCert("c:/temp");
			Certificate signCert = readServerCertificate("../cert/signCert.der");
			PrivateKey signPri = readServerPrivateKey("KEY_PASSWORD",
					"../cert/signPri.key");

			System.out.println("PKCS#7 SingedData TEST");
			byte[] enSignedData = PKCS7.signedData("src".getBytes(), signCert,
					signPri, "SHA1", true);

			System.out.println("signed data : \n"
					+ new String(Base64.encode(enSignedData)));

			// PKCS7 Type 확인
			System.out.println(PKCS7.getPKCS7Type(new ByteArrayInputStream(
					enSignedData)));

			// 전자서명 검증
			Certificate[] certss = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(enSignedData));
			if (certss != null) {
				System.out.println("certs : " + certss.length);
			} else {
				System.out.println("Does not exit Certificates.");
				return;
			}

			validateCert
					.setInitialPolicy(
							"1.2.3.4.5|1.2.410.200004.5.1.1.999|1.2.410.200004.2.1|1.2.410.200004.2.1",
							false);
			validateCert.setValidateOption(true, 0);
			boolean isVerify = validateCert.validateCertificateFromLDAP(certss, 4);
			System.out.println("Cetificate Verify : " + isVerify);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * 전자서명 정보생성
	 */
	public static String Signature(String plainText) {
		try {
			// The directory of the signing files is the certificate path with "/signCert.der"
			// removed, so SSOConf.certCertFile must end with that name for this to give a
			// directory.
			String certPath = SSOConf.certCertFile.replaceAll("/signCert.der",
					"");
			PKCS7.setEnvForPKCS7(certPath, "", "signCert.der", "",
					"signPri.key");

			String subjectDN = "cn=passone,ou=demo,o=ksign,c=kr";
			// The signer is chosen by the fixed subject DN and the certificate password; the
			// Base64 PKCS#7 result is both printed and returned.
			char[] passwd = SSOConf.getCertPassword().toCharArray();
			System.out
					.println("-------------------------------PKCS#7 SingedData TEST ---------------------------");
			System.out.println("원문 : " + plainText);
			// 전자서명값 생성
			byte[] enSignatureData = PKCS7.signedData(plainText.getBytes(),
					subjectDN, passwd, "SHA1", true);
			System.out
					.println("PKCS7 사인데이터 : " + new String(Base64.encode(enSignatureData)));
			return new String(Base64.encode(enSignatureData));

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 전자서명 검증
	 */
	public static boolean verifySignature(String signData) {
		try {
			Certificate kmCert = JCEUtil.readCertificate(SSOConf.certCertFile); 
			PrivateKey kmPri = JCEUtil.readPrivateKey(SSOConf.getCertPassword(),
					SSOConf.certPrivFile);
			// 전자서명값 검증
			PKCS7.verifyPKCS7(
					new ByteArrayInputStream(doDecodeBase64(signData)), kmCert,
					kmPri, null);
			// True means only that verifyPKCS7 returned without throwing; the recovered content is
			// discarded.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 전자서명 정보 생성
	 */
	public static String genSignData(String cert, String privCert,
			String privPasswd, String plainText) {

		try {
			// Any exception from loading or signing returns null after a stack trace.
			Certificate signCert = readServerCertificate(cert);
			PrivateKey signPri = readServerPrivateKey(privPasswd, privCert);

			byte[] enSignedData = PKCS7.signedData(plainText.getBytes(),
					signCert, signPri, "SHA1", true);
			return new String(Base64.encode(enSignedData));

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 전자서명 검증
	 */
	public static String[] verifySignData(byte[] enSignedData) {

		X509Certificate x509cert = null;
		String dn = null;
		String[] ret = new String[2];
		try {

			ValidateCert validatecert = new ValidateCert("../");

			// PKCS7 Type 확인
			System.out.println(PKCS7.getPKCS7Type(new ByteArrayInputStream(
					enSignedData)));

			Certificate[] certss = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(
					enSignedData));
			if (certss != null) {
				x509cert = (X509Certificate) certss[0];
				dn = x509cert.getSubjectDN().toString();
				// The certificate chain is validated before the signature; only if both succeed is
				// the result filled with the first certificate's subject DN at index 0 and the
				// signed content, as default-charset text, at index 1.
				boolean trusted = validatecert.validateCertificateFromLDAP(certss, 4);
				validatecert.closeDirContexts();
				if (!trusted) {
					System.out.println("Fail to verificate certificate");
					return null;
				}
			} else {
				System.out.println("Does not exit Certificates.");
				return null;
			}

			// 전자서명값 검증
			byte[] decData = PKCS7.verifyPKCS7(new ByteArrayInputStream(
					enSignedData), null, null);

			ret[0] = dn;
			ret[1] = new String(decData);

			return ret;

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 입력비빌번호 암호화 비교
	 */
	public static boolean checkPaswd(String plainPasswd, String hashedPasswd) {
		String encPasswd = null;
		// Stored hashes are Base64 SHA1 digests of the password, compared with case-sensitive
		// equals; a null hashedPasswd or a failed digest gives false.
		if ((encPasswd = doDigestEncode(plainPasswd, "SHA1")) == null)
			return false;
		if (encPasswd.equals(hashedPasswd)) {
			return true;
		}

		return false;
	}

	/**
	 * RSA 서명 검증
	 */
	public static boolean verifySignature(byte[] inData, byte[] signData,
			PublicKey pubKey) {

		try {
			// SHA1withRSA verification over inData; an invalid key or malformed signature throws
			// into the catch and returns false, just as a mismatch does.
			Signature sign = Signature.getInstance("SHA1WITHRSA", "Eldelor");
			sign.initVerify(pubKey);
			sign.update(inData);
			if (sign.verify(signData)) {
				System.out.println("RSA Signature Done.");
				return true;
			} else {
				System.out.println("RSA Signature fail.");
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
