/*
 * Loads the ACL file named by SSOConf.aclFile into two static stores and answers match requests
 * against them. Exact URLs are keyed in a HashMap, and subtree and one-level patterns are kept in
 * an ordered list. getInstance builds the singleton once, reads the file, then starts a watchdog
 * thread that calls reInitialize when the file changes. reInitialize replaces both stores and
 * reloads without starting another watchdog. match tries the exact map first, including a key
 * extended by the first query parameter, then walks the list in file order, and returns the first
 * hit or URL_NOT_MATCH.
 */
package com.eldelor.access.sso.acl;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOConstant;
import com.eldelor.access.util.SSOException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/*ACL(access control list) Manager provides methods for matching user access to resources 
  with the Access definition in the ACL File.*/
public class SSOACLManager
{
	private static Logger Loger = Logger.getLogger(SSOACLManager.class.getName());

	private static SSOACLManager instance = null;

	/**
	 * Holds entries in file order, and match returns on the first list entry that hits, so earlier
	 * lines take precedence over later ones.
	 */
	private static ArrayList aclList = new ArrayList();

	/**
	 * Keyed by URL with any query part kept, so a later line with the same key replaces the
	 * earlier entry.
	 */
	private static HashMap aclMap = new HashMap();

	private static Object listLock = new Object();
	private static Object mapLock = new Object();

	private static SSOACLWatchDog watchDog = null;

	/**
	 * Static synchronized like reInitialize, so first creation and a reload hold the same class
	 * lock and cannot interleave. init runs before the watchdog starts, so a failed file read
	 * throws before any thread is created.
	 */
	static public synchronized SSOACLManager getInstance() throws SSOException
	{
		// 인스턴스 생성 안 된 경우 Configuration File 읽어 옴
		if (instance == null)   
		{
			instance = new SSOACLManager();
			instance.init();
			instance.startWatchDog();
		}

		return instance;
	}
	
	/* 새 인스턴스를 만들어 ACL File 을 다시 읽어 옴 (watchDog 은 다시 시작하지 않음) */
	static public synchronized void reInitialize() throws SSOException
	{
		// 초기화
		instance = null;
		// New empty stores are needed because init only adds entries; without them each reload
		// would append a second copy of every list entry.
		aclList = new ArrayList();
		aclMap = new HashMap();
		// 인스턴스 화
		instance = new SSOACLManager();
		// Configuration File 읽어 옴
		instance.init();
	}
	//ACL File checking Thread
	private void startWatchDog()
	{
		watchDog = new SSOACLWatchDog(SSOConf.aclFile);
		// The configured interval is in seconds and is converted to milliseconds here.
		watchDog.setTimeInterval(SSOConf.aclWatchDogInterval * 1000);
		watchDog.start();
	}

	/* ACL File 을 읽어들이고 tokenizing 하여 ACL 객체를 생성함 */
	private void init() throws SSOException
	{
		try
		{		
			String line = null;
			String[] tokens = null;
			ACLNode aclNode = null;

			String aclPath = "";

			aclPath = SSOConf.aclFile;
			if (Loger.isDebugEnabled())
			{
				Loger.debug(new StringBuffer("aclPath :::: ").append(aclPath).toString());
			}
			BufferedReader br = null;
			br = new BufferedReader(new InputStreamReader(new FileInputStream(aclPath)));

			while ((line = br.readLine()) != null)
			{
				line = line.trim();

				// Blank lines and lines starting with # are skipped.
				if (line.equals("") || line.startsWith("#"))
				{
					continue;
				}
				/*
				 * URL ; AUTHTYPE [; QUERY ...] Tokenizing 조건 : ";"
				 */

				tokens = KAStringTokenizer.getTokens(new StringBuffer(String.valueOf(line)).append(";").toString(), ";");

				if (tokens != null && tokens.length > 0)
				{
					// The first token is read as the URL, with a trailing - or * giving its
					// pattern, and the second as the authentication method name; e.g.
					// /app/-;form-based;mode=edit yields a subtree entry for /app/ with query
					// mode=edit.
					aclNode = new ACLNode(tokens[0].trim(), tokens[1].trim());
					if (tokens.length > 2)
					{
						for (int i = 2; i < tokens.length; i++)
						{
							// Further tokens are trimmed and kept as query strings, and blank ones
							// are ignored.
							if (!tokens[i].trim().equals(""))
							{
								aclNode.setQueryString(tokens[i].trim());
							}
						}						
					}

					// Pattern entries need prefix or parent-path comparison, so they go to the
					// list. Exact URLs go to the map for a single lookup.
					if (aclNode.getPattern() == SSOConstant.SUBTREE_RES_PATTERN || aclNode.getPattern() == SSOConstant.ONELEVEL_RES_PATTERN)
					{
						aclList.add(aclNode); // 하위 자원 패턴 ACL 은 aclList 에 추가

						if (Loger.isDebugEnabled())
						{
							Loger.debug(new StringBuffer("add aclList : ").append(tokens[0].trim()).toString());
						}
					} else
					{
						aclMap.put(aclNode.getUrl(), aclNode); // Exact URL ACL 은 aclMap 에 추가
						if (Loger.isDebugEnabled())
						{
							Loger.debug(new StringBuffer("add aclMap : ").append(tokens[0].trim()).toString());
						}
					}
				}
			}
			br.close();
		}
		catch (Exception ex)
		{
			// Any failure, including a missing file, is rethrown as SSOException carrying the
			// original exception text.
			throw new SSOException(ex.toString());
		}

		if (Loger.isDebugEnabled())
		{
			// The dump shows only list entries, not exact map entries.
			Loger.debug(new StringBuffer("ACL :: ").append(toString()).toString());
		}
	}

