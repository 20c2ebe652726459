package com.eldelor.access.wrapper;

import static com.eldelor.access.wrapper.WrapperTestSupport.*;
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.SSOServerInfo;
import com.eldelor.access.wrapper.api.SSOExtService;
import com.eldelor.access.wrapper.api.SSORspData;
import com.eldelor.access.wrapper.api.SSOService;
import com.eldelor.access.wrapper.api.SSOService2;
import com.eldelor.access.wrapper.km.SessionKey;
import com.eldelor.access.wrapper.net.LiveCheckManager;
import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;
import com.eldelor.access.wrapper.sso.sso10.SSOTokenInfo;

/** The wrapper's page APIs and live check, from behind the licence, against the stand-in server. */
public class WrapperServiceTest {

	@BeforeClass
	public static void setUp() throws Exception {
		startLicensed("server.checkIP=true\nlivecheck.get.server.time=true\nlivecheck.send.agent.id=true\n",
				"sso10.use.challenge=true\nsso10.use.logout.url=true\nsso10.logout.url=http://127.0.0.1/bye.jsp\n");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		stop();
	}

	static String loginData(Object data) {
		SSORspData d = (SSORspData) data;
		return d.getResultCode() + " " + d.getAttribute(SSO10Conf.UIDKey);
	}

	@Test
	public void ssoGetLoginData() throws Exception {
		cookie = null;
		assertEquals("-1 null", call("/api", (req, res) -> loginData(SSOService.getInstance().ssoGetLoginData(req)))[2]);
		filterLogin();
		assertEquals("0 alice", call("/api", (req, res) -> loginData(SSOService.getInstance().ssoGetLoginData(req)))[2]);
		assertEquals("0 alice", call("/api", (req, res) -> loginData(SSOService2.getInstance().ssoGetLoginData(req)))[2]);
	}

	@Test
	public void genPMISSOReqParamThenDoVerify() throws Exception {
		cookie = null;
		// a page the filter leaves alone (.do) asks for the login itself
		String[] param = call("/api/start.do?a=b", (req, res) ->
				String.join("|", SSOService2.getInstance().genPMISSOReqParam(req, res, "form-based")))[2].split("\\|");
		assertEquals("/SSO/pmi-sso.jsp", param[0]);
		assertTrue(param[1], URLDecoder.decode(param[1], "UTF-8").contains("&returl=" + app + "/api/start.do?a=b&sinfo="));
		assertTrue(param[1], param[1].startsWith("from=test-agent&pmi-sso=") && param[1].contains("&challenge="));

		String tokenReturn = signIn("http://127.0.0.1:" + ssoPort + param[0] + "?" + param[1]);
		assertEquals("0 alice", call(tokenReturn.substring(app.length()), (req, res) ->
				loginData(SSOService.getInstance().doVerify(req, res)))[2]);
		String param1 = call("/api/start.do?a=b", (req, res) -> SSOService.getInstance().genPMISSOReqParam(req, res, "form-based")[1])[2];
		assertTrue(param1, URLDecoder.decode(param1, "UTF-8").contains("&returl=" + app + "/api/start.do?a=b&sinfo="));
	}

	/** Error code of verifySSOToken for a token the agent's own session key encrypts. */
	static String verify(String clientIP, String plainToken) {
		try {
			String token = SessionKey.getInstance().getKeyInfo().getCipherUtil().doEncryptEncode(plainToken);
			return SSOService2.getInstance().verifySSOToken(clientIP, token).getTokens(SSO10Conf.UIDKey);
		} catch (SSOException e) {
			return String.valueOf(e.getErrorCode());
		}
	}

