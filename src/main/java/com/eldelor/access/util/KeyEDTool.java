/*
 * Encrypts and decrypts a secret with a key derived from text that identifies the host machine, so
 * ciphertext is tied to the device text that a machine reports. The public methods choose a
 * device-text source by type. _getDeviceInfo runs an OS command through _runtimeExec and, for the
 * MAC and volume types, cuts one value out of the output with __captureMacAddr. _kdf hashes a
 * fixed salt plus that text into a 128-bit key and IV, and _encrypt or _decrypt applies
 * SEED/CBC/PKCS5Padding through the "Eldelor" JCE provider. The static traced flag and out stream
 * let callers log each device string read.
 */
package com.eldelor.access.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;

public class KeyEDTool {
	/**
	 * Line separator appended to each trace line. It is public and mutable, so a change affects
	 * every caller.
	 */
	public static String	LSP = "\n";
	/**
	 * Tracing happens only when this is true and out is non-null; _getDeviceInfo then writes each
	 * device string to out.
	 */
	public static boolean	traced = false;
	public static OutputStream out = null;
	
    /**
     * Type names are matched case-insensitively in _getDeviceInfo. Any other type throws
     * IllegalArgumentException, which the public methods rewrap as RuntimeException.
     */
    private static final String WINDOWS_TYPE_1 = "win_1";
    private static final String X86_LINUX_TYPE_1 = "x86_linux_1";
    private static final String HPUX_TYPE_1 = "hpux_1";
    private static final String WINDOWS_TYPE_VOL = "win_vol";
    private static final String X86_LINUX_TYPE_UNAME  = "x86_linux_uname";
    private static final String X86_LINUX_TYPE_HOSTID = "x86_linux_hostid";
	
	/**
	 * Returns Base64 text of the encrypted passphrase. The passphrase becomes bytes in the
	 * platform default charset, so dbe_decrypt(String, String[], String) needs the same charset to
	 * rebuild the same string. Any failure, including an unknown type or a missing provider,
	 * becomes a RuntimeException that carries only the original exception's toString text.
	 */
	public static String key_encrypt(String type, String[] params, String passphrase) {
		try {
		    String salt			= "_ELDELOR_CORP_KEY_ENC_DEC_TOOL:::";
			String deviceInfo	= _getDeviceInfo(type, params);
			byte[] data			= passphrase.getBytes();
			byte[] encData		= _encrypt(salt, deviceInfo, data);
			return (new String(Base64.encode(encData)));
		}

		catch (Exception e) {
			throw new RuntimeException(""+e);
		}
	}
	
	/**
	 * Byte-array variant with no Base64 step, paired with dbe_decrypt(String, String[], byte[]).
	 */
	public static byte[] key_encrypt_resource(String type, String[] params, byte[] passphrase) {
		try {
		    String salt			= "_ELDELOR_CORP_KEY_ENC_DEC_TOOL:::";
			String deviceInfo	= _getDeviceInfo(type, params);
			byte[] data			= passphrase;
			byte[] encData		= _encrypt(salt, deviceInfo, data);
			return encData;
		}
		
		catch (Exception e) {
			throw new RuntimeException(""+e);
		}
	}
	
	/**
	 * Takes the device string directly instead of reading this machine. Passing exactly the text
	 * another host's _getDeviceInfo would return, including any trailing newline, produces
	 * ciphertext that dbe_decrypt on that host can open.
	 */
	public static String dbe_inv_encrypt(String deviceInfo, String passphrase) {
		try {
		    String salt			= "_ELDELOR_CORP_KEY_ENC_DEC_TOOL:::";
			byte[] data			= passphrase.getBytes();
			byte[] encData		= _encrypt(salt, deviceInfo, data);
			return (new String(Base64.encode(encData)));
		}
		
		catch (Exception e) {
			throw new RuntimeException(""+e);
		}
	}
	
	/**
	 * Reverses key_encrypt: it Base64-decodes, decrypts with the key from this machine's device
	 * text, and builds the string in the default charset.
	 */
	public static String dbe_decrypt(String type, String[] params, String encPasswd) {
		try {
		    String salt			= "_ELDELOR_CORP_KEY_ENC_DEC_TOOL:::";
			String deviceInfo	= _getDeviceInfo(type, params);
			byte[] encData		= Base64.decode(encPasswd);
			byte[] data			= _decrypt(salt, deviceInfo, encData);
			return (new String(data));
		}

		catch (Exception e) {
			throw new RuntimeException(""+e);
		}
	}
	