	/**
	 * Turns the caller's authentication method name into a numeric level and lets ACLNode.match
	 * compare it with the entry's required level. A lower caller level yields URL_MATCH_REQ_AUTHN
	 * together with the required method name.
	 */
	public ACLMatchResult match(SSORequestCtx request)
	{
		ACLNode node = null;
		int retCode = 0;

		String reqURL = request.getRequestURI();
		String tempURL = "";
		String query = null;
		int authnCode = request.getAuthnCode(request.getAuthnMethod());

		query = request.getQueryString();

		// On a map miss the key is retried with only the first query parameter: for /a.jsp?x=1&y=2
		// the key tried is /a.jsp?x=1. From then on reqURL keeps that extended form, including for
		// the pattern loop below, even when this second lookup also misses.
		if ((node = (ACLNode) aclMap.get(reqURL)) == null && (query != null && !query.equals("")))
		{
			String[] tokens = KAStringTokenizer.getTokens(new StringBuffer(String.valueOf(query)).append("&").toString(), "&");

			if (tokens != null)
			{
				tempURL = new StringBuffer(String.valueOf(reqURL)).append("?").append(tokens[0]).toString();
				node = (ACLNode) aclMap.get(tempURL);
				reqURL = tempURL.toString();
			}
		}
		if (node != null)
		{
			// check for the Exact Match
			if (Loger.isDebugEnabled())
			{
				Loger.debug(new StringBuffer("node Found : ").append(reqURL).append(" , ").append(node.getAuthnCode()).toString());
			}

			// Rechecks the exact URL and compares authentication levels, returning URL_MATCH or
			// URL_MATCH_REQ_AUTHN.
			retCode = node.match(reqURL, authnCode);

			if (retCode == ACLMatchResult.URL_MATCH)
			{
				// MATCH
				if (Loger.isDebugEnabled())
				{
					Loger.debug(new StringBuffer("MATCH => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").append(" vs ").append(
							node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
				}
				return new ACLMatchResult(ACLMatchResult.URL_MATCH);
			} else if (retCode == ACLMatchResult.URL_MATCH_REQ_AUTHN)
			{
				// When the entry lists query strings, stronger authentication is demanded only if
				// one request parameter as written, e.g. mode=edit, equals a listed one. Otherwise
				// control falls through to the pattern list.
				if (node.isUseQueryString() && query != null && !query.equals(""))
				{
					String tokens[] = KAStringTokenizer.getTokens(new StringBuffer(String.valueOf(query)).append("&").toString(), "&");

					for (int i = 0; i < tokens.length; i++)
					{
						if (node.contains(tokens[i]))
						{
							// MATCH REQ AUTHN
							if (Loger.isDebugEnabled())
							{
								Loger.debug(new StringBuffer("MATCH REQ AUTHN => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}")
										.append(" vs ").append(node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
							}
							return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN, request.getAuthnName(node.getAuthnCode()));
						}
					}
				} else if (!node.isUseQueryString())
				{
					// MATCH REQ AUTHN
					if (Loger.isDebugEnabled())
					{
						Loger.debug(new StringBuffer("MATCH REQ AUTHN => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").append(
								" vs ").append(node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
					}
					return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN, request.getAuthnName(node.getAuthnCode()));
				}
			}
		}

		// check for the Subtree Match
		for (int i = 0; i < aclList.size(); i++)
		{
			// The first pattern entry whose URL matches decides the result, whether it grants
			// access or demands stronger authentication.
			node = (ACLNode) aclList.get(i);
			retCode = node.match(reqURL, authnCode);

			if (retCode == ACLMatchResult.URL_MATCH)
			{
				// MATCH
				if (Loger.isDebugEnabled())
				{
					Loger.debug(new StringBuffer("MATCH => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").append(" vs ").append(
							node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
				}
				return new ACLMatchResult(ACLMatchResult.URL_MATCH);
			} else if (retCode == ACLMatchResult.URL_MATCH_REQ_AUTHN)
			{
				// MATCH REQ AUTHN
				if (Loger.isDebugEnabled())
				{
					Loger.debug(new StringBuffer("MATCH REQ AUTHN => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").append(
							" vs ").append(node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
				}
				return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN, request.getAuthnName(node.getAuthnCode()));
			}
		}		
		
		// NO MATCH
		if (Loger.isDebugEnabled())
		{
			Loger.debug(new StringBuffer("NO MATCH => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").toString());
		}
		// Also reached when an exact entry's query list has no hit and no pattern entry matches.
		return new ACLMatchResult(ACLMatchResult.URL_NOT_MATCH);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		for (int i = 0; i < aclList.size(); i++)
		{
			sb.append(((ACLNode) aclList.get(i)).toString());
		}
		sb.append("}");
		
		return sb.toString();
	}
}
