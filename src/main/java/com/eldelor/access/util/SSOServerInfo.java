/*
 * Describes one SSO server: its host, the SSO, key, audit and live-check ports, an alive flag and
 * an optional host name. Instances come from a colon-separated config value or from explicit
 * values. Every constructor that takes a host builds liveCheckURL as host:ssoPort followed by
 * SSOConf.pmiSsoLive, so that path must be set first, and later changes to it do not reach
 * existing objects. The live-check address falls back to the host, and getServerScheme reads the
 * wrapper's SSO10Conf singleton for the scheme.
 */
package com.eldelor.access.util;

public class SSOServerInfo {
	
    public String ssoServerHost = null;
    public int ssoPort = 0;
    public int keyPort = 0;
    public int auditPort = 0;
    public int liveCheckPort = 0;
    public String liveCheckURL = "";
    /**
     * Starts false in every constructor; only setIsAlive changes it.
     */
    public boolean isAlive = false;
    public String hostname = null;
    /** Address that the live check connects to; null means ssoServerHost. */
    private String liveCheckIP = null;
    private boolean relayHost = false;
    private String relayHostAddr = null;
    private boolean emerServer = false;
    private String emerUrl = null;
    
    /**
     * Returns the ssoServerHost.
     * @return String
     */
    public String getSsoServerHost() {
        return ssoServerHost;
    }

    /**
     * Returns the ssoPort.
     * @return int
     */
    public int getSsoPort() {
        return ssoPort;
    }

    /**
     * Returns the auditPort.
     * @return int
     */
    public int getAuditPort() {
        return auditPort;
    }

    /**
     * Sets the keyPort.
     * @param keyPort The keyPort to set
     */
    public void setKeyPort(int keyPort) {
        this.keyPort = keyPort;
    }

   
    /**
     * Sets the ssoServerHost.
     * @param ssoServerHost The ssoServerHost to set
     */
    public void setSsoServerHost(String ssoServerHost) {
        this.ssoServerHost = ssoServerHost;
    }

    /**
     * Sets the ssoPort.
     * @param ssoPort The ssoPort to set
     */
    public void setSsoPort(int ssoPort) {
        this.ssoPort = ssoPort;
    }

    /**
     * Sets the auditPort.
     * @param auditPort The auditPort to set
     */
    public void setAuditPort(int auditPort) {
        this.auditPort = auditPort;
    }

    /**
     * Sets the liveCheckPort.
     * @param liveCheckPort The liveCheckPort to set
     */
    public void setLiveCheckPort(int liveCheckPort) {
        this.liveCheckPort = liveCheckPort;
    }

    /**
     * Sets the isAlive.
     * @param isAlive The isAlive to set
     */
    public void setIsAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    /**
     * Returns the keyPort.
     * @return int
     */
    public int getKeyPort() {
        return keyPort;
    }

    /**
     * Returns the liveCheckPort.
     * @return int
     */
    public int getLiveCheckPort() {
        return liveCheckPort;
    }

    /**
     * Returns the isAlive.
     * @return boolean
     */
    public boolean isIsAlive() {
        return isAlive;
    }

    /**
     * Leaves the host null and liveCheckURL empty; these fields are filled only through the
     * setters.
     */
    public SSOServerInfo()
    {
    }
    public SSOServerInfo(String sServerHost, int nSsoPort, int keyPort, int nAuditPort, int nLivePort)
    {
        this.ssoServerHost = sServerHost;
        this.ssoPort = nSsoPort;
        this.keyPort = keyPort;
        this.auditPort = nAuditPort;
        this.liveCheckPort = nLivePort;
        this.isAlive = false;
        // Example: host sso1, port 8080 and the default pmiSsoLive give
        // sso1:8080/pmi-sso-svr-check.html, with no scheme; String.valueOf turns a null host into
        // the text null.
        this.liveCheckURL = new StringBuffer(String.valueOf(this.ssoServerHost)).append(":").append(this.ssoPort).append(SSOConf.pmiSsoLive).toString();
    }
    public SSOServerInfo(String sServerHost, int nSsoPort, int keyPort, int nAuditPort, int nLivePort,String hostName)
    {
        this.ssoServerHost = sServerHost;
        this.ssoPort = nSsoPort;
        this.keyPort = keyPort;
        this.auditPort = nAuditPort;
        this.liveCheckPort = nLivePort;
        this.isAlive = false;
        // A non-null host name makes isUseHostName true, so getServerScheme uses it in place of
        // the host.
        this.hostname=hostName;
        this.liveCheckURL = new StringBuffer(String.valueOf(this.ssoServerHost)).append(":").append(this.ssoPort).append(SSOConf.pmiSsoLive).toString();
    }
    
