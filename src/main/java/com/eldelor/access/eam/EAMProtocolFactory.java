/*
 * Maps a protocol name to its EAMProtocol singleton: only "xacml10", in any case, is recognised,
 * and any other name yields null.
 */
package com.eldelor.access.eam;

import com.eldelor.access.eam.xacml10.XACML10Protocol;
import com.eldelor.access.util.SSOException;

/**
 * for EAM
 */
public class EAMProtocolFactory
{

    /**
     * EAMProtocolFactory Implements.
     */
    public EAMProtocolFactory()
    {
    }

    /**
     * get EAMProtocol Instance
     *
     * @param protocol
     *
     */
    public static EAMProtocol getProtocol(String protocol)
		throws SSOException
    {
	EAMProtocol eamProtocol = null;

	// A null name throws NullPointerException here rather than returning null.
	if (protocol.equalsIgnoreCase("xacml10")){
	    eamProtocol = XACML10Protocol.getInstance();
	}
	return eamProtocol;
    }
}
