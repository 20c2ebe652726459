// Stand-in for the maker's eldelor.jce.provider.pkcs.PKCS5 library, written for this project.
// Decrypts password-encrypted PKCS#8 keys (DER or PEM) with Bouncy Castle: PBES2 and the PKCS#5 /
// PKCS#12 PBE schemes, plus the KISA seedCBCWithSHA1 scheme of Korean NPKI key files.
package eldelor.jce.provider.pkcs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

public class PKCS5 {

	private static final Provider BC = new BouncyCastleProvider();
	private static final String SEED_CBC_WITH_SHA1 = "1.2.410.200004.1.15";

	// Reads an encrypted PKCS#8 key and writes the DER of the decrypted PrivateKeyInfo to out.
	public static void PKCS5Decode(InputStream in, char[] password, OutputStream out)
			throws PrivateKeyException {
		try {
			EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(readDer(in));
			String oid = info.getEncryptionAlgorithm().getAlgorithm().getId();
			PrivateKeyInfo pki;
			if (oid.equals(SEED_CBC_WITH_SHA1)) {
				PBEParameter pbe = PBEParameter.getInstance(info.getEncryptionAlgorithm().getParameters());
				pki = PrivateKeyInfo.getInstance(seedDecrypt(pbe, password, info.getEncryptedData()));
			} else {
				pki = new PKCS8EncryptedPrivateKeyInfo(info).decryptPrivateKeyInfo(
						new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(password));
			}
			out.write(pki.getEncoded("DER"));
		} catch (Exception e) {
			throw new PrivateKeyException("cannot decrypt private key: " + e, e);
		}
	}

	// Returns the PrivateKeyInfo DER, as PKCS8EncodedKeySpec wants it.
	public static byte[] privateKeyInfoEncodeValue(byte[] privateKeyInfo) throws PrivateKeyException {
		try {
			return PrivateKeyInfo.getInstance(privateKeyInfo).getEncoded("DER");
		} catch (Exception e) {
			throw new PrivateKeyException("bad PrivateKeyInfo: " + e, e);
		}
	}

	// KISA seedCBCWithSHA1 (NPKI): PBKDF1 with SHA-1 gives 20 bytes; the SEED key is the first 16,
	// the IV the first 16 bytes of SHA-1 of the last 4.
	private static byte[] seedDecrypt(PBEParameter pbe, char[] password, byte[] data)
			throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(new String(password).getBytes("UTF-8"));
		byte[] dk = md.digest(pbe.getSalt());
		for (int i = 1; i < pbe.getIterationCount().intValue(); i++)
			dk = md.digest(dk);
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(dk, 0, key, 0, 16);
		md.update(dk, 16, 4);
		System.arraycopy(md.digest(), 0, iv, 0, 16);
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	// Whole stream as DER; PEM text is unwrapped.
	static byte[] readDer(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		byte[] b = bo.toByteArray();
		String s = new String(b, "ISO-8859-1");
		int start = s.indexOf("-----BEGIN");
		if (start < 0)
			return b;
		start = s.indexOf('\n', start);
		int end = s.indexOf("-----END", start);
		return java.util.Base64.getMimeDecoder().decode(s.substring(start + 1, end));
	}
}
