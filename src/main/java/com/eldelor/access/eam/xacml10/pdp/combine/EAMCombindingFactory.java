package com.eldelor.access.eam.xacml10.pdp.combine;

public class EAMCombindingFactory {
	
    /**
     * type 이 "permit-override" 이면 Permit-Override, 그 외에는 Deny-Override 알고리즘을 반환한다.
     */
    public static EAMCombindingAlgorithm getInstance(String type)
    {
		if (type.equals("permit-override"))
		{
			return 
			    new EAMPermitOverrideAlg();
		}
		else 
		{
			return 
			    new EAMDenyOverrideAlg();
		}
    }
}
