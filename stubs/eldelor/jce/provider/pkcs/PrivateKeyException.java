// Stand-in for the maker's eldelor.jce.provider.pkcs.PrivateKeyException, written for this project.
package eldelor.jce.provider.pkcs;

public class PrivateKeyException extends Exception {

	public PrivateKeyException(String msg) {
		super(msg);
	}

	public PrivateKeyException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