    // Parses "host:ssoPort:keyPort:auditPort:livePort[:hostname]"
    public SSOServerInfo(String szData) 
    {
        // A colon is appended before splitting; host:80:81:82:83 still yields five tokens, and a
        // sixth field becomes hostname.
        KAStringTokenizer st = new KAStringTokenizer(new StringBuffer(String.valueOf(szData)).append(":").toString(), ":");
        String tokens[] = st.getTokens();
        this.ssoServerHost = tokens[0]; 
        // Fewer than five fields throws ArrayIndexOutOfBoundsException and a non-numeric port
        // throws NumberFormatException; neither is caught here.
        this.ssoPort = Integer.parseInt(tokens[1]);
        this.keyPort = Integer.parseInt(tokens[2]);
        this.auditPort = Integer.parseInt(tokens[3]);
        this.liveCheckPort = Integer.parseInt(tokens[4]);
        if (tokens.length>5)
        this.hostname=tokens[5];
        this.isAlive = false;
        this.liveCheckURL = new StringBuffer(String.valueOf(this.ssoServerHost)).append(":").append(this.ssoPort).append(SSOConf.pmiSsoLive).toString();
    }
        
    /**
     * Omits hostname, isAlive and liveCheckURL.
     */
    public String toString()
    {
    	
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("{serverHost=").append(this.ssoServerHost).append(",").toString());
        sb.append(new StringBuffer("ssoPort=").append(this.ssoPort).append(",").toString());
        sb.append(new StringBuffer("keyPort=").append(this.keyPort).append(",").toString());
        sb.append(new StringBuffer("liveCheckPort=").append(this.liveCheckPort).append(",").toString());
        sb.append(new StringBuffer("auditPort=").append(this.auditPort).append("}").toString());
        return sb.toString();
    }
    public String getHostName(){
    	return this.hostname;
    }
    public boolean isUseHostName(){
    	// True whenever hostname is non-null, whatever its content.
    	if (this.hostname==null)
    		return false;
    	else return true;
    }

	public String getLiveCheckURL() {
		return this.liveCheckURL;
	}
	public void setLiveCheckURL(String liveCheckURL) {
		// Replaces the URL built at construction; nothing rebuilds it if the host or ssoPort
		// changes later.
		this.liveCheckURL = liveCheckURL;
	}

	public String getLiveCheckIP() {
		// Falls back to ssoServerHost until setLiveCheckIP gives a non-null address; passing null
		// restores the fallback.
		return liveCheckIP != null ? liveCheckIP : ssoServerHost;
	}
	public void setLiveCheckIP(String liveCheckIP) {
		this.liveCheckIP = liveCheckIP;
	}
	public void setRelayHost(boolean relayHost) {
		this.relayHost = relayHost;
	}
	public void setRelayHostAddr(String relayHostAddr) {
		this.relayHostAddr = relayHostAddr;
	}
	public boolean isEmerServer() {
		return emerServer;
	}
	public void setEmerServer(boolean emerServer) {
		this.emerServer = emerServer;
	}
	public void setEmerUrl(String emerUrl) {
		this.emerUrl = emerUrl;
	}
	/** "http(s)://host:ssoPort" of this server for the wrapper agent; the scheme follows its sso10.use.ssl. */
	public String getServerScheme() {
		String host = isUseHostName() ? hostname : ssoServerHost;
		return (com.eldelor.access.wrapper.sso.sso10.SSO10Conf.getInstance().useSSL ? "https://" : "http://") + host + ":" + ssoPort;
	}
}
