package com.eldelor.access.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.schema.Schema;

/**
 * Test helper: UnboundID's in-memory LDAP server on a free loopback port, with the standard schema,
 * the ocACL schema shipped with the code and the example's ACL entries, and the example's eam.conf
 * copied with that port.
 */
public class AclDirectory
{
	public static final String SCHEMA = "src/main/java/com/eldelor/access/storage/ocACL-schema.ldif";

	public InMemoryDirectoryServer server;
	public Properties eam = new Properties();
	public String eamConfFile;

	public AclDirectory(File dir) throws Exception
	{
		try (FileInputStream in = new FileInputStream("example/sso_home/conf/eam.conf")) {
			eam.load(in);
		}
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(eam.getProperty("eam.ldap.baseDN"));
		config.addAdditionalBindCredentials(eam.getProperty("eam.ldap.Admin"), eam.getProperty("eam.ldap.Passwd"));
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), Schema.getSchema(SCHEMA)));
		server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, "example/sso_home/ldap/acl.ldif");
		server.startListening();
		eam.setProperty("eam.ldap.Port", String.valueOf(server.getListenPort()));
		eamConfFile = new File(dir, "eam.conf").getAbsolutePath();
		try (FileOutputStream out = new FileOutputStream(eamConfFile)) {
			eam.store(out, null);
		}
	}

	/** home/conf/sso.conf: the example's with the EAM step on (and the given lines); returns its path. */
	public String ssoConf(File home, String extra) throws Exception
	{
		File conf = new File(home, "conf");
		conf.mkdirs();
		String sso = new String(Files.readAllBytes(Paths.get("example/sso_home/conf/sso.conf")), StandardCharsets.UTF_8)
				+ "\nservice.eam=on\neam.protocol=xacml10\neam.conf.type=local\neam.conf.file=" + eamConfFile
				+ "\nagent.logFile=" + new File("example/sso_home/conf/log4j.properties").getAbsolutePath() + "\n" + extra;
		Files.write(new File(conf, "sso.conf").toPath(), sso.getBytes(StandardCharsets.UTF_8));
		return new File(conf, "sso.conf").getPath();
	}

	public int port()
	{
		return server.getListenPort();
	}
}
