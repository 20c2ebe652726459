package com.eldelor.access.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.access.ExampleSite;
import com.eldelor.access.sso.sso10.SSOTokenInfo;
import com.eldelor.access.sso.sso10.SSOTokenMgr;
import com.eldelor.access.util.KACipherUtil;
import com.eldelor.access.util.SSOCrypto;

/** The page API (SSOService, FedQuery) from the example's pages in Jetty, against the stand-in SSO server. */
public class SSOServiceTest {

	static ExampleSite site;

	@BeforeClass
	public static void start() throws Exception {
		site = new ExampleSite().start().awaitLiveCheck();
	}

	@AfterClass
	public static void stop() throws Exception {
		site.stop();
	}

	String server() {
		return "http://127.0.0.1:" + site.ssoPort;
	}

	@Test
	public void loginDataOfTheSessionsPrincipal() throws Exception {
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		assertTrue(b.get(site.url("/api/logindata.jsp")).body().contains("code=-1 message=fail"));
		b.login("/protected/index.jsp", "alice", "alice-pw");
		String body = b.get(site.url("/api/logindata.jsp")).body();
		assertTrue(body, body.contains("code=0 message=success"));
		assertTrue(body, body.contains("uid=alice cn=Alice Kim mid=mid-alice gid=org01 dn=cn=alice,ou=people,dc=example\n"
				+ "compid=comp01 bizid=biz01 method=form-based privilege=null"));
	}

	@Test
	public void eachIssueOverloadComesBackWithATokenTheFilterAccepts() throws Exception {
		String returl = site.url("/api/logindata.jsp");
		String issue = site.url("/api/issue.jsp?uid=bob&cn=Bob+Lee&ssn=8102021234567&compid=comp01&bizid=biz02&dn=cn%3Dbob"
				+ "&returl=" + URLEncoder.encode(returl, "UTF-8") + "&form=");
		String location = new ExampleSite.Browser(site).getNoFollow(issue + 1).headers().firstValue("Location").get();
		assertTrue(location, location.startsWith(server() + "/SSO/pmi-sso.jsp?pmi-issue="));
		// Each form number selects an issue overload, and each must end at returl signed in as
		// bob. The dn shows only where form % 3 == 1, that is forms 1 and 4, and is empty for 2,
		// 3, 5 and 6.
		for (int form = 1; form <= 6; form++) {
			HttpResponse<String> r = new ExampleSite.Browser(site).get(issue + form);
			assertEquals(returl, r.uri().toString());
			// gid and mid come only from the stand-in's token
			assertTrue(form + r.body(), r.body().contains("code=0 message=success"));
			assertTrue(form + r.body(), r.body().contains("uid=bob cn=Bob Lee mid=mid-bob gid=org01 dn=" + (form % 3 == 1 ? "cn=bob" : "")));
		}
	}

	@Test
	public void eachLogoutNeedsALoginAgain() throws Exception {
		String[] ways = { "cookie&name=JSESSIONID", "domain&name=JSESSIONID", "session", "global&returl=" + site.url("/index.jsp") };
		for (int i = 0; i < ways.length; i++) {
			ExampleSite.Browser b = new ExampleSite.Browser(site);
			b.login("/protected/index.jsp", "alice", "alice-pw");
			// A 200 without following redirects confirms the login took effect before logging out.
			assertEquals(200, b.getNoFollow(site.url("/protected/index.jsp")).statusCode());
			String body = b.get(site.url("/api/logout.jsp?how=" + ways[i])).body();
			if (i < 3) {
				assertTrue(ways[i] + body, body.contains("code=0"));
			} else {
				// the page calls the stand-in's logout in a frame, which goes back to returl, and goes there itself
				String frame = server() + "/SSO/pmi-logout-url.html?returl=" + URLEncoder.encode(site.url("/index.jsp"), "UTF-8");
				assertTrue(body, body.contains("src='" + frame + "'") && body.contains("document.location = '" + site.url("/index.jsp") + "'"));
				assertEquals(site.url("/index.jsp"), b.get(frame).uri().toString());
			}
			assertEquals(ways[i], 302, b.getNoFollow(site.url("/protected/index.jsp")).statusCode());
		}
		// A fresh browser has no session to end, and a javascript: return URL is refused.
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		assertTrue(b.get(site.url("/api/logout.jsp?how=session")).body().contains("code=-1 message=session exist"));
		assertTrue(b.get(site.url("/api/logout.jsp?how=global&returl=javascript:alert(1)")).body().contains("returnUrl error"));
	}

	String call(String query) throws Exception {
		return new ExampleSite.Browser(site).get(site.url("/api/server.jsp?call=" + query)).body().trim();
	}

