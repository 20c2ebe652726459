// Stand-in for the maker's eldelor.jce.provider.exception.EldeLorCryptoException, written for this project.
package eldelor.jce.provider.exception;

public class EldeLorCryptoException extends Exception {

	public EldeLorCryptoException(String msg) {
		super(msg);
	}

	public EldeLorCryptoException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
