/*
 * Loads the ACL file named by SSOConf.aclFile into two static tables and decides which entry, if
 * any, covers a request. Exact URLs go into a map keyed by URL, and subtree and one-level entries
 * go into a list kept in file order. getInstance builds the single instance, loads the file and
 * starts the watchdog once. reInitialize reloads into a fresh instance without starting another
 * watchdog. match consults the map first, then scans the list, and the first deciding entry wins.
 */
package com.eldelor.access.sso.acl;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOConstant;
import com.eldelor.access.util.SSOException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class SSOACLManager {

	private static Logger Loger = Logger.getLogger(SSOACLManager.class.getName());
	
	private static SSOACLManager instance = null;
	/**
	 * The tables are static, so every instance, including one handed out before a reload, reads
	 * the current tables; init replaces them whole rather than editing them.
	 */
	private static ArrayList aclList = new ArrayList();
	private static HashMap aclMap = new HashMap();
	private static Object listLock = new Object();
	private static Object mapLock = new Object();
	private static SSOACLWatchDog watchDog = null;

	public static synchronized SSOACLManager getInstance() throws SSOException{
		
		if (instance == null){
			instance = new SSOACLManager();
			instance.init();
			instance.startWatchDog();
		}
		
		return instance;
	}
	
	/** ACL 정보 reset */
	public static synchronized void reInitialize() throws SSOException {
		// If init fails here, the new instance is still stored, but the static tables keep their
		// previous contents, since they are swapped only after a full read.
		instance = null;
		instance = new SSOACLManager();
		instance.init();
	}
	
	/** ACL 파일 변경 감시하기 위한 WatchDog start */
	private void startWatchDog() {
		watchDog = new SSOACLWatchDog(SSOConf.aclFile);
		// SSOConf gives the interval in seconds, while the watchdog sleeps in milliseconds.
		watchDog.setTimeInterval(SSOConf.aclWatchDogInterval * 1000);
		watchDog.start();
	}
	
	private void init() throws SSOException{
		
		BufferedReader br = null;
		try{
			String line = null;
			String[] tokens = null;
			ACLNode aclNode = null;
			// the ACL is loaded into fresh collections and swapped in once complete
			ArrayList newList = new ArrayList();
			HashMap newMap = new HashMap();
			String aclPath = SSOConf.aclFile;
			if (Loger.isDebugEnabled())
				Loger.debug(new StringBuffer("aclPath :::: ").append(aclPath).toString());
			
			// The file is read with the platform default charset, since none is given.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(aclPath)));
			
			while((line = br.readLine()) != null){
				
				// Lines are trimmed first, so indented "#" lines and whitespace-only lines are
				// skipped too.
				if((line =line.trim()).equals("")) continue;
				
				if(line.startsWith("#")) continue;
				
				// line format: url;authnMethod[;query...]
				tokens = KAStringTokenizer.getTokens(new StringBuffer(line).append(";").toString(),";");
				if(tokens==null || tokens.length<=0)
					continue;
				
				// Each line needs at least two fields; if the tokenizer yields fewer, tokens[1]
				// throws and the whole load fails as an SSOException.
				aclNode = new ACLNode(tokens[0].trim(), tokens[1].trim());
				if (tokens.length > 2) {
					// Further non-empty fields become query tokens. For example
					// "/board/view.jsp;otp-based;mode=edit" gives an exact node that demands
					// stronger authentication only when mode=edit is present.
					for (int i = 2; i < tokens.length; i++) {
						if(!tokens[i].trim().equals(""))
							aclNode.setQueryString(tokens[i].trim());
					}					
				}
				if(aclNode.getPattern() == SSOConstant.SUBTREE_RES_PATTERN || 
						   aclNode.getPattern() == SSOConstant.ONELEVEL_RES_PATTERN){
					newList.add(aclNode);
					if (Loger.isDebugEnabled())
						Loger.debug(new StringBuffer("add aclList : ").append(tokens[0].trim()).toString());
				}else{
					// Entries are keyed by the URL after marker stripping, so a later line with
					// the same URL replaces the earlier one.
					newMap.put(aclNode.getUrl(), aclNode);
					if (Loger.isDebugEnabled())
						Loger.debug(new StringBuffer("add aclMap : ").append(tokens[0].trim()).toString());
				}
				
			}
			
			aclList = newList;
			aclMap = newMap;
			
		}catch(Exception ex){
			throw new SSOException(ex.toString());
		}finally{
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		
		if (Loger.isDebugEnabled())
			Loger.debug(new StringBuffer("ACL :: ").append(this.toString()).toString());
	}
	
	public ACLMatchResult match(SSORequestCtx request){		
		ACLNode node = null;
		int retCode = 0;
		
		String reqURL = request.getRequestURI();
		String query = null;
		
		// The request's method name is turned into the same numeric scale the nodes use.
		int authnCode = request.getAuthnCode(request.getAuthnMethod());
		query = request.getQueryString();
				
		// The lookup uses the request URI alone; the query string matters only for a node that
		// lists query tokens.
		node = (ACLNode)aclMap.get(reqURL);
		
		// exact-match entries are checked first
		if (node != null) {
			if (Loger.isDebugEnabled())
				Loger.debug(new StringBuffer("node Found : ").append(reqURL).append(" , ").append(node.getAuthnCode()).toString());
			
			retCode = node.match(reqURL, authnCode);
			
			if(retCode == ACLMatchResult.URL_MATCH){
				if (Loger.isDebugEnabled())
					Loger.debug(new StringBuffer("MATCH => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").append(" vs ").append(node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
				
				return new ACLMatchResult(ACLMatchResult.URL_MATCH);			
			}else if(retCode == ACLMatchResult.URL_MATCH_REQ_AUTHN){
				// with query restrictions, stronger authentication is required only if a listed query parameter is present
				if (node.isUseQueryString() && query != null && !query.equals("")) {
					// Tokens are compared whole: "mode=edit&id=3" gives "mode=edit" and "id=3". If
					// none is listed, or the query is empty while the node lists tokens, control
					// falls through to the list scan below.
					String[] tokens = KAStringTokenizer.getTokens(new StringBuffer(query).append("&").toString(), "&");
					for(int i = 0; i < tokens.length; i++) {
						if (node.contains(tokens[i])) {
							if (Loger.isDebugEnabled())
								Loger.debug(new StringBuffer("MATCH REQ AUTHN => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").append(" vs ").append(node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
							
							return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN, request.getAuthnName(node.getAuthnCode()) );
						}	
					}
				} else if (!node.isUseQueryString()) {
					if (Loger.isDebugEnabled())
						Loger.debug(new StringBuffer("MATCH REQ AUTHN => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").append(" vs ").append(node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
					
					return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN, request.getAuthnName(node.getAuthnCode()) );
				}
			}
		}
			
		// List entries are tried in file order and their query tokens are not consulted, so an
		// earlier broad subtree entry can decide before a narrower one.
		for(int i=0; i<aclList.size();i++){
			node =(ACLNode) aclList.get(i);
			retCode = node.match(reqURL, authnCode);
			
			if(retCode == ACLMatchResult.URL_MATCH){
				if (Loger.isDebugEnabled())
					Loger.debug(new StringBuffer("MATCH => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").append(" vs ").append(node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
				
				return new ACLMatchResult(ACLMatchResult.URL_MATCH);
			}else if(retCode == ACLMatchResult.URL_MATCH_REQ_AUTHN){
				if (Loger.isDebugEnabled())
					Loger.debug(new StringBuffer("MATCH REQ AUTHN => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").append(" vs ").append(node.getUrl()).append(",").append(request.getAuthnName(node.getAuthnCode())).toString());
				
				return new ACLMatchResult(ACLMatchResult.URL_MATCH_REQ_AUTHN , request.getAuthnName(node.getAuthnCode()));				
			}		
		}
		
		if (Loger.isDebugEnabled())
			Loger.debug(new StringBuffer("NO MATCH => {").append(reqURL).append(",").append(request.getAuthnMethod()).append("}").toString());
		
		return new ACLMatchResult(ACLMatchResult.URL_NOT_MATCH);
	}
	
	/**
	 * Only list entries are printed; exact-match entries in the map are left out.
	 */
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		for(int i=0; i< aclList.size(); i++){
			sb.append(((ACLNode)aclList.get(i)).toString());
		}
		sb.append("}");
		
		return sb.toString();	
	}
	
}