	@Test
	public void verifySSOTokenChecks() throws Exception {
		String rest = "$" + SSO10Conf.AMKey + "=form-based$" + SSO10Conf.UIDKey + "=bob$";
		String now = SSO10Conf.TSKey + "=" + KADateTool.getCurrentDate() + "$" + SSO10Conf.CPKey + "=10.1.1.1" + rest;
		assertEquals("bob", verify("10.1.1.1", now));
		assertEquals("2002", verify("10.1.1.2", now));
		assertEquals("2003", verify("10.1.1.1", SSO10Conf.TSKey + "=20000101000000$" + SSO10Conf.CPKey + "=10.1.1.1" + rest));
		assertEquals("2001", verify("10.1.1.1", "not a token"));
		try {
			SSOService.getInstance().verifySSOToken("10.1.1.1", "bm90IGVuY3J5cHRlZA==");
			fail();
		} catch (SSOException e) {
			assertEquals(2000, e.getErrorCode());
		}
	}

	@Test
	public void issueToken() throws Exception {
		cookie = null;
		String back = app + "/api/back.do";
		String[] res = call("/api", (req, res2) -> SSOService.getInstance().ssoReqIssueToken(req, res2, "form-based", "bob",
				"dept=d1", back, "127.0.0.1", null));
		assertEquals("302", res[0]);
		assertTrue(res[1], res[1].startsWith("http://127.0.0.1:" + ssoPort + "/SSO/pmi-sso.jsp?pmi-issue=")
				&& res[1].contains("&logoutURL=http%3A%2F%2F127.0.0.1%2Fbye.jsp"));
		String[] issued = call("/api", (req, r) -> SSOService2.getInstance().ssoReqIssueToken(req, r, "form-based", "bob",
				"dept=d1", back, "127.0.0.1", null));
		assertTrue(issued[1], issued[1].contains("&logoutURL=http%3A%2F%2F127.0.0.1%2Fbye.jsp"));
		assertEquals("0 bob", call("/api", (req, res2) -> loginData(SSOService.getInstance().ssoGetLoginData(req)))[2]);

		String tokenReturn = http("GET", res[1], null)[1];
		assertTrue(tokenReturn, tokenReturn.startsWith(back + "?pmi-sso-return="));
		assertEquals("bob d1", call(tokenReturn.substring(app.length()), (req, res2) -> {
			SSOTokenInfo t = SSOService2.getInstance().verifySSOToken(req.getRemoteAddr(), req.getParameter("pmi-sso-return"));
			return t.getTokens(SSO10Conf.UIDKey) + " " + t.getTokens("dept");
		})[2]);

		String url = call("/api", (req, res2) -> SSOService2.getInstance().ssoReqIssueTokenToString(req, res2, "form-based",
				"bob", "dept=d1", back, "127.0.0.1", null))[2];
		assertTrue(url, url.startsWith("http://127.0.0.1:" + ssoPort + "/SSO/pmi-sso.jsp?pmi-issue=")
				&& url.contains("&logoutURL=http%3A%2F%2F127.0.0.1%2Fbye.jsp&sinfo="));

		// not supported by the wrapper agent
		assertEquals("0 null", call("/api", (req, res2) -> loginData(SSOService.getInstance().ssoIssueToken(req, res2,
				"form-based", "bob", "Bob", "0", back, "127.0.0.1", null, "1")))[2]);
		assertEquals(0, SSOService2.getInstance().addSSOAllow("bob") + SSOService.getInstance().addFederationUser("m", "bob", "g"));
	}

