package com.eldelor.access.eam;

import com.eldelor.access.filter.SSORequestCtx;
import com.eldelor.access.filter.SSOResponseCtx;
import com.eldelor.access.util.SSOException;

/**
 * for XACML
 */
public abstract class EAMProtocol
{


    /**
     * EAMProtocol Implements.
     */
    public EAMProtocol()
    {
    }

    /**
     * EAMProtocol request handling.
     *
     * @param ssoRequest
     * @param ssoResponse
     *
     */
    public void doService(SSORequestCtx ssoRequest, SSOResponseCtx ssoResponse)
				throws SSOException {

    }


    /**
     * EAMProtocol Destroy.
     */
    public void shutdown()
    {
	/* nothing to do */
    }

}
