// Stand-in for the maker's eldelor.jce.provider.pkcs.CertException, written for this project.
package eldelor.jce.provider.pkcs;

public class CertException extends Exception {

	public CertException(String msg) {
		super(msg);
	}

	public CertException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
