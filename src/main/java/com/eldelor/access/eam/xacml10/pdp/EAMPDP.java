/*
 * Decides access for one request: checkPrivilege takes the resource URL and the subject's group
 * names from the context given to the constructor, asks the PolicyCacheManager singleton for the
 * single policy covering that URL, and compares each group against that policy's deny and permit
 * sets. The configured combining algorithm picks which set is searched first, and the first group
 * found in that set ends the check. Outcomes inside the try block, a thrown exception included,
 * come back as an EAMResult code.
 */
package com.eldelor.access.eam.xacml10.pdp;

import com.eldelor.access.eam.xacml10.EAMEvaluationCtx;
import com.eldelor.access.eam.xacml10.EAMResult;
import com.eldelor.access.eam.xacml10.XACML10Conf;
import com.eldelor.access.eam.xacml10.pdp.cache.EAMPolicy;
import com.eldelor.access.eam.xacml10.pdp.cache.PolicyCacheManager;

import org.apache.log4j.Logger;

/**
 * EAMPDP를 정의한다.
 */
public class EAMPDP {    
    private static Logger Loger = Logger.getLogger(EAMPDP.class.getName());
    /**
     * Read only by checkPrivilege; the resource lookup at the start of that method runs before the
     * try block, so a failure there reaches the caller instead of becoming INDETERMINATE.
     */
    private EAMEvaluationCtx context = null;

    /**
     * 생성자
     */
    public EAMPDP(EAMEvaluationCtx context) {
	      this.context = context;
    }	      

    /**
     * 권한을 확인하는 메소드
     * 권한을 부여할 수 있는 조건은 다음과 같다.
     * <br>1.리소스에 대한 접근 정책이 있을 경우 접근 정책에 허용된 그룹에 사용자가 속해 있을 경우 권한 부여. 
     *      단 deny-override 알고리즘을 사용할 경우 거부된 그룹이 있으면 거부상태 반환,
     *      permit-override 알고리즘을 사용할 경우 허용된 그룹이 있으면 허용상태 반환
     * <br>2.허용된 그룹은 복수이나 부여단위는 리소스 단위로 한다. 즉 접근 정책의 리소스 목록 중에서 요청 URL에 대응되는 리소스 한개만 선택한다.   
     * @return EAMResult 권한검사 결과
     */
    public EAMResult checkPrivilege() {
        EAMPolicy policy = null;
        EAMResult result = new EAMResult();
        String url = context.getTarget().getResource();
        try {
            PolicyCacheManager policyManager = PolicyCacheManager.getInstance();
	          // getInstance returns null when the first policy load threw EAMException, so a
	          // failed load answers RES_NOT_FOUND here, and the next call tries the load again.
	          if (policyManager == null) {
	              if (Loger.isDebugEnabled())
	      	          Loger.debug("policyManager is null!!");                          
                result.setResult(EAMResult.RES_NOT_FOUND);
		            return result;
	          }
	    
            // findResource tries exact resource names first, then the subtree and one-level
            // entries in list order, and returns only the first hit.
            policy = policyManager.findResource(url); 
	          if (policy == null) {
                result.setResult(EAMResult.RES_NOT_FOUND);
	              if (Loger.isDebugEnabled())
	      	          Loger.debug("FindResource :: " + url + " not match");                          
	              return result;                
            }
            if (Loger.isDebugEnabled())
                Loger.debug("FindResource :: " + url + "  policy :: " + policy.toString());
                
            String groupList[] = context.getTarget().getSubject().getGrpNames();
            
            // A user with no groups gets NOTAPPLICABLE even when a policy covers the URL.
            if (groupList == null || groupList.length == 0) {
                result.setResult(EAMResult.NOTAPPLICABLE);
                return result;        	    		    	  
            }
	      
            // Every group is tested against the deny set before any permit test, so belonging to
            // one denied group wins. Example: groups {staff, guest}, deny {guest}, permit {staff},
            // so the first loop hits guest and returns DENY.
            if (XACML10Conf.eamCombindAlg.equals("deny-override")) {    
                  //deny check override 
                  for (int i = 0 ; i < groupList.length; i++) {
                    if (policy.matchDenyGroup(groupList[i])) {
                        result.setResult(EAMResult.DENY);
	                      if (Loger.isDebugEnabled())
				                    Loger.debug("deny-override :: DENY");        
		                    return result;
                    }               
                  }
	    
                  for (int i = 0 ; i < groupList.length; i++) {
                    if (policy.matchPermitGroup(groupList[i])) {
                        result.setResult(EAMResult.PERMIT);
	                      if (Loger.isDebugEnabled())
				                    Loger.debug("deny-override :: PERMIT");                      
		                    return result;
                    }               
                  }
                            
			      } else if (XACML10Conf.eamCombindAlg.equals("permit-override")) {    
                  // The order is reversed here: with the same groups and sets, staff is found in
                  // the permit set first and the result is PERMIT.
                  for (int i = 0 ; i < groupList.length; i++) {
                    if (policy.matchPermitGroup(groupList[i])) {
                        result.setResult(EAMResult.PERMIT);
	                      if (Loger.isDebugEnabled())
				                    Loger.debug("permit-override :: PERMIT");                                            		    
		                    return result;
                    }               
                  }

                  for (int i = 0 ; i < groupList.length; i++) {
                    if (policy.matchDenyGroup(groupList[i])) {
                        result.setResult(EAMResult.DENY);
	                      if (Loger.isDebugEnabled())
				                    Loger.debug("permit-override :: DENY");      
		                    return result;
                    }               
                  }                                
            }
            // Reached when no group is in either set, or when eamCombindAlg names neither
            // algorithm.
            result.setResult(EAMResult.NOTAPPLICABLE);      
            return result;
        } catch (Exception ex) {
            Loger.error(ex);
            result.setResult(EAMResult.INDETERMINATE);                  
            return result;
	      }
    }
}
