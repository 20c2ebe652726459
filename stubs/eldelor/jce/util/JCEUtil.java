// Stand-in for the maker's eldelor.jce.util.JCEUtil library, written for this project.
// Registers a provider named "Eldelor" whose algorithms are served by Bouncy Castle.
package eldelor.jce.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import eldelor.jce.provider.pkcs.CertException;
import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.PrivateKeyException;

public class JCEUtil {

	private static String licensePath = null;

	public static synchronized void initProvider() {
		if (Security.getProvider("Eldelor") == null)
			Security.addProvider(new EldelorProvider());
	}

	// The licence directory is not checked by this stand-in.
	public static void initProvider(String licenseDir) {
		licensePath = licenseDir;
		initProvider();
	}

	public static void setlicensepath(String path) {
		licensePath = path;
	}

	// Reads an X.509 certificate, DER or PEM.
	public static Certificate readCertificate(String path) throws CertException {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return CertificateFactory.getInstance("X.509", EldelorProvider.BC).generateCertificate(in);
		} catch (Exception e) {
			throw new CertException("cannot read certificate " + path + ": " + e, e);
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) { }
		}
	}

	// Reads a password-encrypted PKCS#8 private key (DER or PEM).
	public static PrivateKey readPrivateKey(String password, String path) throws PrivateKeyException {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PKCS5.PKCS5Decode(in, password == null ? new char[0] : password.toCharArray(), out);
			PrivateKey key = BouncyCastleProvider.getPrivateKey(PrivateKeyInfo.getInstance(out.toByteArray()));
			if (key == null)
				throw new PrivateKeyException("unsupported private key algorithm in " + path);
			return key;
		} catch (PrivateKeyException e) {
			throw e;
		} catch (Exception e) {
			throw new PrivateKeyException("cannot read private key " + path + ": " + e, e);
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) { }
		}
	}

	// Every lookup is answered by Bouncy Castle's service of that name; bare "RSA" Cipher means
	// RSA with PKCS#1 v1.5 padding (Bouncy Castle's bare "RSA" is unpadded).
	static final class EldelorProvider extends Provider {
		static final Provider BC = new BouncyCastleProvider();

		EldelorProvider() {
			super("Eldelor", "1.0", "Eldelor stand-in (Bouncy Castle)");
		}

		public Provider.Service getService(String type, String algorithm) {
			if ("Cipher".equals(type) && "RSA".equalsIgnoreCase(algorithm))
				algorithm = "RSA/PKCS1";
			Provider.Service s = BC.getService(type, algorithm);
			return s == null ? null : new Delegate(this, s);
		}
	}

	static final class Delegate extends Provider.Service {
		private final Provider.Service inner;

		Delegate(Provider p, Provider.Service inner) {
			super(p, inner.getType(), inner.getAlgorithm(), inner.getClassName(), null, null);
			this.inner = inner;
		}

		public Object newInstance(Object param) throws java.security.NoSuchAlgorithmException {
			return inner.newInstance(param);
		}

		public boolean supportsParameter(Object param) {
			return inner.supportsParameter(param);
		}
	}
}
