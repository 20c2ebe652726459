// Stand-in for the maker's eldelor.jce.provider.pkcs.PKCS7 library, written for this project.
// CMS (PKCS#7) SignedData over Bouncy Castle.
package eldelor.jce.provider.pkcs;

import java.io.File;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import eldelor.jce.util.JCEUtil;

public class PKCS7 {

	private static final Provider BC = new BouncyCastleProvider();
	private static String envDir = null;
	private static String envSignCert = null;
	private static String envSignKey = null;

	// The certificates carried by a SignedData, the first signer's first; null when there are none.
	public static Certificate[] getCertsForPKCS7(InputStream in) throws CertException {
		try {
			CMSSignedData sd = new CMSSignedData(PKCS5.readDer(in));
			Collection holders = sd.getCertificates().getMatches(null);
			if (holders.isEmpty())
				return null;
			ArrayList certs = new ArrayList();
			Iterator signers = sd.getSignerInfos().getSigners().iterator();
			Collection first = signers.hasNext()
					? sd.getCertificates().getMatches(((SignerInformation) signers.next()).getSID())
					: new ArrayList();
			JcaX509CertificateConverter conv = new JcaX509CertificateConverter().setProvider(BC);
			for (Iterator i = first.iterator(); i.hasNext();)
				certs.add(conv.getCertificate((X509CertificateHolder) i.next()));
			for (Iterator i = holders.iterator(); i.hasNext();) {
				X509CertificateHolder h = (X509CertificateHolder) i.next();
				if (!first.contains(h))
					certs.add(conv.getCertificate(h));
			}
			return (Certificate[]) certs.toArray(new Certificate[certs.size()]);
		} catch (Exception e) {
			throw new CertException("cannot read PKCS#7 certificates: " + e, e);
		}
	}

	// DER SignedData over data, signed with key/cert, digest hashAlg ("SHA1", "SHA256", ...).
	// With includeContent the data is carried inside (verifyPKCS7 returns it), otherwise detached.
	public static byte[] signedData(byte[] data, Certificate cert, PrivateKey key, String hashAlg,
			boolean includeContent) throws CertException {
		try {
			String keyAlg = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
			String sigAlg = hashAlg.toUpperCase().replaceAll("-", "") + "with" + keyAlg;
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(
					new JcaContentSignerBuilder(sigAlg).setProvider(BC).build(key), (X509Certificate) cert));
			ArrayList certs = new ArrayList();
			certs.add(cert);
			gen.addCertificates(new JcaCertStore(certs));
			return gen.generate(new CMSProcessableByteArray(data), includeContent).getEncoded("DER");
		} catch (Exception e) {
			throw new CertException("cannot make PKCS#7 SignedData: " + e, e);
		}
	}

	// Sets the directory and file names used by signedData(byte[], String, char[], String, boolean).
	// The key-management certificate and key names are kept by the maker's library; unused here.
	public static void setEnvForPKCS7(String dir, String kmCertFile, String signCertFile,
			String kmKeyFile, String signKeyFile) {
		envDir = dir;
		envSignCert = signCertFile;
		envSignKey = signKeyFile;
	}

	// Signs with the certificate and password-encrypted key named by setEnvForPKCS7. The DN is not
	// checked against the certificate.
	public static byte[] signedData(byte[] data, String dn, char[] password, String hashAlg,
			boolean includeContent) throws CertException, PrivateKeyException {
		if (envDir == null)
			throw new CertException("setEnvForPKCS7 was not called");
		Certificate cert = JCEUtil.readCertificate(new File(envDir, envSignCert).getPath());
		PrivateKey key = JCEUtil.readPrivateKey(new String(password), new File(envDir, envSignKey).getPath());
		return signedData(data, cert, key, hashAlg, includeContent);
	}

	// The content type name: "data", "signedData", "envelopedData", ... or the OID.
	public static String getPKCS7Type(InputStream in) throws CertException {
		try {
			ASN1ObjectIdentifier t = ContentInfo.getInstance(PKCS5.readDer(in)).getContentType();
			String[] names = { "data", "signedData", "envelopedData", "signedAndEnvelopedData",
					"digestedData", "encryptedData" };
			String id = t.getId();
			for (int i = 0; i < names.length; i++)
				if (id.equals("1.2.840.113549.1.7." + (i + 1)))
					return names[i];
			return id;
		} catch (Exception e) {
			throw new CertException("not a PKCS#7 message: " + e, e);
		}
	}

	public static byte[] verifyPKCS7(InputStream in, Certificate cert, PrivateKey key) throws CertException {
		return verifyPKCS7(in, cert, key, null);
	}

	// Checks every signature of a SignedData against the certificates it carries and returns the
	// signed content. An EnvelopedData around it is first opened with key (cert is not needed).
	// If signerCert is given, every signer must be that certificate.
	public static byte[] verifyPKCS7(InputStream in, Certificate cert, PrivateKey key,
			Certificate signerCert) throws CertException {
		try {
			byte[] der = PKCS5.readDer(in);
			ContentInfo ci = ContentInfo.getInstance(der);
			if (ci.getContentType().equals(CMSObjectIdentifiers.envelopedData)) {
				if (key == null)
					throw new CertException("enveloped data needs a private key");
				RecipientInformation r = (RecipientInformation) new CMSEnvelopedData(ci)
						.getRecipientInfos().getRecipients().iterator().next();
				der = r.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(BC));
			}
			CMSSignedData sd = new CMSSignedData(der);
			if (sd.getSignedContent() == null)
				throw new CertException("detached signature: no content to return");
			Collection signers = sd.getSignerInfos().getSigners();
			if (signers.isEmpty())
				throw new CertException("no signer");
			for (Iterator i = signers.iterator(); i.hasNext();) {
				SignerInformation si = (SignerInformation) i.next();
				Collection c = sd.getCertificates().getMatches(si.getSID());
				if (c.isEmpty())
					throw new CertException("signer certificate missing");
				X509CertificateHolder h = (X509CertificateHolder) c.iterator().next();
				if (signerCert != null && !java.util.Arrays.equals(h.getEncoded(), signerCert.getEncoded()))
					throw new CertException("unexpected signer " + h.getSubject());
				if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(h)))
					throw new CertException("bad signature by " + h.getSubject());
			}
			return (byte[]) sd.getSignedContent().getContent();
		} catch (CertException e) {
			throw e;
		} catch (Exception e) {
			throw new CertException("cannot verify PKCS#7: " + e, e);
		}
	}
}
