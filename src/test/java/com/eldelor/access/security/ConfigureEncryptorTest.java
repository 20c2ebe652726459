package com.eldelor.access.security;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldelor.access.ToolRun;

public class ConfigureEncryptorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Encrypts the listed file in place, backs it up, and decrypts it back with "decrypt". */
	@Test
	public void encryptsAndDecryptsListedFilesInPlace() throws Exception {
		byte[] plain = "#source\nagent.gid=example-agent\n".getBytes();
		File target = homeListing("home", "sso.conf", plain);
		File conf = target.getParentFile();

		ConfigureEncryptor.main(new String[0]);
		byte[] enc = Files.readAllBytes(target.toPath());
		assertFalse(new String(enc).contains("agent.gid"));
		assertArrayEquals(plain, Files.readAllBytes(new File(conf, "backup/sso.conf").toPath()));

		// how the wrapper agent reads an encrypted configuration file
		ConfigureEncryptor reader = new ConfigureEncryptor();
		reader.init();
		InputStream in = reader.decrypt(target.getPath());
		assertArrayEquals(plain, in.readAllBytes());

		ConfigureEncryptor.main(new String[] { "decrypt" });
		assertArrayEquals(plain, Files.readAllBytes(target.toPath()));
		assertArrayEquals(enc, Files.readAllBytes(new File(conf, "backup/sso_encrypted.conf").toPath()));

		// a second encryption keeps the first backup and writes the next free name
		ConfigureEncryptor.main(new String[0]);
		assertArrayEquals(plain, Files.readAllBytes(new File(conf, "backup/sso.conf.0").toPath()));
	}

	/** A listed file whose name has no dot is backed up under its whole name when decrypted. */
	@Test
	public void decryptsAFileNamedWithoutADot() throws Exception {
		byte[] plain = "#source\nalice:alice-pw\n".getBytes();
		File target = homeListing("nodot", "users", plain);
		File conf = target.getParentFile();

		ConfigureEncryptor.main(new String[0]);
		byte[] enc = Files.readAllBytes(target.toPath());
		ConfigureEncryptor.main(new String[] { "decrypt" });
		assertArrayEquals(plain, Files.readAllBytes(target.toPath()));
		assertArrayEquals(enc, Files.readAllBytes(new File(conf, "backup/users_encrypted.conf").toPath()));
	}

	/** The wrapper agent's init on a home without encrypt.properties says what is missing. */
	@Test
	public void initWithoutPropertiesFileNamesIt() throws Exception {
		System.setProperty("kaaccess.home", tmp.newFolder("noconf").getPath());
		try {
			new ConfigureEncryptor().init();
			fail();
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains("encrypt.properties"));
		}
	}

	@Test
	public void missingPropertiesFileEndsWithStatusZero() throws Exception {
		File home = tmp.newFolder("empty");
		String[] r = ToolRun.child(Collections.singletonList("-Dkaaccess.home=" + home.getPath()),
				ConfigureEncryptor.class.getName());
		assertEquals(r[1], "0", r[0]);
		assertEquals("", r[1].trim());
	}

	/** A home whose encrypt.properties lists conf/name, written with plain; kaaccess.home points at it. */
	private File homeListing(String folder, String name, byte[] plain) throws Exception {
		File conf = new File(tmp.newFolder(folder), "conf");
		conf.mkdir();
		Files.write(new File(conf, "encrypt.properties").toPath(),
				("system.Info=x86_linux_hostid\nneed.backup=true\nresource.target.0=/conf/" + name + "\n").getBytes());
		File target = new File(conf, name);
		Files.write(target.toPath(), plain);
		System.setProperty("kaaccess.home", conf.getParent());
		return target;
	}
}
