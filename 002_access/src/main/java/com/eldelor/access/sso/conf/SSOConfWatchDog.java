package com.eldelor.access.sso.conf;

import com.eldelor.access.km.SessionKey;
import com.eldelor.access.net.LiveCheckManager;
import com.eldelor.access.sso.SSOConf;
import com.eldelor.access.sso.sso10.SSO10Conf;
import com.eldelor.access.util.KADateTool;
import com.eldelor.access.util.SSOException;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Configure refresh를 확인하는 Thread 클래스
 * 
*/
public class SSOConfWatchDog extends Thread{
	protected int timeInterVal = 30000; //30초 설정
	private boolean terminate = false;
	private static Logger log = Logger.getLogger(SSOConfWatchDog.class);
	private static final String lhead = "[SSOConfWatchDog] ";	
	private String aclConfFilePath = "../conf/acl.dat";		//ACL 설정 파일 경로
	private String ssoConfFilePath = "../conf/sso.conf";            //SSO 설정 파일 경로
	private String sso10ConfFilePath = "../conf/sso10.conf";        //SSO10 설정 파일 경로    
	private String saml20ConfFilePath = "../conf/saml20.conf";        //SAML20 설정 파일 경로            
	private File aclConfFile = null;
	private File ssoConfFile = null;	
	private File sso10ConfFile = null;        
	private File saml20ConfFile = null;
	private long m_acl_lastModified = 0;
	private long m_sso_lastModified = 0;
	private long m_sso10_lastModified = 0;
	private long m_saml20_lastModified = 0;
	/**
	 * CongfWatchDog 클래스 의 default 생성자
	 *
	 */
	public SSOConfWatchDog()
	{
		// set ACL Conf File
		SSOConf conf = SSOConf.getInstance();

		aclConfFilePath = conf.aclFile;
		if(log.isDebugEnabled()) log.debug(lhead + "aclConfFilePath: "+ aclConfFilePath);
		aclConfFile = new File(aclConfFilePath);
		m_acl_lastModified = aclConfFile.lastModified();
		if(log.isDebugEnabled()) log.debug(lhead + "m_acl_lastModified: "+ KADateTool.format(m_acl_lastModified));
		// set SSO Conf File		
		ssoConfFilePath = conf.ssoHomeDir + "conf/sso.conf";
		if(log.isDebugEnabled()) log.debug(lhead + "ssoConfFilePath: "+ ssoConfFilePath);
		ssoConfFile = new File(ssoConfFilePath);
		m_sso_lastModified = ssoConfFile.lastModified();
		if(log.isDebugEnabled()) log.debug(lhead + "m_sso_lastModified: "+ KADateTool.format(m_sso_lastModified));
		
		if(conf.ssoProtocol.equals("sso10"))
		{
			// set SSO10 Conf File
			sso10ConfFilePath = conf.ssoConfFile;                
			if(log.isDebugEnabled()) log.debug(lhead + "sso10ConfFilePath: "+ sso10ConfFilePath);
			sso10ConfFile = new File(sso10ConfFilePath);
			m_sso10_lastModified = sso10ConfFile.lastModified();
			if(log.isDebugEnabled()) log.debug(lhead + "m_sso10_lastModified: "+ KADateTool.format(m_sso10_lastModified));                
		}
		else
		{
			// set SAML20 Conf File
			saml20ConfFilePath = conf.ssoConfFile;
			if(log.isDebugEnabled()) log.debug(lhead + "saml20ConfFilePath: "+ saml20ConfFilePath);
		        saml20ConfFile = new File(saml20ConfFilePath);
			m_saml20_lastModified = saml20ConfFile.lastModified();
			if(log.isDebugEnabled()) log.debug(lhead + "m_saml20_lastModified: "+ KADateTool.format(m_saml20_lastModified));
		}
	};

	/**
	 * 자동 갱신되는 주기를 설정 한다.
	 * @param interval
	 */
	public void setTimeInterval(int interval)
	{
		timeInterVal = interval;
	};