	@Test
	public void callsToTheServerReadItsAnswers() throws Exception {
		assertEquals("true", call("synchronizeACL"));
		assertEquals("alice$Alice Kim$", call("existUserInfo&uid=alice&password=alice-pw"));
		assertEquals("alice$Alice Kim$", call("existUserInfo&uid=alice&password=alice-pw&clientIP=127.0.0.1"));
		// Adds carol, whose password holds "&" and "+", so the call must send it URL-encoded as
		// %26 and %2B to match.
		site.edit("conf/users", "bob:bob-pw:", "carol:c&r+l:Carol Park:1:comp01:biz01:1:org01:mid-carol\nbob:bob-pw:");
		assertEquals("carol$Carol Park$", call("existUserInfo&uid=carol&password=c%26r%2Bl"));
		assertEquals("0", call("checkID&uid=alice&password=alice-pw"));
		// The first add or dlql for a pair answers 0, and repeating it answers -3.
		assertEquals("0", call("addFederationUser&mid=mid-bob&uid=b.lee&gid=example-agent"));
		assertEquals("-3", call("addFederationUser&mid=mid-bob&uid=b.lee&gid=example-agent"));
		assertEquals("0", call("dlql&mid=mid-bob&uid=bob.lee"));
		assertEquals("-3", call("dlql&mid=mid-bob&uid=bob.lee"));
		assertEquals("0", call("addSSOAllow&uid=bob"));
		assertEquals("0", call("addSSOAllow&uid=bob&gid=other-agent"));
		// b.lee is renamed to lee.b and then deleted, so a second delete and a rename of the old
		// name both answer -1.
		assertEquals("0", call("modifyFederationUser&uid=b.lee&newid=lee.b"));
		assertEquals("0", call("deleteFederationUser&uid=lee.b"));
		assertEquals("-1", call("deleteFederationUser&uid=lee.b"));
		assertEquals("-1", call("modifyFederationUser&uid=b.lee&newid=x"));
	}

