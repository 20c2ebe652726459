/*
 * Stand-in for the SSO server, written for this project: the agent's example and tests run against
 * it. It is not the real server; it answers just what the agent's code asks of a server:
 *  - the live check: TCP connections on the live-check port, and the page pmi-sso-svr-check.html;
 *  - the login page at filter.pmi.sso / filter.pmi.sso2 (pmi-sso, pmi-sso2 queries) and token
 *    issue (pmi-issue), sending the browser back to returl with the encrypted token;
 *  - the calls of the agent's page API (api.SSOService): ACL synchronisation, the uid/password
 *    checks, the federation and SSO-allow lists (kept in memory) and the logout page;
 *  - /SSO/pmi-fed.html?uid=&returl=: a page that posts a user's fedquery and provide message, with
 *    their sinfo, to returl (an agent page).
 * Its settings are the agent's own conf/sso.conf (server1.host, server.certificate,
 * server.privatekey, server.password, filter.pmi.sso, filter.pmi.sso2, sso.conf.file); users come
 * from conf/users beside it, lines "uid:password:cn:ssn:compid:bizid:type:gid:mid[:dn[:tel:hp:email:addr:
 * question:answer:smsallow:emailallow:sex:birth]]". At start
 * it reads its key pair back from the DER certificate and the password-encrypted PKCS#8 private key
 * where the agent's settings look for them; where they are missing, it makes a new RSA key pair and
 * writes them there.
 *
 * Run: java ssoserver.StandInSSOServer <sso_home/>
 */
package ssoserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import eldelor.jce.util.JCEUtil;

public class StandInSSOServer
{
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	protected final String home;
	protected final Properties conf = new Properties();
	protected final String host;
	protected final int ssoPort;
	protected final int liveCheckPort;
	protected KeyPair keyPair;
	protected HttpServer http;
	private ServerSocket liveCheck;
	/** The agent's session key, as last sent in an sinfo: some calls come without one. */
	protected byte[] agentKey;
	/** Federation: "gid$uid" (the user's ID at that site) -> master ID (mid). */
	private final Map federation = new HashMap();
	/** SSO allow list: "rgid$uid". */
	private final java.util.Set allowed = new java.util.HashSet();

	public StandInSSOServer(String home) throws IOException
	{
		this.home = home;
		conf.load(new FileInputStream(home + "conf/sso.conf"));
		String[] server = conf.getProperty("server1.host").split(":");
		host = server[0];
		ssoPort = Integer.parseInt(server[1]);
		liveCheckPort = Integer.parseInt(server[4]);
	}

	public static void main(String[] args) throws Exception
	{
		StandInSSOServer server = new StandInSSOServer(args[0]);
		server.start();
		System.out.println("Stand-in SSO server on http://" + server.host + ":" + server.ssoPort);
	}

