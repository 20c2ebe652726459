// Stand-in for the maker's eldelor.jce.util.Base64 library, written for this project.
// Standard alphabet with padding, no line breaks; decoding ignores line breaks and whitespace.
package eldelor.jce.util;

public class Base64 {

	public static byte[] encode(byte[] data) {
		return data == null ? null : java.util.Base64.getEncoder().encode(data);
	}

	public static String encode2(byte[] data) {
		return data == null ? null : java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return data == null ? null : java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(byte[] data) {
		return data == null ? null : java.util.Base64.getMimeDecoder().decode(data);
	}
}
