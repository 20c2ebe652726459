package com.eldelor.access.eam.xacml10.pdp.cache;

import com.eldelor.access.eam.xacml10.EAMException;
import com.eldelor.access.eam.xacml10.XACML10Conf;
import com.eldelor.access.storage.LdapQueryAgent;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOConstant;
import com.eldelor.util.KAException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

/** 
 * PolicyCacheManager는 접근 정책 데이터를 메모리에 캐시한다. 
 * 정확히 맞는 리소스는 Hashtable에 저장되며, 동일 리소스명이 있을 경우 나중 것으로 대체된다. 
 * 단계문서 또는 하부문서를 포함한 리소스는 연결리스트(LinkedList)의 맨 앞에 추가된다.
 * 검색 시 정확히 맞는 리소스가 우선하며, 그 다음 연결리스트의 앞에서부터 검사한다. 
 */
public class PolicyCacheManager  {
    
    private static Logger Loger =  Logger.getLogger(PolicyCacheManager.class.getName());
    private static PolicyCacheManager instance = null;
	
    /**
     * The caches are static and shared. The constructor and every initializePolicy call that reads
     * the listing replace both containers.
     */
    private static volatile LinkedList policyList = null;
    private static volatile Hashtable policyMap = null;
	
    //임의의 객체 생성 방지
    private PolicyCacheManager() {
    	policyList = new LinkedList();
	  policyMap = new Hashtable();	    	    
    }
    
    /**
     * 실제 사용자는 본 메소드를 통하여 정책 캐시 관리자를 얻어낸다.
     * 본 객체는 싱글턴 패턴이다. 
     */
    public static synchronized PolicyCacheManager getInstance() {
 	      if(instance == null) {
              // The instance is assigned before loading. If loading throws EAMException it is
              // reset to null, so callers receive null and the next call retries the load.
              instance = new PolicyCacheManager();
              try {
                 PolicyCacheManager.initializePolicy();
              } catch (EAMException ex) {
                 instance = null;
              }
    	 }
    	 return instance;
    }
    
    /**
     * 단지 접근 정책의 테이블 갱신시 호출됨. 재구성시 기존 내용은 완전히 제거됨.
     * (A reload that cannot reach the directory keeps them.)
     */
    public  static void reInitializePolicy() throws EAMException{
	      initializePolicy();	        
    }
			
    /**
     * PolicyCacheManager 내부 클래스 멤버 변수를 초기화하다.
     */
    public static void initializePolicy() throws EAMException{          
        // The new containers are filled aside and put in place only once the listing is read, so
        // readers never see them half filled and a directory that cannot be reached keeps the
        // loaded policies. A null listing (also what an agent without ACL entries gets) empties them.
        LinkedList list = null;	
        EAMPolicy node = null;	    
        Vector ret = null;
        
        list = new LinkedList();
	      Hashtable map = new Hashtable();
		    
	      int nCount = 0;
	      try {
            LdapQueryAgent ldapQuery = new LdapQueryAgent();
            ldapQuery.connect(XACML10Conf.dirServer, XACML10Conf.dirPort, XACML10Conf.dirAdmin,XACML10Conf.dirPasswd);

            if ((ret = ldapQuery.listACL(SSOConf.gid)) == null){
		            Loger.debug("failed to list ACL.");        
		            policyMap = map;
		            policyList = list;
		            throw new EAMException("failed to list ACL.");
	          }	   
	      
            Enumeration en = ret.elements();
	          while (en.hasMoreElements()) {
	      	      Vector record = (Vector)en.nextElement();
	      	      Enumeration recordEntries = record.elements();
	      	      while (recordEntries.hasMoreElements()) {
                    // Each record is consumed in groups of four entries: dn, resource name array
                    // (only its first element is used), permit group array and deny group array.
                    // An incomplete group throws NoSuchElementException, which is not caught here.
                    node = new EAMPolicy();
			              String dn = (String)recordEntries.nextElement();
			              String rName = ((String [])recordEntries.nextElement())[0];
			              String pGrp [] = ((String [])recordEntries.nextElement());
			              String dGrp [] = ((String [])recordEntries.nextElement());
			              node.setResName(rName);			    
			              node.setPermitGrpNames(pGrp);
			              node.setDenyGrpNames(dGrp);
			              nCount++;
			                    
			              if (node.getPattern() == SSOConstant.EXACT_RES_PATTERN) {  //정확히 맞는 리소스  
			                  // Exact entries are keyed by resource name, so a later entry with
			                  // the same name replaces the earlier one.
			                  map.put(node.gerResName(), node);	                	  
			              } else if (node.getPattern() == SSOConstant.ONELEVEL_RES_PATTERN) {  //단계문서 포함 
			                  // addFirst puts the last loaded pattern policy at the head of the
			                  // list. findResource returns the first match in list order, not the
			                  // longest one.
			                  list.addFirst(node);
			              } else if (node.getPattern() == SSOConstant.SUBTREE_RES_PATTERN) {  //하부문서 포함
			                  list.addFirst(node);		                      
			              }				    
		            }
	      }
            policyMap = map;
            policyList = list;
        } catch (KAException ex) {
            Loger.error("initializePolicy :: " + ex);
            throw new EAMException("failed to list ACL.");
      }	    
    }

    /**
     * 요청 URL이 접근 정책에 매칭되는지 확인하다.
     * @param requestURL 요청 URL
     * @return 접근 정책
     */    
    public EAMPolicy findResource(String requestURL) {
        // An exact match always wins over pattern policies, and among pattern policies the first
        // one in list order wins. Returns null when nothing matches.
        EAMPolicy node = null;
        int size = 0;
        LinkedList list = policyList;
	
        //정확히 맞는 resource 검색
        if ((node = (EAMPolicy)policyMap.get(requestURL)) != null)
	          return node;
	    
        size = list.size();
        for (int i = 0; i < size;i++) {
            node = (EAMPolicy)list.get(i);
	          if (node.matchResource(requestURL) == EAMPolicy.MATCH_URL) {	 
		            return node;
	          }	    
        }	    
        //검색 실패  
        return	null;
    }	
   
    /**
     * EAMPolicy node를 문자열로 반환한다.
     */    
    public String toString() {
        EAMPolicy node = null;
	
	    StringBuffer sb = new StringBuffer();
	    sb.append("{");	    

      // Pattern policies are listed first, then exact ones in Hashtable order.
      int size = policyList.size();
      for (int i = 0; i < size; i++) {
          node = (EAMPolicy)policyList.get(i);
	        sb.append(node.toString());
      }

      Enumeration en = policyMap.keys();
      while (en.hasMoreElements()) {
          String key = (String)en.nextElement();    
          node = (EAMPolicy)policyMap.get(key);
	        sb.append(node.toString());
      }
      sb.append("}");
      return sb.toString();
    }
}