	@Test
	public void logout() throws Exception {
		filterLogin();
		String[] res = call("/api", (req, r) -> SSOService.getInstance().ssoLogout(r, "SSOTOKEN").getResultCode() + " "
				+ SSOService2.getInstance().ssoDomainLogout(r, "SSOTOKEN2").getResultCode() + " "
				+ SSOService.getInstance().getLogoutUrl("http://x/back?a=1&b=2") + " "
				+ SSOService2.getInstance().ssoLogout(req, r, "http://x/back"));
		String server = "http://127.0.0.1:" + ssoPort;
		assertEquals("0 0 " + server + "/SSO/pmi-logout-url.jsp?pmi-logout-url=" + server + "/SSO/pmi-logout.jsp"
				+ "&returl=http%3A%2F%2Fx%2Fback%3Fa%3D1%26b%3D2 true", res[2]);
		assertEquals(SSOService.getInstance().getLogoutUrl("http://x/b?c=d"), SSOService2.getInstance().getLogoutUrl("http://x/b?c=d"));
		assertTrue(res[3], res[3].contains("SSOTOKEN=expired;") && res[3].contains("Max-Age=0"));
		assertTrue(res[3], res[3].contains("SSOTOKEN2=expired;") && res[3].contains("Domain=vendor.example"));

		assertEquals("0 -1", call("/api", (req, r) -> SSOService.getInstance().ssoLogout(req, r).getResultCode() + " "
				+ SSOService2.getInstance().ssoLogout(req, r).getResultCode())[2]);
		filterLogin();
		assertEquals("true -1 null", call("/api", (req, r) -> SSOService2.getInstance().removeSSOToken(req) + " "
				+ loginData(SSOService.getInstance().ssoGetLoginData(req)))[2]);
	}

	@Test
	public void encryptAndDecryptURL() throws Exception {
		// the cookie key and IV literals are blank in this code: the test sets a key of its own
		SSOConf conf = SSOConf.getInstance();
		byte[] key = conf.enc_cookie_key, iv = conf.enc_iv;
		conf.enc_cookie_key = "0123456789abcdef".getBytes();
		conf.enc_iv = "fedcba9876543210".getBytes();
		try {
			String enc = SSOService.getInstance().encryptURL("http://app/page.jsp?a=b");
			assertEquals("http://app/page.jsp?a=b", SSOService2.getInstance().decryptURL(URLDecoder.decode(enc, "UTF-8")));
			assertNull(SSOService.getInstance().decryptURL("bm90IGVuY3J5cHRlZA=="));
		} finally {
			conf.enc_cookie_key = key;
			conf.enc_iv = iv;
		}
	}

	@Test
	public void passwordCallsThroughTheKeyExchange() throws Exception {
		filterLogin();
		assertEquals("102 233 235 212 101", call("/api", (req, r) -> {
			SSOExtService ext = SSOExtService.getInstance();
			return ext.checkUserPassword(req, null, "alice-pw") + " " + ext.checkUserPassword(req, "alice", "wrong") + " "
					+ ext.changePassword(req, null, "alice-pw") + " " + ext.compareTwoNchangePw(req, null, "n1", "n2") + " "
					+ ext.compareTwoNchangePw(req, null, "new-pw", "new-pw");
		})[2]);
		// without the live check the first configured server is asked
		SSOConf.getInstance().enableLiveCheck = false;
		try {
			assertEquals("102 101", call("/api", (req, r) -> SSOExtService.getInstance().checkUserPassword(req, null, "new-pw")
					+ " " + SSOExtService.getInstance().changePassword(req, null, "alice-pw"))[2]);
		} finally {
			SSOConf.getInstance().enableLiveCheck = true;
		}
	}

	@Test
	public void liveCheckExchange() throws Exception {
		final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final String[] request = new String[1];
		final String[] reply = { "ok$" + System.currentTimeMillis(), "down" };
		Thread server = new Thread() {
			public void run() {
				for (int i = 0; i < reply.length; i++) {
					try (Socket s = listener.accept()) {
						byte[] buf = new byte[256];
						request[0] = new String(buf, 0, s.getInputStream().read(buf), "US-ASCII");
						s.getOutputStream().write(reply[i].getBytes("US-ASCII"));
					} catch (Exception e) {
					}
				}
			}
		};
		server.start();
		try {
			SSOServerInfo info = new SSOServerInfo("127.0.0.1:1:0:0:" + listener.getLocalPort());
			assertTrue(LiveCheckManager.getInstance().liveCheck(info));
			assertEquals("livecheck$getTime$gid=test-agent", request[0]);
			assertFalse(LiveCheckManager.getInstance().liveCheck(info));
		} finally {
			listener.close();
			server.join(5000);
		}
	}
}