	public void start() throws Exception
	{
		makeKeys();
		liveCheck = new ServerSocket();
		liveCheck.bind(new InetSocketAddress(host, liveCheckPort));
		Thread acceptor = new Thread("stand-in live check") {
			public void run() {
				while (!liveCheck.isClosed()) {
					try {
						WrapperHandlers.liveCheck(StandInSSOServer.this, liveCheck.accept());
					} catch (IOException ex) {
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();

		http = HttpServer.create(new InetSocketAddress(host, ssoPort), 0);
		String pmiSso = conf.getProperty("filter.pmi.sso", "/pmi-sso.jsp");
		http.createContext(pmiSso.substring(0, pmiSso.lastIndexOf('/') + 1) + "pmi-sso-svr-check.html", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				send(ex, 200, "ok");
			}
		});
		HttpHandler login = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					login(ex, params(ex));
				} catch (Exception e) {
					send(ex, 400, "bad request: " + e);
				}
			}
		};
		if (!WrapperHandlers.register(http, this)) {
			http.createContext(pmiSso, login);
			http.createContext(conf.getProperty("filter.pmi.sso2", "/pmi-sso2.jsp"), login);
		}
		HttpHandler call = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					call(ex, ex.getRequestURI().getPath(), params(ex));
				} catch (Exception e) {
					send(ex, 400, "bad request: " + e);
				}
			}
		};
		String[] calls = { "/synchronizeacl.html", "/pmi-sso-login-uid-passwd.html", "/SSO/SSO-Ferderation-Check.jsp",
			"/SSO/SSO-Ferderation-Insert-User.jsp", "/SSO/SSO-NOT_Allows-Insert-User.jsp", "/SSO/SSO-Ferderation-delete-User.jsp",
			"/SSO/pmi-logout-url.html", "/SSO/pmi-fed.html" };
		for (int i = 0; i < calls.length; i++)
			http.createContext(calls[i], call);
		http.start();
	}

	public void stop()
	{
		http.stop(0);
		try {
			liveCheck.close();
		} catch (IOException ex) {
		}
	}

	/** The RSA key pair, the DER certificate and the encrypted private key the agent reads. */
	private void makeKeys() throws Exception
	{
		String certFile = conf.getProperty("server.certificate"), keyFile = conf.getProperty("server.privatekey");
		if (new File(certFile).exists() && new File(keyFile).exists()) {
			keyPair = new KeyPair(JCEUtil.readCertificate(certFile).getPublicKey(),
					JCEUtil.readPrivateKey(conf.getProperty("server.password"), keyFile));
			return;
		}
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		keyPair = gen.generateKeyPair();
		X500Name name = new X500Name("CN=Stand-in SSO server");
		long now = System.currentTimeMillis();
		byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000L),
				new Date(now + 3650L * 86400000L), name, keyPair.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
		write(certFile, cert);
		byte[] key = new JcaPKCS8Generator(keyPair.getPrivate(), new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_128_CBC)
				.setProvider(BC).setPassword(conf.getProperty("server.password").toCharArray()).build()).generate().getContent();
		write(keyFile, key);
	}

	private static void write(String path, byte[] data) throws IOException
	{
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
	}

	/** Login page, login form post, and token issue. */
	private void login(HttpExchange ex, Map p) throws Exception
	{
		String sinfo = (String)p.get("sinfo");
		byte[] key = sessionKey(sinfo);
		String returl = (String)p.get("returl");
		String issue = (String)p.get("pmi-issue");
		if (issue != null) {
			// ts$agentip$authnMethod$[returl]$uid$cn$ssn$compid,bizid,type[,^dn]$ (returl here when not a parameter)
			String[] q = decrypt(key, issue).split("\\$", -1);
			if (returl == null)
				returl = q[3];
			String[] ext = q[7].replaceAll(",$", "").split(",\\^", -1);
			String[] user = (String[])users().get(q[4]);
			String token = token(key, clientIP(ex), q[2], q[4], q[5], q[6], ext[0] + "," + (user == null ? ",": user[7]
					+ "," + user[8]) + (ext.length > 1 ? "^" + ext[1] : ""));
			redirect(ex, returl, token);
			return;
		}
		String query = (String)p.get("pmi-sso");
		if (query == null)
			query = (String)p.get("pmi-sso2");
		if (query != null) {
			decrypt(key, query);
			form(ex, p, "");
			return;
		}
		if (p.get("cancel") != null) {
			redirect(ex, returl, "none");
			return;
		}
		String[] user = (String[])users().get(p.get("uid"));
		if (user == null || !user[1].equals(p.get("password"))) {
			form(ex, p, "Wrong user ID or password.");
			return;
		}
		String dn = user.length > 9 ? "^" + user[9] : "";
		redirect(ex, returl, token(key, clientIP(ex), "form-based", user[0], user[2], user[3],
				user[4] + "," + user[5] + "," + user[6] + "," + user[7] + "," + user[8] + dn));
	}

	/** The calls of the agent's page API; uid, mid and newid come encrypted with the agent's session key. */
	private void call(HttpExchange ex, String path, Map p) throws Exception
	{
		Map users = users();
		String[] user = (String[])users.get(p.get("uid"));
		if (path.equals("/synchronizeacl.html")) {
			send(ex, 200, "ok");
		} else if (path.equals("/SSO/pmi-logout-url.html")) {
			// no login is kept here, so there is nothing to end: back to returl
			ex.getResponseHeaders().set("Location", (String)p.get("returl"));
			send(ex, 302, "");
		} else if (path.equals("/SSO/pmi-fed.html")) {
			fed(ex, p, user);
		} else if (path.equals("/pmi-sso-login-uid-passwd.html")) {
			if (user != null && user[1].equals(p.get("password")))
				send(ex, 200, user[0] + "$" + user[2] + "$");
			else
				send(ex, 401, "Wrong user ID or password.");
		} else if (path.endsWith("-Check.jsp")) {
			send(ex, 200, user != null && user[1].equals(p.get("password")) ? "0" : "-1");
		} else {
			if (p.get("sinfo") != null)
				sessionKey((String)p.get("sinfo"));
			String uid = decrypt(agentKey, (String)p.get("uid"));
			String at = p.get("gid") + "$" + uid;
			String answer = "fail";
			if (path.endsWith("Ferderation-Insert-User.jsp")) {
				String mid = decrypt(agentKey, (String)p.get("mid"));
				boolean known = false;
				for (java.util.Iterator i = users.values().iterator(); i.hasNext(); )
					known |= mid.equals(((String[])i.next())[8]);
				answer = !known ? "fail" : federation.containsKey(at) ? "already" : "success";
				if (answer.equals("success"))
					federation.put(at, mid);
			} else if (path.endsWith("NOT_Allows-Insert-User.jsp")) {
				if (users.get(uid) != null) {
					allowed.add(p.get("rgid") + "$" + uid);
					answer = "success";
				}
			} else if (federation.containsKey(at)) {
				// delete, or with newid change the user's ID at that site
				Object mid = federation.remove(at);
				if (p.get("newid") != null)
					federation.put(p.get("gid") + "$" + decrypt(agentKey, (String)p.get("newid")), mid);
				answer = "success";
			}
			send(ex, 200, answer);
		}
	}

	/**
	 * Posts a user's data to returl: fedquery "mid$uid$gid$returl" (uid: the user's ID at the agent's
	 * site if federated there) and provide "cn$tel$hp$email$addr$question$answer$smsallow$emailallow$sex$birth",
	 * encrypted with a new key sent along in sinfo; pmi-sso, pmi-sso2, pmi-issue and returl are passed on.
	 */
	private void fed(HttpExchange ex, Map p, String[] user) throws Exception
	{
		if (user == null) {
			send(ex, 404, "unknown user");
			return;
		}
		String gid = conf.getProperty("agent.gid");
		String uid = "";
		for (java.util.Iterator i = federation.keySet().iterator(); i.hasNext(); ) {
			String at = (String)i.next();
			if (at.startsWith(gid + "$") && federation.get(at).equals(user[8]))
				uid = at.substring(gid.length() + 1);
		}
		StringBuffer provide = new StringBuffer(user[2]);
		for (int i = 10; i < 20; i++)
			provide.append("$").append(i < user.length ? user[i] : "");
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
		String returl = (String)p.get("returl");
		String[][] fields = { { "fedquery", encrypt(key, user[8] + "$" + uid + "$" + gid + "$" + returl) },
			{ "provide", encrypt(key, provide.toString()) }, { "sinfo", Base64.getEncoder().encodeToString(rsa.doFinal(key)) },
			{ "pmi-sso", (String)p.get("pmi-sso") }, { "pmi-sso2", (String)p.get("pmi-sso2") }, { "pmi-issue", (String)p.get("pmi-issue") } };
		StringBuffer sb = new StringBuffer("<html><body onload='document.forms[0].submit()'>\n<form method='post' action='" + attr(returl) + "'>\n");
		for (int i = 0; i < fields.length; i++)
			if (fields[i][1] != null)
				sb.append("<input type='hidden' name='" + fields[i][0] + "' value='" + attr(fields[i][1]) + "'/>\n");
		send(ex, 200, sb.append("</form></body></html>").toString());
	}

	/** Token layout: ts$clientIP$authnMethod$uid$cn$ssn$ext$hmac$, encrypted with the session key. */
	protected String token(byte[] key, String clientIP, String method, String uid, String cn, String ssn, String ext)
		throws Exception
	{
		String plain = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "$" + clientIP + "$" + method
			+ "$" + uid + "$" + cn + "$" + ssn + "$" + ext + "$";
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return encrypt(key, plain + new BigInteger(1, mac.doFinal(plain.getBytes("UTF-8"))).toString(16) + "$");
	}

	private void redirect(HttpExchange ex, String returl, String value) throws IOException
	{
		ex.getResponseHeaders().set("Location", returl + (returl.indexOf('?') < 0 ? "?" : "&") + returnName() + "="
			+ URLEncoder.encode(value, "UTF-8"));
		send(ex, 302, "");
	}

	/** The agent reads pmi-sso-return when its sso10.service.type is "integrate", else pmi-sso-return2. */
	private String returnName() throws IOException
	{
		Properties sso10 = new Properties();
		sso10.load(new FileInputStream(conf.getProperty("sso.conf.file")));
		return "integrate".equals(sso10.getProperty("sso10.service.type")) ? "pmi-sso-return" : "pmi-sso-return2";
	}

	private void form(HttpExchange ex, Map p, String message) throws IOException
	{
		StringBuffer sb = new StringBuffer("<html><body><h3>Stand-in SSO server: sign in</h3><p>" + message + "</p>\n");
		sb.append("<form method='post' action='" + ex.getRequestURI().getPath() + "'>\n");
		String[] hidden = { "from", "returl", "sinfo" };
		for (int i = 0; i < hidden.length; i++)
			sb.append("<input type='hidden' name='" + hidden[i] + "' value='" + attr((String)p.get(hidden[i])) + "'/>\n");
		sb.append("User ID <input name='uid'/> Password <input type='password' name='password'/>\n");
		sb.append("<input type='submit' value='Sign in'/> <input type='submit' name='cancel' value='Cancel'/>\n</form></body></html>");
		send(ex, 200, sb.toString());
	}

	private static String attr(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;");
	}

	/** sinfo is the agent's 32-byte SEED key and IV, RSA-encrypted with this server's certificate. */
	protected byte[] sessionKey(String sinfo) throws Exception
	{
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		return agentKey = rsa.doFinal(Base64.getMimeDecoder().decode(sinfo));
	}

	protected static String encrypt(byte[] key, String plain) throws Exception
	{
		return Base64.getEncoder().encodeToString(seed(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")));
	}

	protected static String decrypt(byte[] key, String enc) throws Exception
	{
		return new String(seed(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(enc)), "UTF-8");
	}

	private static Cipher seed(int mode, byte[] key) throws Exception
	{
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		seed.init(mode, new SecretKeySpec(key, 0, 16, "SEED"), new IvParameterSpec(key, 16, 16));
		return seed;
	}

	/** conf/users: uid:password:cn:ssn:compid:bizid:type:gid:mid[:dn[:tel:...:birth]] */
	protected Map users() throws IOException
	{
		Map users = new HashMap();
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(new FileInputStream(home + "conf/users"), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				String[] user = line.trim().split(":", -1);
				users.put(user[0], user);
			}
		}
		in.close();
		return users;
	}

	protected static String clientIP(HttpExchange ex)
	{
		return ex.getRemoteAddress().getAddress().getHostAddress();
	}

	/** Query string and form body parameters. */
	protected static Map params(HttpExchange ex) throws IOException
	{
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), "UTF-8");
		Map p = new HashMap();
		String all = (query == null ? "" : query) + "&" + body;
		String[] pairs = all.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	protected static void send(HttpExchange ex, int status, String body) throws IOException
	{
		byte[] data = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(status, status == 302 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		if (status != 302)
			out.write(data);
		out.close();
	}
}
