/*
 * Stand-in for what the SSO server answers the wrapper agent (src/main/java,
 * com.eldelor.access.wrapper), written for this project; StandInSSOServer registers it. A home
 * whose conf/sso.conf sets agent.filter.set (the wrapper's own switch) is a wrapper agent's home:
 *  - login at filter.pmi.sso / filter.pmi.sso2 (pmi-sso or pmi-sso2, returl, sinfo, challenge), and
 *    token issue (pmi-issue); tokens are "key=value$" entries (SSO10Conf's TSKey, CPKey, AMKey,
 *    UIDKey, "cn", and "challenge" when the login request had one), encrypted with the session key;
 *  - logout: <first folder of filter.pmi.sso>/pmi-logout-url.jsp;
 *  - password calls: the key exchange (/ka-key-exchange.jsp: cmd=hello, cmd=doKeyEx) and
 *    /managePassword.jsp (UserInfo = "check|change$uid$password"), passwords changed in memory;
 *  - the live check on the live-check port: "livecheck[$getTime][$gid=..]" gets "ok" ("ok$<ms>");
 *    without using.livecheck.anotherPort, the HTTP GET of the server's root gets "ok".
 */
package ssoserver;

import java.io.IOException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;

import com.eldelor.access.util.KADateTool;
import com.eldelor.access.wrapper.sso.sso10.SSO10Conf;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WrapperHandlers
{
	/** key exchange: server nonce -> session key (null until exchanged) */
	private final Map keys = new HashMap();
	/** passwords changed through /managePassword.jsp */
	private final Map passwords = new HashMap();
	private final StandInSSOServer server;

	private WrapperHandlers(StandInSSOServer server)
	{
		this.server = server;
	}

	/** Registers the wrapper's pages when the server's home is a wrapper agent's; false otherwise. */
	public static boolean register(HttpServer http, StandInSSOServer server)
	{
		if (server.conf.getProperty("agent.filter.set") == null)
			return false;
		final WrapperHandlers w = new WrapperHandlers(server);
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					w.handle(ex, StandInSSOServer.params(ex));
				} catch (Exception e) {
					StandInSSOServer.send(ex, 400, "bad request: " + e);
				}
			}
		};
		String pmiSso = server.conf.getProperty("filter.pmi.sso", "/pmi-sso.htm");
		http.createContext(pmiSso, handler);
		http.createContext(server.conf.getProperty("filter.pmi.sso2", "/pmi-sso2.htm"), handler);
		http.createContext("/" + pmiSso.split("/")[1] + "/pmi-logout-url.jsp", handler);
		http.createContext("/ka-key-exchange.jsp", handler);
		http.createContext("/managePassword.jsp", handler);
		// the HTTP live check: a GET of the server's root with a gid header gets "ok"
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				boolean root = ex.getRequestURI().getPath().equals("/");
				StandInSSOServer.send(ex, root ? 200 : 404, root ? "ok" : "not found");
			}
		});
		return true;
	}

	/** One live-check connection: for a wrapper home reads the request and answers "ok" ("ok$<server
	 * time>" for $getTime); otherwise only accepts it. */
	public static void liveCheck(StandInSSOServer server, Socket socket)
	{
		try {
			if (server.conf.getProperty("agent.filter.set") == null)
				return;
			socket.setSoTimeout(2000);
			byte[] buf = new byte[256];
			int n = socket.getInputStream().read(buf);
			String req = n > 0 ? new String(buf, 0, n, "US-ASCII") : "";
			String reply = req.indexOf("$getTime") >= 0 ? "ok$" + System.currentTimeMillis() : "ok";
			socket.getOutputStream().write(reply.getBytes("US-ASCII"));
		} catch (IOException ex) {
		} finally {
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
	}

	private void handle(HttpExchange ex, Map p) throws Exception
	{
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/pmi-logout-url.jsp")) {
			StandInSSOServer.send(ex, 200, "logged out");
		} else if (path.equals("/ka-key-exchange.jsp")) {
			keyExchange(ex, p);
		} else if (path.equals("/managePassword.jsp")) {
			managePassword(ex, p);
		} else if (p.get("pmi-issue") != null) {
			// the issue data is already "key=value$" entries: issued as the token
			byte[] key = server.sessionKey((String)p.get("sinfo"));
			redirect(ex, (String)p.get("returl"), key, StandInSSOServer.decrypt(key, (String)p.get("pmi-issue")));
		} else if (p.get("uid") == null) {
			String query = (String)p.get(p.get("pmi-sso") != null ? "pmi-sso" : "pmi-sso2");
			StandInSSOServer.decrypt(server.sessionKey((String)p.get("sinfo")), query);
			form(ex, p, "");
		} else {
			String[] user = (String[])server.users().get(p.get("uid"));
			String password = user == null ? null : (String)(passwords.containsKey(user[0]) ? passwords.get(user[0]) : user[1]);
			if (password == null || !password.equals(p.get("password"))) {
				form(ex, p, "Wrong user ID or password.");
				return;
			}
			String token = SSO10Conf.TSKey + "=" + KADateTool.getCurrentDate() + "$" + SSO10Conf.CPKey + "="
				+ StandInSSOServer.clientIP(ex) + "$" + SSO10Conf.AMKey + "=form-based$" + SSO10Conf.UIDKey + "=" + user[0]
				+ "$cn=" + user[2] + "$" + (p.get("challenge") == null ? "" : "challenge=" + p.get("challenge") + "$");
			redirect(ex, (String)p.get("returl"), server.sessionKey((String)p.get("sinfo")), token);
		}
	}

	private void redirect(HttpExchange ex, String returl, byte[] key, String token) throws Exception
	{
		String name = server.conf.getProperty("filter.pmi.sso2", "/pmi-sso2.htm").equals(ex.getRequestURI().getPath())
			? "pmi-sso-return2" : "pmi-sso-return";
		ex.getResponseHeaders().set("Location", returl + (returl.indexOf('?') < 0 ? "?" : "&") + name + "="
			+ URLEncoder.encode(StandInSSOServer.encrypt(key, token), "UTF-8"));
		StandInSSOServer.send(ex, 302, "");
	}

	private void form(HttpExchange ex, Map p, String message) throws IOException
	{
		StringBuffer sb = new StringBuffer("<html><body><h3>Stand-in SSO server: sign in</h3><p>" + message + "</p>\n");
		sb.append("<form method='post' action='" + ex.getRequestURI().getPath() + "'>\n");
		String[] hidden = { "from", "returl", "sinfo", "challenge" };
		for (int i = 0; i < hidden.length; i++)
			if (p.get(hidden[i]) != null)
				sb.append("<input type='hidden' name='" + hidden[i] + "' value='" + ((String)p.get(hidden[i])).replace("&", "&amp;")
					.replace("'", "&#39;").replace("<", "&lt;") + "'/>\n");
		sb.append("User ID <input name='uid'/> Password <input type='password' name='password'/>\n");
		sb.append("<input type='submit' value='Sign in'/>\n</form></body></html>");
		StandInSSOServer.send(ex, 200, sb.toString());
	}

	/** hello: a server nonce; doKeyEx: RSA-wrapped key, nonces checked, client nonce echoed. (The JDK
	 * server writes "Set-cookie", which the agent does not read: keys are found by their nonce.) */
	private void keyExchange(HttpExchange ex, Map p) throws Exception
	{
		if ("hello".equals(p.get("cmd"))) {
			String nonce = Base64.getEncoder().encodeToString(Long.toHexString(Double.doubleToLongBits(Math.random())).getBytes("US-ASCII"));
			keys.put(nonce, null);
			StandInSSOServer.send(ex, 200, "RESP_MSG|HELLO_OK|" + nonce + "\n");
			return;
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, server.keyPair.getPrivate());
		// the key is sent as its Base64 text
		byte[] key = Base64.getMimeDecoder().decode(rsa.doFinal(Base64.getMimeDecoder().decode((String)p.get("ENC_KEY"))));
		String[] nonces = StandInSSOServer.decrypt(key, (String)p.get("ENC_NONCE")).split("\\^");
		if (!keys.containsKey(nonces[1])) {
			StandInSSOServer.send(ex, 200, "RESP_MSG|KEY_EX_FAIL\n");
			return;
		}
		keys.put(nonces[1], key);
		StandInSSOServer.send(ex, 200, "RESP_MSG|KEY_EX_OK|" + StandInSSOServer.encrypt(key, nonces[0]) + "\n");
	}

	/** 101 changed, 102 correct, 233 wrong password, 235 same password, 231 otherwise. */
	private void managePassword(HttpExchange ex, Map p) throws Exception
	{
		String[] info = userInfo((String)p.get("UserInfo"));
		String[] user = (String[])server.users().get(info[1]);
		String password = user == null ? null : (String)(passwords.containsKey(info[1]) ? passwords.get(info[1]) : user[1]);
		int code = 231;
		if ("check".equals(info[0]))
			code = info[2].equals(password) ? 102 : 233;
		else if (user != null && info[2].equals(password))
			code = 235;
		else if (user != null) {
			passwords.put(info[1], info[2]);
			code = 101;
		}
		StandInSSOServer.send(ex, 200, "RESP_MSG|" + code + "\n");
	}

	/** "check|change$uid$password", decrypted with the exchanged key that fits. */
	private String[] userInfo(String enc)
	{
		for (Iterator it = keys.values().iterator(); it.hasNext();) {
			try {
				String[] info = StandInSSOServer.decrypt((byte[])it.next(), enc).split("\\$", -1);
				if (info.length == 3)
					return info;
			} catch (Exception e) {
			}
		}
		return null;
	}
}
