/*
 * Addition to the stand-in SSO server, written for this project: a user already signed in at the
 * server. Registered on a running stand-in, it answers each login query (pmi-sso, pmi-sso2) at once,
 * without a form, with a page that sends the browser back to returl with that user's token in
 * pmi-sso-return (pmi-sso query) or pmi-sso-return2 (pmi-sso2 query). The stress test programs of
 * 002 (test/StressTest, test/LoadTest) count a page holding pmi-sso-return as a success.
 *
 * Run: java ssoserver.SignedIn <sso_home/> <uid of conf/users>
 */
package ssoserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SignedIn implements HttpHandler
{
	private final StandInSSOServer server;
	private final String uid;

	private SignedIn(StandInSSOServer server, String uid)
	{
		this.server = server;
		this.uid = uid;
	}

	public static void main(String[] args) throws Exception
	{
		StandInSSOServer server = new StandInSSOServer(args[0]);
		server.start();
		register(server, args[1]);
		System.out.println("Stand-in SSO server on http://" + server.host + ":" + server.ssoPort + ", signed in as " + args[1]);
	}

	/** Puts the signed-in answer in place of the login page of a started stand-in. */
	public static void register(StandInSSOServer server, String uid)
	{
		SignedIn handler = new SignedIn(server, uid);
		String[] paths = { server.conf.getProperty("filter.pmi.sso", "/pmi-sso.jsp"), server.conf.getProperty("filter.pmi.sso2", "/pmi-sso2.jsp") };
		for (int i = 0; i < paths.length; i++) {
			server.http.removeContext(paths[i]);
			server.http.createContext(paths[i], handler);
		}
	}

	public void handle(HttpExchange ex) throws IOException
	{
		try {
			Map p = StandInSSOServer.params(ex);
			byte[] key = server.sessionKey((String)p.get("sinfo"));
			String name = p.get("pmi-sso") != null ? "pmi-sso" : "pmi-sso2";
			// ts$agentIP$authnMethod$retURL$
			String[] q = StandInSSOServer.decrypt(key, (String)p.get(name)).split("\\$", -1);
			String[] u = (String[])server.users().get(uid);
			String dn = u.length > 9 ? "^" + u[9] : "";
			String token = server.token(key, StandInSSOServer.clientIP(ex), q[2], u[0], u[2], u[3],
				u[4] + "," + u[5] + "," + u[6] + "," + u[7] + "," + u[8] + dn);
			String returl = (String)p.get("returl");
			String url = returl + (returl.indexOf('?') < 0 ? "?" : "&") + name.replace("pmi-sso", "pmi-sso-return") + "=" + URLEncoder.encode(token, "UTF-8");
			url = url.replace("&", "&amp;").replace("'", "&#39;");
			StandInSSOServer.send(ex, 200, "<html><head><meta http-equiv='refresh' content='0;url=" + url + "'/></head>\n"
				+ "<body><a href='" + url + "'>Continue</a></body></html>");
		} catch (Exception e) {
			StandInSSOServer.send(ex, 400, "bad request: " + e);
		}
	}
}
