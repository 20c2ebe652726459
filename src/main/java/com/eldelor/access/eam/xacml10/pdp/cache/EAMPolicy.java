/*
 * Holds one access policy entry: a resource name with its match pattern, plus the group names that
 * are permitted and denied. setResName derives both the stored name and the pattern from a
 * trailing marker. matchResource tests a request URL against them, and the two group methods
 * answer membership. Group names are stored as keys of two Hashtables, so repeated names collapse
 * into a single entry and each lookup needs no scan.
 */
package com.eldelor.access.eam.xacml10.pdp.cache;

import com.eldelor.access.util.SSOConstant;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/** 
 * EAMPolicy를 정의한다. 
 */
public class EAMPolicy {

    private static Logger Loger = Logger.getLogger(EAMPolicy.class.getName());
    /**
     * Return codes of matchResource.
     */
    public static final int MATCH_URL = 1;
    public static final int NON_MATCH_URL = 2;
    
    /**
     * Stays EXACT until setResName or setPattern changes it.
     */
    private int pattern = SSOConstant.EXACT_RES_PATTERN;
    private String resName = null;
    /**
     * Each name maps to itself; only whether the key is present matters.
     */
    private Hashtable permitGrpNames = new Hashtable();
    private Hashtable denyGrpNames = new Hashtable();

    /**
     * 허용 그룹명을 세팅하다.
     */	  
    public void setPermitGrpNames(String grpNames[]) {
        // A null array leaves the set unchanged; names add up across calls and are never removed.
        if (grpNames == null)
            return;
        for (int i = 0;i < grpNames.length;i ++ )
            permitGrpNames.put(grpNames[i], grpNames[i]);
    }  
  
    /**
     * 거부그룹명을 설정하다.
     */
    public void setDenyGrpNames(String grpNames[]) {
        if (grpNames == null)
            return;
        for (int i = 0;i < grpNames.length;i ++ )
            denyGrpNames.put(grpNames[i], grpNames[i]);
    }
	
    /**
     * 패턴(리소스명의 확장자)을 반환하다.
     */
    public int getPattern() {
        return pattern;
    }
	
    /**
     * 리소스명을 세팅하다.
     * @param resName 리소스명
     */
    public void setResName(String resName) {
        resName = resName.trim();
        if (resName.endsWith("-")) {  //하위문서를 포함한다.
            this.resName = resName.substring(0,resName.length()-1);
            pattern = SSOConstant.SUBTREE_RES_PATTERN;
        } else if (resName.endsWith("*")) {   //단계 문서만 포함한다
            this.resName = resName.substring(0,resName.length()-1);
            pattern = SSOConstant.ONELEVEL_RES_PATTERN;
        } else {   //정확히 맞는다. 
            this.resName = resName;
            pattern = SSOConstant.EXACT_RES_PATTERN;
        }
    }
    
    /**
     * 패턴을 세팅하다.
     */
    public void setPattern(int pattern) {
        // Changes only the pattern; a later setResName sets it again from the name.
        this.pattern = pattern;
    }
    
    /**
     * 리소스명을 반환하다.
     */
    public String gerResName() {
        return resName;	        
    }
    
    /**
     * 주어진 그룹명이 거부그룹인지를 확인하다.
     * @param grp 그룹명
     * @return boolean 이 그룹이 거부그룹일 경우 true
     */
    public boolean matchDenyGroup(String grp){  
        if (denyGrpNames.get(grp) == null)
            return false;                
        else
            return true;
    }
	
    /**
     * 주어진 그룹명이 허용그룹인지를 확인하다.
     * @param grp 그룹명
     * @return boolean 이 그룹이 허용그룹일 경우 true
     */
    public boolean matchPermitGroup(String grp){  
        if (permitGrpNames.get(grp) == null)
            return false;                
        else
            return true;
    }
    
    /**
     * 주어진 리소스이름과 리소스 패턴을 확인한다.
     * @param reqURL 리소스명
     */
    public int matchResource(String reqURL) {
        int index = 0;
        try {
	          // Subtree is a plain prefix test: name "/app/" matches "/app/x/y.jsp".
	          if (pattern == SSOConstant.SUBTREE_RES_PATTERN) {
	                //하위문서를 포함하는 경우	        
		              if (!reqURL.startsWith(resName))
		                  return NON_MATCH_URL;	
		              else	    	    
		        	        return MATCH_URL;	    
	          } else if (pattern == SSOConstant.ONELEVEL_RES_PATTERN){
	        	    	//단계 문서를 포함하는 경우
	        	    	if ((index = reqURL.lastIndexOf("/")) == -1){
	        		          // A URL without any slash cannot have a directory part, so it never
	        		          // matches one-level.
	        		          return NON_MATCH_URL;	          
	        	    	}
	        	    	
	        	    	// Keeps everything up to and including the last slash, so the URL matches
	        	    	// only when its directory equals resName: "/app/a.jsp" gives "/app/" and
	        	    	// matches name "/app/", while "/app/x/a.jsp" gives "/app/x/" and does not.
	        	    	String subURL = reqURL.substring(0,index+1);
	        	    	if (Loger.isDebugEnabled())
				                Loger.debug("EAM suburl :: " + subURL);
			                
	        	    	if (!(subURL.equals(resName))){
	        	  	      	return NON_MATCH_URL;
	        	    	} else {
	
	        	    	    return MATCH_URL;
	        	    	}	            
	          } else {
	        	    //URL이 정확히 매치되는 경우
	                if (reqURL.equals(resName))
	        	         return MATCH_URL;
	                else
	        	         return NON_MATCH_URL;        	    
	          }	      
        } catch (Exception ex) {
            // Any exception while matching is logged and counted as no match, so the search moves
            // on to the next policy.
            Loger.error( ex);
	          return NON_MATCH_URL;	
	      }	
    }
    
    /**
     * EAMPolicy node를 문자열로 반환한다.
     */    
    public String toString() {
        // Group names are joined with no separator, in the Hashtable's unspecified key order.
        String tmp = "";
       
        StringBuffer sb = new StringBuffer();
        sb.append("{resName=" + resName + ":");
        Enumeration en = permitGrpNames.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            tmp = tmp + key;
        }      
        sb.append("permitGrpNames=" + tmp + ":");	    
      
        tmp = "";
        en = denyGrpNames.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            tmp = tmp + key;
        } 
        sb.append("denyGrpNames=" + tmp + "}");    
        return sb.toString();
    }
}
