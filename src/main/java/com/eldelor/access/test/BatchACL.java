/*
 * Command-line tool that either uploads access-control entries from a text file into a directory
 * server or prints the entries stored for a group id. Both paths first call ssoInitialize to load
 * the general and XACML configuration, install the crypto provider and start logging. They then
 * open an LdapQueryAgent with the directory settings held in static XACML10Conf fields. Upload
 * reads every non-comment line of the data file into the shared lines vector and makes one addACL
 * call per line; listing walks the records listACL returns and prints them.
 */
package com.eldelor.access.test;

import com.eldelor.access.api.SSOService;
import com.eldelor.access.eam.xacml10.XACML10Conf;
import com.eldelor.access.storage.LdapQueryAgent;
import com.eldelor.access.util.KAStringTokenizer;
import com.eldelor.access.util.SSOConf;
import com.eldelor.access.util.SSOLogger;
import com.eldelor.util.KAException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Vector;

import eldelor.jce.util.JCEUtil;

import org.apache.log4j.Logger;

public class BatchACL {
    SSOConf ssoConfig = null;
    XACML10Conf xacmlConfig = null;
    /**
     * Filled by readACL and never cleared, so each uploadACL on the same instance sends every line
     * read so far.
     */
    Vector lines = new Vector(); 
    
    //Logging initialization
    private static Logger Loger = Logger.getLogger(BatchACL.class.getName());
    
    public BatchACL(){
        
    }

    public static void main(String[] args) {
        BatchACL batch = new BatchACL();
        try {
            // The returned value is discarded, and any exception here is only printed, so the
            // upload or list dispatch below still runs.
            SSOService service = SSOService.getInstance();
            service.passwdEncrypt("1");
        } catch(Exception ex) {
            System.out.println(ex);
        }
        // BatchACL upload|list <gid>, run from a folder beside the SSO home's conf/
        if(args.length == 2 && args[0].equals("upload")) batch.uploadACL(args[1]);
        if(args.length == 2 && args[0].equals("list")) batch.listACL(args[1]);
    }
    