	public static byte[] dbe_decrypt(String type, String[] params, byte[] encrypted) {
		try {
		    String salt			= "_ELDELOR_CORP_KEY_ENC_DEC_TOOL:::";
			String deviceInfo	= _getDeviceInfo(type, params);
			byte[] encData		= encrypted;
			byte[] data			= _decrypt(salt, deviceInfo, encData);
			return data;
		}

		catch (Exception e) {
			throw new RuntimeException(""+e);
		}
	}
	
    /**
     * Dispatches on type to one reader and returns its text unchanged. That text is null when a
     * pattern-based reader finds no match.
     */
    private static String _getDeviceInfo(String type, String[] params)
        throws Exception {
        String deviceInfo      = null;
        
        if (type.equalsIgnoreCase(WINDOWS_TYPE_1)) {
            deviceInfo = __getWindowsType1(params);
        }
        else if (type.equalsIgnoreCase(X86_LINUX_TYPE_1)) {
            deviceInfo = __getX86LinuxType1(params);
        }
        else if (type.equalsIgnoreCase(HPUX_TYPE_1)) {
            deviceInfo = __getHPUXType1(params);
        }
        else if (type.equalsIgnoreCase(WINDOWS_TYPE_VOL)) {
            deviceInfo = __getWindowsTypeVol(params);
        }
        else if (type.equalsIgnoreCase(X86_LINUX_TYPE_UNAME)) {
            deviceInfo = __getX86LinuxUname(params);
        }
        else if (type.equalsIgnoreCase(X86_LINUX_TYPE_HOSTID)) {
            deviceInfo = __getX86LinuxHostId(params);
        }
        else {
            throw new IllegalArgumentException("invalid hardware type: "+type);
        }

        // The trace write comes before the return, so an IOException from out aborts the whole
        // encrypt or decrypt call.
        if (traced && out != null) {
			out.write(("[*] --> devInfo: "+deviceInfo+" <--"+LSP).getBytes());
		}

        return deviceInfo;
    }
    
    /**
     * Runs ipconfig /all and takes a dash-separated MAC from a line after the text params[0], with
     * at least one line break between them. params[0] is used as a regex. Group 4 is the MAC only
     * when params[0] has no capturing groups of its own, because groups 1 to 3 come from the
     * connecting pattern.
     */
    private static String __getWindowsType1(String[] params)
        throws IOException {
    	// params[0]: text that precedes the MAC address in the command output
        String outText    = _runtimeExec("ipconfig /all");
        String macPattern = "\\p{XDigit}{2}(-\\p{XDigit}{2}){5}";
        String p          = params[0]+"( |\\S)*(\\r|\\n)+( |\\S)*"+
                            "("+macPattern+")";
        int groupNo       = 4;
        return __captureMacAddr(outText, p, groupNo);
    }
    
    /**
     * Reads the C: volume serial from the VOL output. Group 0 is the whole match, and params is
     * not used.
     */
    private static String __getWindowsTypeVol(String[] params)
        throws IOException {
        String outText    = _runtimeExec("cmd /c VOL C:");
        String volPattern = "\\p{XDigit}{4}{2}(-\\p{XDigit}{4})";
        String p          = volPattern;
        int groupNo       = 0;
        return __captureMacAddr(outText, p, groupNo);
    }
    
    /**
     * Same shape as __getWindowsType1, but for ifconfig output and colon-separated MAC bytes.
     */
    private static String __getX86LinuxType1(String[] params)
        throws IOException {
    	// params[0]: text that precedes the MAC address in the command output
        String outText    = _runtimeExec("ifconfig");
        String macPattern = "\\p{XDigit}{2}(:\\p{XDigit}{2}){5}";
        String p          = params[0]+"( |\\S)*(\\r|\\n)+( |\\S)*"+
                            "("+macPattern+")";
        int groupNo       = 4;
        return __captureMacAddr(outText, p, groupNo);
    }

    /**
     * Takes a 0x-prefixed, 12-hex-digit address that appears before params[0] on the same line. (
     * |\S)* cannot cross a line break. The group around the MAC is group 1, and any groups in
     * params[0] come after it.
     */
    private static String __getHPUXType1(String[] params)
        throws IOException {
        String outText    = _runtimeExec("lanscan");
        String macPattern = "0x(\\p{XDigit}{2}){6}";
        String p          = "("+macPattern+")"+"( |\\S)*"+params[0];
        int groupNo       = 1;
        return __captureMacAddr(outText, p, groupNo);
    }
    
    /**
     * Returns hostid output unchanged, trailing newline included, so the derived key depends on
     * the exact bytes printed.
     */
    private static String __getX86LinuxHostId(String[] params)
    throws IOException {
    	String outText    = _runtimeExec("hostid");    	    	
    	return outText;
    }
    
