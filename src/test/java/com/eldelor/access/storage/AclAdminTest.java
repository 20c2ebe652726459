/*
 * Administers ACL entries in an in-memory LDAP directory, both through SSOService's add, update
 * and delete calls and through the BatchACL program run as a child JVM. Each entry's DN is
 * acResName=<resource>,ou=ACL,dc=example,dc=com, and the tests read its acAgent, acPermitGrpNames
 * and acDenyGrpNames values straight from the server. The directory is created once for the class
 * and shut down at the end, so entries written by one test remain for the others. The last test
 * adds a referral entry and removes it in a finally block so the listing tests stay unaffected.
 */
package com.eldelor.access.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldelor.access.api.SSORspData;
import com.eldelor.access.api.SSOService;
import com.eldelor.access.eam.xacml10.XACML10Conf;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DeleteRequest;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.controls.ManageDsaITRequestControl;

/** ACL administration over LDAP: SSOService's add/update/delete and BatchACL's upload and list. */
public class AclAdminTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static AclDirectory dir;

	@BeforeClass
	public static void start() throws Exception
	{
		// Loads the example ACL entries and writes an eam.conf that names this server's port.
		dir = new AclDirectory(tmp.getRoot());
		// page code runs with the EAM settings read, which name the ACL base DN
		new XACML10Conf().readConf(new StringBuffer(), dir.eamConfFile);
	}

	@AfterClass
	public static void stop()
	{
		// Closes client connections as it stops the listener.
		dir.server.shutDown(true);
	}

	@Test
	public void addUpdateDeleteACL() throws Exception
	{
		SSOService sso = SSOService.getInstance();
		// The bind DN and password are the ones the in-memory server was set up to accept.
		String admin = dir.eam.getProperty("eam.ldap.Admin"), pw = dir.eam.getProperty("eam.ldap.Passwd");
		String dn = "acResName=/app/a.jsp,ou=ACL,dc=example,dc=com";

		// Two permit groups and one deny group; both must come back in that order.
		SSORspData rsp = sso.addACL("127.0.0.1", dir.port(), admin, pw, "gid1", "/app/a.jsp", new String[] { "g1", "g2" }, new String[] { "g3" });
		assertEquals(SSORspData.SSO_OK, rsp.getResultCode());
		Entry e = dir.server.getEntry(dn);
		assertEquals("gid1", e.getAttributeValue("acAgent"));
		assertArrayEquals(new String[] { "g1", "g2" }, e.getAttributeValues("acPermitGrpNames"));
		assertArrayEquals(new String[] { "g3" }, e.getAttributeValues("acDenyGrpNames"));

		// Adding a resource that already has an entry fails with SSO_NOK.
		rsp = sso.addACL("127.0.0.1", dir.port(), admin, pw, "gid1", "/app/a.jsp", new String[] { "g1" }, null);
		assertEquals(SSORspData.SSO_NOK, rsp.getResultCode());

		// Update replaces both lists: the entry ends with only g4 and g5.
		rsp = sso.updateACL("127.0.0.1", dir.port(), admin, pw, "gid1", "/app/a.jsp", new String[] { "g4" }, new String[] { "g5" });
		assertEquals(SSORspData.SSO_OK, rsp.getResultCode());
		e = dir.server.getEntry(dn);
		assertArrayEquals(new String[] { "g4" }, e.getAttributeValues("acPermitGrpNames"));
		assertArrayEquals(new String[] { "g5" }, e.getAttributeValues("acDenyGrpNames"));

		assertEquals(SSORspData.SSO_OK, sso.deleteACL("127.0.0.1", dir.port(), admin, pw, "gid1", "/app/a.jsp").getResultCode());
		assertNull(dir.server.getEntry(dn));
		// Deleting an entry that is already gone fails with SSO_NOK.
		assertEquals(SSORspData.SSO_NOK, sso.deleteACL("127.0.0.1", dir.port(), admin, pw, "gid1", "/app/a.jsp").getResultCode());
	}

	/** BatchACL reads ../conf/sso.conf and ../conf/acl_data.dat from its working folder. */
	@Test
	public void batchAclUploadsAndLists() throws Exception
	{
		// BatchACL runs in bin, so its ../conf paths resolve to home/conf.
		File home = tmp.newFolder("home"), bin = new File(home, "bin");
		bin.mkdir();
		// Writes home/conf/sso.conf with no extra lines.
		dir.ssoConf(home, "");
		Files.copy(Paths.get("example/sso_home/conf/acl_data.dat"), new File(home, "conf/acl_data.dat").toPath());

		batchACL(bin, "upload", "batch-agent");
		Entry e = dir.server.getEntry("acResName=/protected/reports/-,ou=ACL,dc=example,dc=com");
		assertEquals("batch-agent", e.getAttributeValue("acAgent"));
		assertArrayEquals(new String[] { "biz01", "biz02" }, e.getAttributeValues("acPermitGrpNames"));
		assertArrayEquals(new String[] { "guest" }, e.getAttributeValues("acDenyGrpNames"));
		e = dir.server.getEntry("acResName=/protected/help/*,ou=ACL,dc=example,dc=com");
		assertNull(e.getAttribute("acDenyGrpNames"));

		String out = batchACL(bin, "list", "batch-agent");
		// list prints every group name followed by a comma, including the last one.
		assertTrue(out, out.contains("resName :: /protected/reports/-\npermitGrpNames :: biz01,biz02,\ndenyGrpNames :: guest,"));
		assertTrue(out, out.contains("resName :: /protected/help/*\npermitGrpNames :: biz01,biz02,guest,"));
	}

	/** A referral among the ACL entries (a part kept on another server) is skipped when listing them. */
	@Test
	public void referralAmongAclsIsSkipped() throws Exception
	{
		String ref = "ou=moved,ou=ACL,dc=example,dc=com";
		// A referral entry placed directly under ou=ACL, pointing at another server.
		dir.server.add("dn: " + ref, "objectClass: referral", "objectClass: extensibleObject", "ou: moved",
				"ref: ldap://acl2.example.com:389/ou=ACL,dc=example,dc=com");
		try {
			File home = tmp.newFolder("refhome"), bin = new File(home, "bin");
			bin.mkdir();
			dir.ssoConf(home, "");
			String out = batchACL(bin, "list", "example-agent");
			// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
			// the number of matches; each resource must be listed exactly once.
			assertEquals(out, 1, out.split("resName :: /protected/index.jsp\n", -1).length - 1);
			assertEquals(out, 1, out.split("resName :: /protected/admin/-\n", -1).length - 1);
		} finally {
			// The ManageDsaIT control makes the server delete the referral entry itself instead of
			// answering with a referral.
			dir.server.delete(new DeleteRequest(ref, new Control[] { new ManageDsaITRequestControl() }));
		}
	}

	static String batchACL(File cwd, String... args) throws Exception
	{
		// The child uses this JVM's java binary and class path and passes exactly two arguments,
		// the command and the agent id.
		String[] cmd = new String[] { System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.eldelor.access.test.BatchACL", args[0], args[1] };
		File log = new File(cwd, "out.txt");
		// Standard error goes into the same out.txt in the working folder, which is read once the
		// process ends.
		Process p = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).redirectOutput(log).start();
		// A child still running after 60 seconds is killed and the test fails.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("BatchACL did not end");
		}
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}
}
