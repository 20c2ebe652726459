package com.eldelor.access.eam.xacml10.pdp.combine;

import com.eldelor.access.eam.xacml10.EAMEvaluationCtx;
import com.eldelor.access.eam.xacml10.EAMResult;
import com.eldelor.access.eam.xacml10.pdp.cache.EAMPolicy;

/**
 * 여러 Policy에 의한 각각의 EvaluationResult를 하나의 Result로 정리하는
 * Combining Algorithm을 수행하는 abstract class 
 */
public abstract class EAMCombindingAlgorithm {

	/** 
	 * 하위 Combining Algorithm 에서 재정의한다.
	 * 기본 구현은 null 을 반환한다.
	 */
	public  EAMResult evaluate(EAMEvaluationCtx context, EAMPolicy policy) {
		return null;
	}

	 	
    // Action field convert!
	// Hexa 16진수를 비트연산하여 Action field를 설정한다.
	// Create=0x10000, Read=0x1000, Update=0x100, Delete=0x10, Execute=0x1
    static public int CREATE_HEXA  = 0x00010000;
    static public int READ_HEXA    = 0x00001000;  
    static public int UPDATE_HEXA  = 0x00000100;
    static public int DELETE_HEXA  = 0x00000010;
    static public int EXECUTE_HEXA = 0x00000001;
	
    static public int convertAction(String action) {
    	int hexaCode = 0;
    	
    	char[] actArray = action.toCharArray();
    	
    	for(int i = 0; i < actArray.length; i++) {
    		if(actArray[i] == 'C') {
    			hexaCode = hexaCode | CREATE_HEXA;
    		} else if(actArray[i] == 'R') {
    			hexaCode = hexaCode | READ_HEXA;
    		} else if(actArray[i] == 'U') {
    			hexaCode = hexaCode | UPDATE_HEXA;
    		} else if(actArray[i] == 'D') {
    			hexaCode = hexaCode | DELETE_HEXA;
    		} else if(actArray[i] == 'E') {
    			hexaCode = hexaCode | EXECUTE_HEXA;
    		}
    	}
    	
    	return hexaCode;
    }
	
}
