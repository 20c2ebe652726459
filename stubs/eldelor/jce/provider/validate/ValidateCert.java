// Stand-in for the maker's eldelor.jce.provider.validate.ValidateCert library, written for this
// project. Validates a chain with the JDK's PKIX validator against the certificates (.der, .cer,
// .crt, DER or PEM) found in the directory given; no LDAP look-ups, no revocation checking.
package eldelor.jce.provider.validate;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ValidateCert {

	private Set anchors = new HashSet();
	private Set policies = new HashSet();
	private boolean explicitPolicy = false;

	public ValidateCert(String dir) {
		File[] files = new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String n = files[i].getName().toLowerCase();
			if (!(n.endsWith(".der") || n.endsWith(".cer") || n.endsWith(".crt")))
				continue;
			FileInputStream in = null;
			try {
				in = new FileInputStream(files[i]);
				X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(in);
				anchors.add(new TrustAnchor(c, null));
			} catch (Exception e) {
				// not a certificate: skipped
			} finally {
				try { if (in != null) in.close(); } catch (Exception e) { }
			}
		}
	}

	// Policy OIDs separated by '|'; with explicit true the path must carry one of them.
	public void setInitialPolicy(String policyOids, boolean explicit) {
		policies = new HashSet(Arrays.asList(policyOids.split("\\|")));
		explicitPolicy = explicit;
	}

	// Kept for the callers; revocation is never checked by this stand-in.
	public void setValidateOption(boolean check, int option) {
	}

	// certs[0] is the end certificate; the others, in any order, may complete the path. The
	// level is not used. False when the path does not validate or no trust anchor is known.
	public boolean validateCertificateFromLDAP(Certificate[] certs, int level) {
		try {
			if (certs == null || certs.length == 0 || anchors.isEmpty())
				return false;
			List path = new ArrayList();
			X509Certificate c = (X509Certificate) certs[0];
			while (c != null && !path.contains(c)) {
				if (c.getSubjectX500Principal().equals(c.getIssuerX500Principal()) && !path.isEmpty())
					break;
				path.add(c);
				X509Certificate next = null;
				for (int i = 0; i < certs.length; i++) {
					X509Certificate x = (X509Certificate) certs[i];
					if (x != c && x.getSubjectX500Principal().equals(c.getIssuerX500Principal()))
						next = x;
				}
				c = next;
			}
			PKIXParameters p = new PKIXParameters(anchors);
			p.setRevocationEnabled(false);
			p.setInitialPolicies(policies);
			p.setExplicitPolicyRequired(explicitPolicy);
			CertPathValidator.getInstance("PKIX").validate(
					CertificateFactory.getInstance("X.509").generateCertPath(path), p);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void closeDirContexts() {
	}
}
