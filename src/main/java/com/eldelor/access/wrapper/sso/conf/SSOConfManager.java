/*
 * Loads the ACL file into memory and decides, for each request, whether its URL matches an entry
 * outright, matches one that needs a particular authentication, or matches none. A single shared
 * instance is built lazily by getInstance, which parses the file through init and then starts a
 * SSOConfWatchDog thread that polls the file for changes. Exact URLs are kept in a map keyed by
 * URL, while subtree and one-level patterns are kept in a list scanned in file order; match tries
 * the map first and then the list. Reloading works by discarding the instance through stopWatchDog
 * and calling getInstance again.
 */
package com.eldelor.access.wrapper.sso.conf;

import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.SSOException;
import com.eldelor.access.util.StreamCloser;
import com.eldelor.access.wrapper.filter.SSORequestCtx;
import com.eldelor.access.wrapper.sso.SSOConf;
import com.eldelor.access.wrapper.sso.SSOConstant;
import com.eldelor.access.wrapper.sso.acl.ACLMatchResult;
import com.eldelor.access.wrapper.sso.acl.ACLNode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SSOConfManager
{
	private static Logger log = Logger.getLogger(SSOConfManager.class);

	private static final String _lhead = "[SSOConfManager] ";

	/**
	 * Shared singleton; stopWatchDog sets it back to null so the next getInstance call rebuilds it
	 * from the ACL file.
	 */
	private static SSOConfManager instance = null;

	/**
	 * Subtree and one-level pattern nodes in file order, so in match the earliest matching line
	 * wins.
	 */
	private ArrayList aclList = null;

	/**
	 * Exact-URL nodes keyed by URL; a later line with the same URL replaces the earlier one.
	 */
	private HashMap aclMap = null;

	private SSOConfWatchDog watchDog = null;

	/**
	 * Synchronized so concurrent first callers build only one instance; init runs before the watch
	 * dog is created, so the watch dog's baseline timestamps are taken after the file was read.
	 */
	public synchronized static SSOConfManager getInstance() throws SSOException
	{
		if (instance == null)
		{
			instance = new SSOConfManager();
			instance.init();
			instance.watchDog = new SSOConfWatchDog();
			instance.startWatchDog();
		}
		return instance;
	}

	private void startWatchDog()
	{
		// watchDog Start (ACL Change Auto-Reading)
		watchDog
				.setTimeInterval(SSOConf.getInstance().WatchDogInterval * 1000);
		watchDog.start();
	}

	/**
	 * Only sets the thread's stop flag, so polling ends after its current wait; clearing instance
	 * makes the next getInstance call reread the ACL file.
	 */
	public void stopWatchDog()
	{
		if (log.isDebugEnabled())
		{
			log.debug(_lhead + "stop configure watch dog...");
		}
		watchDog.quit();
		watchDog = null;
		instance = null;
	}

	/**
	 * Each non-blank line not starting with # is split at ';' into URL, authentication field and
	 * optional query strings; the third and later non-empty fields are added to the node as query
	 * strings. Any error, including a missing file, is rethrown as SSOException carrying the
	 * original exception text, and the streams are closed in finally either way.
	 */
	private void init() throws SSOException
	{
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String line = null;
		String[] tokens = null;
		ACLNode aclNode = null;
		String aclPath = SSOConf.getInstance().aclFile;

		try
		{
			if (aclList != null)
			{
				aclList.clear();
			} else
			{
				aclList = new ArrayList();
			}

			if (aclMap != null)
			{
				aclMap.clear();
			} else
			{
				aclMap = new HashMap();
			}

			if (log.isDebugEnabled())
			{
				log.debug(_lhead + "aclPath: " + aclPath);
			}

			fis = new FileInputStream(aclPath);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);

			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				if (line.equals("") || line.startsWith("#"))
				{
					continue;
				}

				// The appended ';' terminates the last field, so a line url;authn;type=1 yields
				// three tokens.
				tokens = KAStringTokenizer.getTokens(line + ";", ";");
				if (tokens != null && tokens.length > 0)
				{
					aclNode = new ACLNode(tokens[0].trim(),
							tokens[1].trim());
					if (tokens.length > 2)
					{
						for (int i = 2; i < tokens.length; i++)
						{
							if (!tokens[i].trim().equals(""))
							{
								aclNode.setQueryString(tokens[i].trim());
							}
						}
					}
					// wildcard patterns are scanned in order, exact URLs are looked up by key
					if (aclNode.getPattern() == SSOConstant.SUBTREE_RES_PATTERN
							|| aclNode.getPattern() == SSOConstant.ONELEVEL_RES_PATTERN)
					{
						aclList.add(aclNode);
						if (log.isDebugEnabled())
						{
							log.debug(_lhead + "add aclList: " + tokens[0].trim());
						}
					} else
					{
						aclMap.put(aclNode.getUrl(), aclNode);
						if (log.isDebugEnabled())
						{
							log.debug(_lhead + "add aclMap: " + tokens[0].trim());
						}
					}
				}
			}
		} catch (Exception ex)
		{
			throw new SSOException(ex.toString());
		} finally
		{
			StreamCloser.closeReader(br);
			StreamCloser.closeReader(isr);
			StreamCloser.closeInputStream(fis);
		}

		if (log.isDebugEnabled())
		{
			log.debug(_lhead + "ACL: " + toString());
		}
	}

	/**
	 * The session text is used only in the log prefix.
	 */
	public ACLMatchResult match(SSORequestCtx request,String userSessionInfo)
	{
		String lhead = "[SSOConfManager."+userSessionInfo+"] ";
		ACLNode node = null;
		int retCode = 0;
		String reqURL = request.getRequestURI();
		String tempURL = "";
		String query = null;
		int authnCode;
		SSOConf conf = SSOConf.getInstance();
		// Only an Accept value beginning with application/json followed by a comma returns BYPASS;
		// a bare application/json goes through normal matching.
		if (conf.isJSONByPass)
		{
			//Accept :  application/json, text/javascript, */*; q=0.01
			// requests whose Accept header starts with application/json skip ACL matching
			HttpServletRequest req = request.getServletRequest();
			Enumeration<?> headerNames = req.getHeaderNames();
			while (headerNames.hasMoreElements()) {
			      String name = (String) headerNames.nextElement();
			      final String value = req.getHeader(name);
			      if(name.equalsIgnoreCase("accept")&& value.startsWith("application/json,"))
			      {
			    	  
			    		log.debug(lhead + "JSON ByPass : "+conf.isJSONByPass+" , JSON BYPASS ACLMatchResult is Bypass ");
			    		return new ACLMatchResult(ACLMatchResult.BYPASS);
			      }
			 }
		}
		
		authnCode = request.getAuthnCode(request.getAuthnMethod());

		query = request.getQueryString();

		// First lookup uses the path without its query string.
		node = (ACLNode) aclMap.get(reqURL); // ex. /index.jsp
		if (node == null)
		{
			// Fallback key is the path plus only the first query parameter, e.g.
			// /index.jsp?type=1&key=2222 is looked up as /index.jsp?type=1; on a hit reqURL takes
			// that value, so node.match and the logs see the extended URL.
			if (query != null && !query.equals(""))
			{
				String[] tokens = KAStringTokenizer.getTokens(query + "&", "&");
				if (tokens != null)
				{
					tempURL = reqURL+"?"+tokens[0];
					node = (ACLNode) aclMap.get(tempURL);// ex. /index.jsp?type=1&key=2222
					if (node != null)
						reqURL = tempURL;
				}
			}
		}
		if (node != null)
		{
			if(log.isDebugEnabled())
				log.debug(lhead + "node Found : "+reqURL+" , "+node.getAuthnCode());
			
			retCode = node.match(reqURL, authnCode);

			if (retCode == ACLMatchResult.URL_MATCH)
			{
				if (log.isDebugEnabled())
				{
					log.debug(lhead + "MATCH => {" + reqURL + ","
							+ request.getAuthnMethod() + "}" + " vs "
							+ node.getUrl() + ","
							+ request.getAuthnName(node.getAuthnCode()));
				}
				return new ACLMatchResult(ACLMatchResult.URL_MATCH);
			} else if (retCode == ACLMatchResult.URL_MATCH_REQ_AUTHN)
			{
				// For a node holding query strings, at least one request parameter must be
				// contained in the node; if none is, or the request has no query, control falls
				// through to the pattern list instead of returning.
				if (node.isUseQueryString())
				{
					// query string이 사용된 ACL Node는 요청된 URL과 query
					// string도 포함하여 매칭되어야 함
					if (query != null && !query.equals(""))
					{
						String[] tokens = KAStringTokenizer.getTokens(query
								+ "&", "&");
						for (int i = 0; i < tokens.length; i++)
						{
							if (node.contains(tokens[i]))
							{
								if (log.isDebugEnabled())
								{
									log.debug(lhead + "MATCH REQ AUTHN => {"
											+ reqURL + ","
											+ request.getAuthnMethod() + "}"
											+ " vs " + node.getUrl() + ","
											+ request.getAuthnName(node.getAuthnCode()));
								}
								return new ACLMatchResult(
										ACLMatchResult.URL_MATCH_REQ_AUTHN,
										request.getAuthnName(node.getAuthnCode()));
							}
						}
					}
				} else
				{
					if (log.isDebugEnabled())
					{
						log.debug(lhead + "MATCH REQ AUTHN => {" + reqURL + ","
								+ request.getAuthnMethod() + "}" + " vs "
								+ node.getUrl() + ","
								+ request.getAuthnName(node.getAuthnCode()));
					}
					return new ACLMatchResult(
							ACLMatchResult.URL_MATCH_REQ_AUTHN,
							request.getAuthnName(node.getAuthnCode()));
				}
			}
		}

		// Pattern nodes are tried in file order; the first URL_MATCH or URL_MATCH_REQ_AUTHN is
		// returned, and any other code continues the scan.
		for (int i = 0; i < aclList.size(); i++)
		{
			node = (ACLNode) aclList.get(i);
			retCode = node.match(reqURL, authnCode);

			if (retCode == ACLMatchResult.URL_MATCH)
			{
				if (log.isDebugEnabled())
				{
					log.debug(lhead + "MATCH => {" + reqURL + ","
							+ request.getAuthnMethod() + "}" + " vs "
							+ node.getUrl() + ","
							+ request.getAuthnName(node.getAuthnCode()));
				}
				return new ACLMatchResult(ACLMatchResult.URL_MATCH);
			} else if (retCode == ACLMatchResult.URL_MATCH_REQ_AUTHN)
			{
				if (log.isDebugEnabled())
				{
					log.debug(lhead + "MATCH REQ AUTHN => {" + reqURL + ","
							+ request.getAuthnMethod() + "}" + " vs "
							+ node.getUrl() + ","
							+ request.getAuthnName(node.getAuthnCode()));
				}
				return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN,
						request.getAuthnName(node.getAuthnCode()));
			}
		}

		// Reached when neither the map nor the list produced a match, including a query-string
		// node whose parameters did not match.
		if (log.isDebugEnabled())
		{
			log.debug(lhead + "ByPassUri => {" + reqURL + ","
					+ request.getAuthnMethod() + "}");
		}
		return new ACLMatchResult(ACLMatchResult.URL_NOT_MATCH);
	}

	/**
	 * Same as the two-argument form with an empty session text in the log prefix.
	 */
	public ACLMatchResult match(SSORequestCtx request)
	{
		return match(request,"");
		

	}

	/**
	 * Lists only the pattern nodes; exact-URL entries in the map are not printed.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("{");

		for (int i = 0; i < aclList.size(); i++)
		{
			sb.append(aclList.get(i).toString());
		}

		sb.append("}");

		return sb.toString();
	}
}