    /**
     * uname -a prints the kernel release, so a kernel change gives different device text and
     * therefore a different key.
     */
    private static String __getX86LinuxUname(String[] params)
    throws IOException {
    	String outText    = _runtimeExec("uname -a");    	
    	return outText;
    }
    
    /**
     * Reads standard output to end of stream one byte at a time. Each byte becomes one char with
     * no charset decoding. Only standard output is collected.
     */
    private static String _runtimeExec(String cmd) 
        throws IOException {
        Process p = null;
        p = Runtime.getRuntime().exec(cmd);
        InputStream stdout_is = new BufferedInputStream(p.getInputStream());
        int c = 0;
        StringBuffer sbuf     = new StringBuffer();
        while ((c = stdout_is.read()) >= 0) {
            sbuf.append((char)c);
        }
        stdout_is.close();
        return sbuf.toString();
    }
    
    /**
     * Returns the requested group of the first match, or null when the pattern never matches. The
     * pattern is compiled on each call.
     */
    private static String __captureMacAddr(String text, String patternStr,
        int groupNo) {
        String result     = null;
        Pattern pattern   = null;
        Matcher matcher   = null;
        pattern           = Pattern.compile(patternStr);
        matcher           = pattern.matcher(text);
        if (matcher.find()) {
            result        = matcher.group(groupNo);
        }
        return result;
    }
	
	/**
	 * Hashes the default-charset bytes of salt + seed with SHA-1, then rehashes the 20-byte
	 * digest, for 1024 hash rounds in all. A null seed concatenates as the text "null". The first
	 * 16 of the final 20 bytes form the SEED key.
	 */
	private static byte[] _kdf(String salt, String seed)
		throws Exception {
		int			i			= 0;
		int			itc			= 1024;
		byte[]		tbh			= (salt + seed).getBytes();
		byte[]		digest		= null;
		MessageDigest	md		= MessageDigest.getInstance("SHA-1");

		for (i = 0 ; i < itc ; i++) {
			digest	= md.digest(tbh);
			tbh		= digest;
		}

		byte[]		dk	= new byte[16];
		System.arraycopy(tbh, 0, dk, 0, 16);

		digest	= md.digest(digest);
		
		byte[]		div	= new byte[16];
		System.arraycopy(tbh, 0, div, 0, 16);
		// Packs the key into bytes 0-15 and the IV into bytes 16-31, the layout that _encrypt and
		// _decrypt split apart again.
		byte[]	dkiv		= new byte[32];
		System.arraycopy(dk, 0, dkiv, 0, 16);
		System.arraycopy(div, 0, dkiv, 16, 16);

		return (dkiv);
	}
	
	private static byte[] _encrypt(String salt, String seed, byte[] data)
		throws Exception {
		byte[]	dkiv	= _kdf(salt, seed);
		byte[]	dk		= new byte[16];
		byte[]	div		= new byte[16];
		System.arraycopy(dkiv, 0, dk, 0, 16);
		System.arraycopy(dkiv, 16, div, 0, 16);
		
		// SEED takes a 128-bit key, which is why exactly 16 bytes are cut from the KDF output.
		SecretKeySpec	sKey	= new SecretKeySpec(dk, "SEED");
		IvParameterSpec	ivParam	= new IvParameterSpec(div);
		// The "Eldelor" provider must be registered or getInstance throws.
		Cipher  		cipher	= Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
		// Encrypt mode here and decrypt mode in _decrypt, with the same key and IV from _kdf.
		cipher.init(Cipher.ENCRYPT_MODE, sKey, ivParam);
		// PKCS5 padding always adds 1 to 16 bytes to reach a multiple of 16. For example, a
		// 10-byte passphrase gives 16 bytes of ciphertext and a 16-byte one gives 32.
		byte[] encData = cipher.doFinal(data);
		return encData;
	}
	
	private static byte[] _decrypt(String salt, String seed, byte[] encData)
		throws Exception {
		byte[]	dkiv	= _kdf(salt,seed);
		byte[]	dk		= new byte[16];
		byte[]	div		= new byte[16];
		System.arraycopy(dkiv, 0, dk, 0, 16);
		System.arraycopy(dkiv, 16, div, 0, 16);

		SecretKeySpec	sKey	= new SecretKeySpec(dk,"SEED");
		IvParameterSpec	ivParam	= new IvParameterSpec(div);
		Cipher			cipher	= Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
		cipher.init(Cipher.DECRYPT_MODE, sKey, ivParam);
		// With the wrong device text the padding check usually fails and doFinal throws, which the
		// public callers rewrap as RuntimeException.
		byte[]  data = cipher.doFinal(encData);
		return data;
	}
}
