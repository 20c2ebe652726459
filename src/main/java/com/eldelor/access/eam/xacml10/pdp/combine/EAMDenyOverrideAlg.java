/*
 * Deny-Override combining algorithm, which EAMCombindingFactory returns for any type other than
 * "permit-override". Its evaluate ignores both the evaluation context and the policy and always
 * answers Not-Applicable.
 */
package com.eldelor.access.eam.xacml10.pdp.combine;

import com.eldelor.access.eam.xacml10.EAMEvaluationCtx;
import com.eldelor.access.eam.xacml10.EAMResult;
import com.eldelor.access.eam.xacml10.pdp.cache.EAMPolicy;

import org.apache.log4j.Logger;

/**
 * Deny-Override Combining Algorithm
 */
public class EAMDenyOverrideAlg extends EAMCombindingAlgorithm {
	private static Logger Loger = Logger.getLogger(EAMDenyOverrideAlg.class.getName());
	
	/** 
	 * 항상 Not-Applicable 결과를 생성한다.
	 */
	public EAMResult evaluate(EAMEvaluationCtx context, EAMPolicy policy) {
		EAMResult rule = null; 
		// A fresh EAMResult is built on every call, so no two callers ever share or mutate the
		// same result object.
		EAMResult result = new EAMResult();
		
		// 최종 결과
		int decision = 0;
		
		// indeterminate-deny-permit 각각의 발생여부
		boolean toError = false;
		boolean toDenyCase = false;
		boolean toPermitCase = false;
		
		// 결과는 Not-Applicable 로 설정된다.
		result.setResult(EAMResult.NOTAPPLICABLE);

		return result;
	}

}
