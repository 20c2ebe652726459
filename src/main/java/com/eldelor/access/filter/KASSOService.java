package com.eldelor.access.filter;

import com.eldelor.access.eam.EAMProtocol;
import com.eldelor.access.eam.EAMProtocolFactory;
import com.eldelor.access.sso.SSOProtocol;
import com.eldelor.access.sso.SSOProtocolFactory;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOException;

/**
 * SSO 및 EAM Protocol 을 순서대로 수행하는 Standalone Class.
 */

public class KASSOService {
    
	/** doService Methode for the Content.
	 * @param requestCxt
	 * @param responseCxt
	 * @return KAServiceResult
	 * @throws SSOException 
	 */
	public KAServiceResult doService( SSORequestCtx requestCxt,
			SSOResponseCtx responseCxt) throws SSOException {

		SSOProtocol ssoProtocol  = null;
		EAMProtocol eamProtocol  = null;
		KAServiceResult result = null;
		requestCxt.getServletRequest();
		responseCxt.getServletResponse();

		try {

			ssoProtocol = SSOProtocolFactory.getProtocol(SSOConf.ssoProtocol);
			ssoProtocol.doService(requestCxt, responseCxt);
			
			if(SSOConf.enableEAM) {
				
				eamProtocol = EAMProtocolFactory.getProtocol(SSOConf.eamProtocol);
				eamProtocol.doService(requestCxt, responseCxt);
			}

		} catch (SSOException ex) {
			ex.printStackTrace();

		}
		return result;
	}

}