	/**
	 * 자동 갱신 처리 루틴
	 */
	public void run()
	{
		while(!terminate)
		{
			try
			{
				Thread.sleep(timeInterVal);
				this.checkConfStatus();
			}catch(InterruptedException ex){}
		}//while
	};//end

	/**
	 * Configure의 상태를 체크하여 갱신 작업을 수행 한다.
	 */
	public void checkConfStatus(){
		// 1. ACL Check and Initilize
		this.checkACL();
		// 2. SSO Configure Check & Re-Connect
		this.checkSSOConf();
		// 3. SSO Protocol Check & Re-Connect
		this.checkSSOProtocolConf();
	};

	/**
	 * Configure - ACL Check and Initilize
	 */
	public void checkACL()
	{
		
		long aclRecentlyModified = aclConfFile.lastModified();
		//변경 시간이 이전과 다른 경우.
		if(m_acl_lastModified != aclRecentlyModified)
		{
			if(log.isDebugEnabled()){
				log.debug(lhead + "Last ACL Modified = "+KADateTool.format(m_acl_lastModified));
				log.debug(lhead + "Recently ACL Modified = "+KADateTool.format(aclRecentlyModified));
			}
			try
			{
				SSOConfManager.acl_reInitialize();
			}catch(SSOException ex) {
				log.error(lhead+"Failed to reinitialize ACL Information. ",ex);
			}
			m_acl_lastModified = aclRecentlyModified;			
		}
	};
	
	/**
	 * Configure - SSO Configure Check & Re-Connect
	 */	
	public void checkSSOConf(){
		
		long ssoRecentlyModified = ssoConfFile.lastModified();
		//변경 시간이 이전과 다른 경우.
		if(m_sso_lastModified != ssoRecentlyModified)
		{
			if(log.isDebugEnabled()){
				log.debug(lhead + "Last SSOConf Modified = "+KADateTool.format(m_sso_lastModified));
				log.debug(lhead + "Recently SSOConf Modified = "+KADateTool.format(ssoRecentlyModified));
			}
			
			//destroy sso conf info
			SSOConf conf = SSOConf.getInstance();
			
			// Session Key Re-Init
			SessionKey.getInstance().destory();			
			conf.destory();			

			conf = SSOConf.getInstance();

			//Live Check Manager destroy
			LiveCheckManager.getInstance().destoryInstnace();
			LiveCheckManager.getInstance();
			
			m_sso_lastModified = ssoRecentlyModified;			
		}		
	};
	
	/**
	 * Configure - SSO Protocol Configure Check & Re-Read
	 */	
	public void checkSSOProtocolConf(){
		StringBuffer errors = new StringBuffer();
		if(SSOConf.getInstance().ssoProtocol.equals("sso10"))
		{
			if(sso10ConfFile==null) return;
			long sso10RecentlyModified = sso10ConfFile.lastModified();
			//변경 시간이 이전과 다른 경우.
			if(m_sso10_lastModified != sso10RecentlyModified)
			{
				if(log.isDebugEnabled()){
					log.debug(lhead + "Last SSO10ProtocolConf Modified = "+sso10ConfFilePath);
					log.debug(lhead + "Recently SSO10ProtocolConf Modified = "+KADateTool.format(sso10RecentlyModified));
				};
				
				
				SSO10Conf conf = SSO10Conf.getInstance();
				boolean b = conf.readConf(errors);
				if(!b){
					log.error(lhead+errors.toString());
				}
				
				m_sso10_lastModified = sso10RecentlyModified;			
			}			
		}	
	};
	/** sleep thread 함수 */
	private void sleepThread(long timeInterval)
	{
		try
		{
			sleep(timeInterval);
		}catch(InterruptedException ex){}
	};

	/** 프로세스 종료 함수.*/
	public void quit()
	{
		this.terminate = true;
		try
		{
			interrupted();
			this.sleepThread(1000);
		}
		catch(Exception ex){};
	};//short end
};//SSOConfWatchDog end
