package com.eldelor.access.util;

/**
 * SSO 서버의 정보를 관리하기 위한 클래스로 SSO 서버의 IP와 
 * IP 별 사용 서비스에 따른 Port 정보를 가진다. 
 * site.conf 파일에 server.count에서 지정된 수만큼 해당 정보를 통해 자신의 서버정보를 관리한다.
 * 
 */
public class SSOServerInfo {
	public String ssoServerHost	= null; //CGW 서버 호스트.
	public int ssoPort	 			= 0; //CGW 서버 CGW서비스를 위한 포트.
	public int keyPort 			= 0; //CGW 서버 KM을 위한 포트.
	public int	auditPort 			= 0; //CGW 서버 Audit를 위한 포트.
	public int	liveCheckPort		= 0; //CGW 서버 Live check를 위한 포트.
	public String hostname			= null; //SSO 서버 호스트 이름.
	
	
	public boolean isAlive			= false;	

	
	public String getSsoServerHost() {
		return ssoServerHost;
	}

	public int getSsoPort() {
		return ssoPort;
	}

	public int getAuditPort() {
		return auditPort;
	}

	public void setKeyPort(int keyPort) {
		this.keyPort = keyPort;
	}

	public void setSsoServerHost(String ssoServerHost) {
		this.ssoServerHost = ssoServerHost;
	}

	public void setSsoPort(int ssoPort) {
		this.ssoPort = ssoPort;
	}

	public void setAuditPort(int auditPort) {
		this.auditPort = auditPort;
	}

	public void setLiveCheckPort(int liveCheckPort) {
		this.liveCheckPort = liveCheckPort;
	}

	public void setIsAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}

	public int getKeyPort() {
		return keyPort;
	}

	

	public int getLiveCheckPort() {
		return liveCheckPort;
	}

	public boolean isIsAlive() {
		return isAlive;
	}

	
	public SSOServerInfo() {
		
	}
	/**
	 * SSOServerInfo 기본 생성자.
	 * @param ip			: SSO Server Host name 혹은 IP.
	 * @param ssoPort		: 사용자 인증서비스를 위한 포트.
	 * @param keyPort		: 키매니저 서비스를 위한 포트.
	 * @param auditPort		: 인증 로그 서비스를 위한 포트.
	 * @param liveCheckPort	: 라이브 체크를 위한 포트.
	 */	
	public SSOServerInfo(String ip, int ssoPort, int keyPort, int auditPort, int liveCheckPort) {
		this.ssoServerHost	= ip;
		this.ssoPort 		= ssoPort;
		this.keyPort 		= keyPort;
		this.auditPort 		= auditPort;
		this.liveCheckPort 	= liveCheckPort;
				
		isAlive = false;	
	}
	
	public SSOServerInfo(String ip, int ssoPort, int keyPort, int auditPort
			, int liveCheckPort, String hostname) {
		this.ssoServerHost	= ip;
		this.ssoPort 		= ssoPort;
		this.keyPort 		= keyPort;
		this.auditPort 		= auditPort;
		this.liveCheckPort 	= liveCheckPort;
				
		isAlive = false;
		this.hostname		= hostname;
	}
	
	public SSOServerInfo(String data) {
		KAStringTokenizer st = new KAStringTokenizer(data + ":", ":");
		String [] tokens = st.getTokens();
		
		ssoServerHost	= tokens[0];
		ssoPort 		= Integer.parseInt(tokens[1]);
		keyPort 		= Integer.parseInt(tokens[2]);
		auditPort 		= Integer.parseInt(tokens[3]);
		liveCheckPort 	= Integer.parseInt(tokens[4]);
		if (tokens.length > 5)
			hostname		= tokens[5];
				
		isAlive = false;		
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{serverHost=" +ssoServerHost+ ",");
		sb.append("ssoPort=" +ssoPort+",");
		sb.append("keyPort=" +keyPort+",");
		sb.append("liveCheckPort=" + liveCheckPort+",");
		sb.append("auditPort=" + auditPort +"}");
		return sb.toString();
	}
	
	public String getHostName()	{
		return hostname;
	}
	
	public boolean isUseHostName() {
		if (hostname == null)
			return false;
		else 
			return true;		
	}
	
}
