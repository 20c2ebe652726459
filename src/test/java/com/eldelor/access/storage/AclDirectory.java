package com.eldelor.access.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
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
	public static final String SCHEMA = "001_access/src/main/java/com/eldelor/access/storage/ocACL-schema.ldif";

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

	public int port()
	{
		return server.getListenPort();
	}
}
