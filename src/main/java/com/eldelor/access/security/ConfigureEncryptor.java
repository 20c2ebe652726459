/*
 * Encrypts or decrypts, in place, the configuration files listed in conf/encrypt.properties under
 * the directory named by the kaaccess.home system property. init must run first: it loads the
 * system info passed to KeyEDTool, the backup flag and the numbered target paths. A file whose
 * text starts with "#source" is treated as plain text, so encrypt acts only on such files and
 * decryptFile skips them. Read, copy and write failures end the operation silently, leaving the
 * file as it was.
 */
package com.eldelor.access.security;

import com.eldelor.access.util.FileUtil;
import com.eldelor.access.util.KeyEDTool;
import com.eldelor.access.util.StreamCloser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import eldelor.jce.provider.exception.EldeLorCryptoException;
import eldelor.jce.util.JCEUtil;

public class ConfigureEncryptor {

	
	private static final String ENCRYPT_TARGET_CONF = "/conf/encrypt.properties";
	private static final String KAACCESS_HOME = "kaaccess.home";
	
	private static final String lhead = "[ConfigureEncryptor] "; 

	
	private ArrayList encTarget = null;
	
	private String kaaccessHome = null;
	private String sysInfo = null;
	private Properties prop = null;
	
	private boolean isCommand = false;
	private boolean needBackup = false;
	
	
	public static void main(String[] args) throws EldeLorCryptoException {
		
		ConfigureEncryptor encryptor = new ConfigureEncryptor();
		// In command mode init exits the process quietly when the home property or config file is
		// missing.
		encryptor.isCommand = true;
		encryptor.init();
		
		ArrayList list = encryptor.encTarget;
		
		// Only a first argument of "decrypt", in any case, selects decryption; no arguments or
		// anything else encrypts.
		boolean isFileEncrypted = args.length == 0 ? false :  args[0].equalsIgnoreCase("decrypt");
		
		JCEUtil.initProvider(encryptor.kaaccessHome + "/license");
		
		for(int i = 0; i < list.size() ; i++) {
			String encTarget = (String)list.get(i);
		
			if(isFileEncrypted) {
				// Targets are appended directly to the home path, so each should begin with a
				// slash.
				encryptor.decryptFile(encryptor.kaaccessHome + encTarget);
			} else {
				encryptor.encrypt(encryptor.kaaccessHome + encTarget);
			}
		}
	}
	
	private void decryptFile(String target) {

		FileUtil futil = new FileUtil();
		File targetFile = new File(target);
		byte[] readBytes = null;
		try {
			readBytes = futil.readFile(targetFile);
		} catch (IOException io) {
			return;
		}
		
		String conf = new String(readBytes);
		
		// check if it's encrypted
		if(conf.startsWith("#source")) {
			return;
		}
		
		// The backup copy is taken before the file is overwritten, so a failed copy leaves the
		// original untouched.
		if(needBackup) {
			File backup = new File(kaaccessHome + "/conf/backup");
			if(!backup.exists()) {
				backup.mkdir();
			}
			String fileName  = target.substring(target.lastIndexOf("/") + 1);
			String front = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
			// For example, "/conf/a.b.properties" is backed up as "a_encrypted.conf", using the
			// name up to the first dot, and "/conf/users" as "users_encrypted.conf".
			fileName = front + "_encrypted.conf";
				
			try {
				futil.copy(target, backup.getAbsolutePath()+ "/"+ fileName);
			} catch (IOException io) {
				return;
			}
		}
		// No system info argument other than sysInfo is given; the same call is used by decrypt
		// below.
		byte[] result = KeyEDTool.dbe_decrypt(sysInfo, null, readBytes);
		try {
			futil.writeFile(result, new File(target), false);
		} catch (IOException io) {
			return;
		}
	}
	public void init() {
		FileInputStream fis = null;
		kaaccessHome = System.getProperty(ConfigureEncryptor.KAACCESS_HOME);

		if(kaaccessHome == null) {
			if(isCommand)
				System.exit(0);
		}
		
		// Without the home property in library mode, this path begins with the text "null".
		File configFile = new File(kaaccessHome+ENCRYPT_TARGET_CONF);
		
		if(!configFile.exists()) {
			if(isCommand)
				System.exit(0);
		}
		
		try {
			fis = new FileInputStream(configFile);
			prop = new Properties();
			prop.load(fis);
		} catch (IOException e) {
			throw new RuntimeException(lhead + e, e);
		} finally {
			StreamCloser.closeInputStream(fis);
		}
		
		
		String pname  = null;
		String pvalue = null;
		
		pname = "system.Info";
		sysInfo = prop.getProperty(pname);
		
		pname = "need.backup";
		// Backups are made only when need.backup is "true", in any case.
		needBackup = prop.getProperty(pname) == null ? false : prop.getProperty(pname).equalsIgnoreCase("true");
		
		// resource.target list
		
		for(int i = 0 ;; i++) {
			// Numbering must start at 0 with no gaps: with keys 0, 1 and 3 only 0 and 1 are
			// loaded, and encTarget stays null if key 0 is absent.
			pname = "resource.target." + i ;
			
			pvalue = prop.getProperty(pname);

			if(pvalue == null)
				break;
			if(encTarget == null) {
				encTarget = new ArrayList();
			}
			encTarget.add(pvalue);
		}
	}
	
	public void encrypt(String target) {
		
		FileUtil futil = new FileUtil();
		File targetFile = new File(target);
		byte[] readBytes = null;
		try {
			readBytes = futil.readFile(targetFile);
		} catch (IOException io) {
			return;
		}
		
		// Decoded with the platform default charset only to test the prefix.
		String conf = new String(readBytes);
		// check if it's plain text
		if(!conf.startsWith("#source")) {
			return;
		}
		
		if(needBackup) {
			File backup = new File(kaaccessHome + "/conf/backup");
			if(!backup.exists()) {
				backup.mkdir();
			}
			// The encrypted backup keeps the original file name, unlike decryptFile's backup.
			String fileName  = target.substring(target.lastIndexOf("/") + 1);
				
			try {
				futil.copy(target, backup.getAbsolutePath()+ "/"+ fileName);
			} catch (IOException io) {
				return;
			}
		}
		byte[] result = KeyEDTool.key_encrypt_resource(sysInfo, null, readBytes);
		try {
			futil.writeFile(result, new File(target), false);
		} catch (IOException io) {
			return;
		}
	}
		
	/**
	 * Unlike decryptFile, this writes nothing and does not check for the "#source" prefix; it
	 * returns the decrypted bytes as a stream, or null when the file cannot be read.
	 */
	public InputStream decrypt(String target) {
		
		FileUtil futil = new FileUtil();

		byte[] readBytes = null;
		try {
			readBytes = futil.readFile(new File(target));
		} catch (IOException io) {
			return null;
		}
		
		byte[] result = KeyEDTool.dbe_decrypt(sysInfo, null, readBytes);
		return new ByteArrayInputStream(result);
	}
}