    /**
     * call the listACL method.
     * @param gid
     */
    public void listACL(String gid) {
        Vector ret = null;
        
        // Its boolean result is ignored, so the directory connection is attempted even when the
        // configuration could not be read.
        ssoInitialize();
        
        try {
            LdapQueryAgent ldapQuery = new LdapQueryAgent();
            ldapQuery.connect(
    		        XACML10Conf.dirServer, 
    		        XACML10Conf.dirPort, 
    		        XACML10Conf.dirAdmin, 
    		        XACML10Conf.dirPasswd);    
            
            if((ret = ldapQuery.listACL(gid)) == null) {
                Loger.debug("failed to list ACL.");
                return;
            }
            
            // 관리자 관리 내용 출력.
            for(Enumeration recordsEnum = ret.elements(); recordsEnum.hasMoreElements(); ) {
                Vector record = (Vector)recordsEnum.nextElement();
                
                // Each record is consumed four values at a time: the entry DN, a String array
                // whose first element is the resource name, then the permit and deny group arrays.
                // A record whose length is not a multiple of four ends in NoSuchElementException,
                // and the DN is read only to step past it.
                for(Enumeration fieldsEnum = record.elements(); fieldsEnum.hasMoreElements(); ) {
                    String dn = (String)fieldsEnum.nextElement();
        	        String resName = ((String [])fieldsEnum.nextElement())[0];
        	        String [] permitGrpNames = (String [])fieldsEnum.nextElement();
        	        String [] denyGrpNames = (String [])fieldsEnum.nextElement();
                    
                    System.out.println("resName :: " + resName);
                    printArray("permitGrpNames",permitGrpNames);
                    printArray("denyGrpNames",denyGrpNames);
                }
            }
        }catch (KAException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * call the addACL method.
     * @param gid
     */
    public void uploadACL(String gid) {
        ssoInitialize();
        
        try {
            LdapQueryAgent ldapQuery = new LdapQueryAgent();
            ldapQuery.connect(
    		        XACML10Conf.dirServer, 
    		        XACML10Conf.dirPort, 
    		        XACML10Conf.dirAdmin, 
    		        XACML10Conf.dirPasswd);    
            
            // read acl table datas;
            readACL();
            
            for(Enumeration en = lines.elements(); en.hasMoreElements();) {
        	    String line = (String)en.nextElement();
        	    // Each data line has the form resource$permitGroups$denyGroups, and indexes 1 and
        	    // 2 are read unconditionally, so a line must yield at least three tokens.
        	    String [] tokens = KAStringTokenizer.getTokens(line,"$");
        	    String resName = tokens[0]; //resource name
        	    
        	    //permit group names
        	    String [] permitGrpNames = null;
        	    // An empty group field leaves the array null, which reaches addACL as is and makes
        	    // printArray print nothing for it.
        	    if(!tokens[1].equals("")) {
        	        // The appended comma gives the last group name the same trailing delimiter as
        	        // the others; for example the field "admin,staff" is split as "admin,staff,".
        	        permitGrpNames = KAStringTokenizer.getTokens(tokens[1] + ",",",");
        	    }
        	    
        	    //deny group name
        	    String [] denyGrpNames = null;
        	    if(!tokens[2].equals("")) {
        	        denyGrpNames = KAStringTokenizer.getTokens(tokens[2] + ",",",");
        	    }
        	    
        	    System.out.println("gid :: " + gid);
        	    System.out.println("resName :: " + resName);
        	    printArray("permitGrpNames",permitGrpNames);
        	    printArray("denyGrpNames",denyGrpNames);
        	    
        	    ldapQuery.addACL(gid, resName, permitGrpNames, denyGrpNames);
            }
        }catch (KAException ex) {
            ex.printStackTrace();
        }
    }
    
    // read acl data from file
    private void readACL() {
        try {
            // Lines starting with # are skipped but blank lines are kept. If the file cannot be
            // opened, lines stays as it was and uploadACL sends nothing new; on a later read error
            // the lines already added remain.
            BufferedReader in = new BufferedReader(new FileReader("../conf/acl_data.dat"));
	        String line = null;
	        while((line = in.readLine()) != null) {
        	    if(line.startsWith("#")) continue;
        	    lines.add(line);
	        }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
        
    // ConfigFile을 읽음
    private boolean ssoInitialize() {
        StringBuffer error = new StringBuffer();

        ssoConfig = new SSOConf();
        xacmlConfig = new XACML10Conf();
        String confPath = "../conf/sso.conf";	// 구성 파일 경로
        
        if (!ssoConfig.readGeneralConfig(error, confPath)) return false;
        
        //------- JCE Provider를 추가. -------------//
        try {
            if ( SSOConf.m_licensePath.trim().equals("") ){ 
        	JCEUtil.initProvider();    	
            }
            else { 
        	JCEUtil.initProvider( SSOConf.m_licensePath );
            }
        } catch( Exception ex ) {
                ex.printStackTrace();
        }
        // ---- Log initialization ----//
		setupLog();
        
        // Reached only after the general configuration has loaded; the EAM configuration file name
        // comes from the static SSOConf.eamConfFile field.
        if(!xacmlConfig.readConf(error,SSOConf.eamConfFile)) return false;
        Loger.debug("XACML10Conf :: \n" + ssoConfig.toString());
        return true;
    }
    
	/**
	 * Method setupLog
	 *
	 */
	private boolean setupLog() {
		try {
			SSOLogger.init(SSOConf.logFile);
		}catch(Exception ex) {
			ex.printStackTrace();
			return false;	
		}
		return true;
	}
        
    private void printArray(String title,String [] list) {
        StringBuffer sb = new StringBuffer();
        sb.append(title + " :: ");
        // Returning before printing means a null list produces no line at all, not even the title.
        // Otherwise every name is followed by a comma: title "deny" with {"a","b"} prints "deny ::
        // a,b,".
        if(list == null) return;
        
        for(int i =0; i < list.length; i++) {
            sb.append(list[i] + ","); 
        }
        System.out.println(sb.toString());
    }
}