	/** A server that takes the connection but never answers: the call gives up with null. */
	@Test(timeout = 30000)
	public void aServerThatNeverAnswersGivesNull() throws Exception {
		// A backlog of one with no accept lets the connection open while the server side never
		// answers; the test timeout bounds how long the call may wait.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertNull(SSOService.getInstance().existUserInfo("127.0.0.1", silent.getLocalPort(), "alice", "alice-pw"));
		}
	}

	@Test
	public void unknownUsersGiveTheFailureValues() throws Exception {
		// Each call answers its failure value for an unknown user or a wrong password: "null" for
		// existUserInfo and -1 for the rest.
		assertEquals("null", call("existUserInfo&uid=alice&password=wrong"));
		assertEquals("-1", call("checkID&uid=nobody&password=alice-pw"));
		assertEquals("-1", call("addFederationUser&mid=mid-nobody&uid=n&gid=example-agent"));
		assertEquals("-1", call("dlql&mid=mid-nobody&uid=n"));
		assertEquals("-1", call("addSSOAllow&uid=nobody"));
		assertEquals("-1", call("deleteFederationUser&uid=nobody"));
		assertEquals("-1", call("modifyFederationUser&uid=nobody&newid=x"));
	}

	@Test
	public void dataSentInByTheServer() throws Exception {
		// Links alice to a.kim so that the federation query for alice reports that uid.
		assertEquals("0", call("addFederationUser&mid=mid-alice&uid=a.kim&gid=example-agent"));
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		String page = site.url("/api/fed.jsp");
		HttpResponse<String> form = b.get(server() + "/SSO/pmi-fed.html?uid=alice&pmi-sso2=q&returl=" + URLEncoder.encode(page, "UTF-8"));
		String body = b.submitLogin(form, true).body();
		assertTrue(body, body.contains("fedquery code=0 status=4 mid=mid-alice uid=a.kim gid=example-agent returl=" + page));
		assertTrue(body, body.contains("provide code=0 cn=Alice Kim tel=02-555-0100 hp=010-5555-0100 email=alice@example.com addr=Seoul"
				+ " question=first pet? answer=Nabi smsallow=Y emailallow=N sex=F birth=19800101"));
		body = b.submitLogin(b.get(server() + "/SSO/pmi-fed.html?uid=bob&returl=" + URLEncoder.encode(page, "UTF-8")), true).body();
		assertTrue(body, body.contains("fedquery code=0 status=5 mid=mid-bob uid= gid=example-agent"));
		assertTrue(body, body.contains("provide code=0 cn=Bob Lee tel= hp="));
		// A fedquery that cannot be read gives code -1, status 0 and a null mid.
		assertTrue(b.get(page + "?fedquery=x").body().contains("fedquery code=-1 status=0 mid=null"));
		// a fedquery that its sinfo does not open is a failure
		assertTrue(b.get(page + "?fedquery=x&sinfo=x").body().contains("fedquery code=-1 status=0 mid=null"));
		// the fedquery the agent makes for the server, in its session key
		assertEquals("mid-alice$$example-agent$/x", SSOCrypto.doDecrypt(new FedQuery().MakeParam("mid-alice", "example-agent", "/x")));
	}

	@Test
	public void helpersPageCodeUses() throws Exception {
		ExampleSite.Browser b = new ExampleSite.Browser(site);
		// helpers.jsp is called signed in, so it can read the session, its cookie and the
		// principal.
		b.login("/protected/index.jsp", "alice", "alice-pw");
		String body = b.get(site.url("/api/helpers.jsp?text=Alice+Kim&cookie=JSESSIONID&group=staff&group=dev")).body();
		// The expected passwdEncrypt is the Base64 of the SHA-1 digest of the text.
		String sha1 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest("Alice Kim".getBytes("UTF-8")));
		assertTrue(body, body.contains("encrypt=65108105991013275105109 decrypt=Alice Kim passwdEncrypt=" + sha1 + "\n"));
		Matcher session = Pattern.compile("session=(\\S+)").matcher(body);
		// The session id the page prints must equal the JSESSIONID cookie value it reads.
		assertTrue(body, session.find() && body.contains("cookie=" + session.group(1)));
		assertTrue(body, body.contains("principal={uid=alice,groupnames=staff,dev,}"));
		assertTrue(body, body.contains("gid=example-agent version=KAFilter3.5.1.0"));
		// control and non-ASCII characters come back too
		body = b.get(site.url("/api/helpers.jsp?text=Kim%09%EA%B9%80")).body();
		// A tab and a Hangul character come back unchanged from the encrypt and decrypt round
		// trip.
		assertTrue(body, body.contains("decrypt=Kim\t\uAE40 passwdEncrypt="));
		// Encrypting with SSOCrypto and decrypting through SSOService must give back the plain
		// text.
		assertEquals("alice$Alice Kim$", SSOService.getInstance().SSODecrypt(SSOCrypto.doEncrypt("alice$Alice Kim$", "")));
	}

	static SSOTokenInfo parsed(String token) {
		SSOTokenInfo info = new SSOTokenInfo();
		info.parseToken(token);
		return info;
	}

	@Test
	public void tokensTheAgentIssuesParseBack() throws Exception {
		// Each issue overload's extra field is read back from the parsed issued data: comp01, then
		// biz02, then org01, then biz02 with org02.
		SSOTokenMgr.issueAuthenToken("127.0.0.1", "form-based", "bob", "Bob Lee", "1", "comp01");
		assertEquals("comp01", parsed(SSOTokenMgr.getIssuedData()).getCompID());
		SSOTokenMgr.issueAuthenToken("127.0.0.1", "form-based", "bob", "Bob Lee", "1", "comp01", "biz02", "1");
		assertEquals("biz02", parsed(SSOTokenMgr.getIssuedData()).getBizID());
		SSOTokenMgr.issueAgentAuthenToken("127.0.0.1", "form-based", "bob", "Bob Lee", "1", "comp01", "org01");
		assertEquals("org01", parsed(SSOTokenMgr.getIssuedData()).getGid());
		SSOTokenMgr.issueAgentAuthenToken("127.0.0.1", "form-based", "bob", "Bob Lee", "1", "comp01", "biz02", "1", "org02");
		SSOTokenInfo info = parsed(SSOTokenMgr.getIssuedData());
		assertEquals("biz02 org02", info.getBizID() + " " + info.getGid());
		// a token issued by another request meanwhile leaves this request's issued data alone
		Thread other = new Thread(() -> {
			try {
				SSOTokenMgr.issueAuthenToken("127.0.0.2", "form-based", "alice", "Alice Kim", "2", "comp01");
			} catch (Exception e) {
			}
		});
		// Alice's token is issued on another thread, which is joined before this thread reads its
		// issued data again; that data must still be bob's.
		other.start();
		other.join();
		assertEquals("bob", parsed(SSOTokenMgr.getIssuedData()).getUID());
	}

	@Test
	public void signedDataOfAnUntrustedSignerIsRefused() throws Exception {
		// Data is signed with the certificate and key paths under the site's home, and
		// verifySignData must return null for the decoded signature.
		String cert = site.home + "/cert/server.der", key = site.home + "/cert/server.key";
		String signed = KACipherUtil.genSignData(cert, key, "example-password", "hello");
		assertTrue(signed != null);
		assertEquals(null, KACipherUtil.verifySignData(java.util.Base64.getDecoder().decode(signed)));
	}
}
