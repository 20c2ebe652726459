/*
 * Wraps one Netscape LDAP SDK connection to read, search, add, modify and delete directory
 * entries, and builds access-control-list operations on top of it for entries under ou=ACL below
 * the configured base DN. The constructor or initialize only store host, port, bind DN and
 * password, so connect or reInitialize must run before any other directory call, because every
 * read, search and write goes through m_connection. The search helpers share one path: a level
 * string picks the scope, search applies the stored limit and time settings, and results are
 * flattened into Vectors, with empty strings standing in for absent values. The add, modify and
 * delete ACL methods report failures through an SSORspData code and message, while the list
 * methods return null.
 */
package com.eldelor.access.storage;

import com.eldelor.access.api.SSORspData;
import com.eldelor.access.eam.xacml10.XACML10Conf;
import com.eldelor.util.KAException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPUrl;

import org.apache.log4j.Logger;


public class LdapQueryAgent
{
	private static final int BASE = 0 ;
    private static final int ONE  = 1 ;
    private static final int SUB  = 2 ;
    
    /**
     * Maximum number of search results handed to setMaxResults in search; stays 0 until setLimit
     * is called.
     */
    private int m_limit         = 0 ;
    /**
     * Connect timeout; connect applies it only when it is non-zero, so the default 0 leaves the
     * SDK's own setting in place.
     */
    private int m_timeout       = 0 ;
    /**
     * Search time limit handed to setTimeLimit in search; 0 until setSearchTimeLimit is called.
     */
    private int m_searchtimeLimit = 0 ;
    
    private String  m_host      = null ;
    public  int     m_port      = 0 ;
    
    private String  m_mgdn      = null ;
    private String  m_passwd    = null ;
    
    /**
     * Null until connect runs; every read, search, modify, add and delete method dereferences it,
     * and only disConnect checks it for null first.
     */
    private LDAPConnection   m_connection = null ;
    private static Logger Loger = Logger.getLogger(com.eldelor.access.storage.LdapQueryAgent.class.getName());

    public LdapQueryAgent()
    {        
    }   
    
    /**
     * Stores the settings only; no connection is opened until connect or reInitialize is called.
     */
    public LdapQueryAgent (String host, int port, String mgdn, String passwd)
    {        
        m_host   = host ;
        m_port   = port ;
        m_mgdn   = mgdn ;
        m_passwd = passwd ;
    }
    
    /**
     * Same as the four-argument constructor, for objects built with the no-argument one; it does
     * not reconnect, so call reInitialize afterwards.
     */
    public void initialize (String host, int port, String mgdn, String passwd)
    {
        m_host   = host ;
        m_port   = port ;
        m_mgdn   = mgdn ;
        m_passwd = passwd ;        
    }
    
    /**
     * Builds a fresh LDAPConnection from the stored settings and binds; the field then refers to
     * the new connection.
     */
    public void reInitialize() throws KAException
    {
        connect();
    }
    
    /* Referral 정보를 로그로 출력하는 기능을 수행 */
    public void displayReferrals(LDAPReferralException e) 
    {
      // Each referral URL returned by the server is written to the error log, one entry per URL.
      LDAPUrl refUrls[] = e.getURLs();
      for (int i = 0; i < refUrls.length; i++) {
          Loger.error("/t" + refUrls[i].getUrl());
      }
    }
    
	public SSORspData addACL(String gid, String resName, 
						String[] permitGrpList, String[] denyGrpList)
	{									
		// Failures never reach the caller as exceptions; every path returns this object with
		// SSO_OK or SSO_NOK set.
		SSORspData rspData = new SSORspData();
		try
		{									
			String dn = null;
			// The DN is built from the raw resource name, e.g. resName "report" with base "o=corp"
			// gives "acresname=report,ou=ACL,o=corp".
			dn = "acresname=" + resName + ",ou=ACL," + 
									XACML10Conf.dirBaseDN;
			Hashtable ht = new Hashtable();
			String[] objectclass_values = {"top", "ocACL"};
			ht.put("objectclass", objectclass_values);
			ht.put("acAgent", new String[]{gid});
			// A null permit or deny list leaves that attribute out of the new entry entirely.
			if(permitGrpList != null)
			{
				ht.put("acPermitGrpNames", permitGrpList);
			}
			if(denyGrpList != null)
			{
				ht.put("acDenyGrpNames", denyGrpList);
			}											
			try
			{									
				this.addEntry(dn, ht);
				rspData.setCodeMessage(SSORspData.SSO_OK,
								"추가 성공!");
				return rspData;
			}
			catch(LDAPException ex)
			{			
				rspData.setCodeMessage(SSORspData.SSO_NOK,
								"추가 실패! 에러 메시지 : "+ ex.getMessage());
				// The LDAPException becomes a KAException, which the outer catch below picks up,
				// so the message set here is overwritten with the KAException text before
				// returning.
				throw this.genException(ex);
			}
		}
		catch(Exception ex)
		{
			Loger.error(ex);
			rspData.setCodeMessage(SSORspData.SSO_NOK,
							"추가 실패! 에러 메시지 : "+ ex.getMessage());
			ex.printStackTrace();
			return rspData;									
		}
	}
	
	public SSORspData modACL(String gid, String resName, 
						String[] permitGrpList, String[] denyGrpList)
	{									
		SSORspData rspData = new SSORspData();
		try
		{									
			String dn = null;
			// Targets the same DN that addACL creates, so the entry must already exist for the
			// update to succeed.
			dn = "acresname=" + resName + ",ou=ACL," + 
									XACML10Conf.dirBaseDN;
			Hashtable ht = new Hashtable();
			String[] objectclass_values = {"top", "ocACL"};
			ht.put("objectclass", objectclass_values);
			ht.put("acAgent", new String[]{gid});
			// A null list is simply not put into the table, so that attribute keeps its current
			// values instead of being cleared.
			if(permitGrpList != null)
			{
				ht.put("acPermitGrpNames", permitGrpList);
			}
			if(denyGrpList != null)
			{
				ht.put("acDenyGrpNames", denyGrpList);
			}											
			try
			{									
				// updateEntry sends one REPLACE per table key as a separate modify call, including
				// objectclass and acAgent; if a later call fails, earlier attributes stay
				// replaced.
				this.updateEntry(dn, ht);
				rspData.setCodeMessage(SSORspData.SSO_OK,
									"업데이트 성공!");
				return rspData;
			}
			catch(LDAPException ex)
			{						
				rspData.setCodeMessage(SSORspData.SSO_NOK,
							"업데이트 실패! 에러 메시지 : "+ ex.getMessage());
				throw this.genException(ex);
			}
		}
		catch(Exception ex)
		{
			rspData.setCodeMessage(SSORspData.SSO_NOK,
									"업데이트 실패! 에러 메시지"+ ex.getMessage());
			Loger.error(
					ex);
			return rspData;									
		}									
	}
	
	public Vector listACL(String gid)
	{
		try
		{
			String dn = "ou=ACL," + XACML10Conf.dirBaseDN;
			// One-level search under ou=ACL with the gid escaped; each result element is a
			// per-entry Vector of the DN followed by one String[] for each of the three
			// attributes, and null comes back when nothing matches or the search fails.
			return this.searchMultiEntryMultiValue(dn, 
				"(acAgent=" + escapeFilterValue(gid) + ")", 
					new String[]{"acResName", "acPermitGrpNames", "acDenyGrpNames"}, "one");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();						
			Loger.error(
					ex);
			return null;
		}				
	}

  /* 지정된 엔트리의 모든 속성을 읽어 LDAPEntry 객체로 리턴한다.
   */
  public LDAPEntry readAllAttributes(String entryDN) throws LDAPException
  {
      LDAPEntry findEntry = null;     // found entry

      // Use LDAPConnection object to read the attributes
      // of the corresponding entry from the directory.
      findEntry = m_connection.read(entryDN);
      return findEntry;
  }
  
  /* 쿼리 실행 결과 리턴되는 레코드의 개수를 설정 */
  public void setLimit( int limitIn )
  {
    m_limit = limitIn ;
  }
  
  /* Connection TimeOut을 설정 */
  public void setTimeout( int timeoutIn )
  {
    m_timeout = timeoutIn ;
  }
  
  /**
   * Seconds passed to the search constraints in search.
   */
  public void setSearchTimeLimit(int timeout) {
      m_searchtimeLimit = timeout ;
  }
  
  /* 각각의 변수에 셋팅된 값을 이용해 Ldap Server에 접속한다.
   */
  public void connect() throws KAException
  {        
    // Uses whatever initialize or the constructor stored; with a null host it fails before any
    // network call.
    connect( m_host, m_port, m_mgdn, m_passwd );
  }
  
  /* 지정된 정보를 이용해 Ldap Server에 접속한다.
   */
   
  public void connect( String host, int port, String mgdn, String passwd ) throws KAException
  {
    // Checked first so no LDAPConnection is created for an unset host.
    if ( host == null )
      throw new KAException("KA_LDAP_HOST_NOTSPEC");
  

    try
    {
    m_connection = new LDAPConnection();
    
    // Must be set before connect so it governs the connection attempt itself.
    if ( m_timeout != 0 )
        m_connection.setConnectTimeout(m_timeout);
    
    m_connection.connect( host, port );  
    // Binds with the management DN and password; any bind failure is converted by genException
    // into a KAException.
    m_connection.authenticate( mgdn, passwd );
    }
    catch(LDAPException e)
    { 
		e.printStackTrace();
		throw genException(e);
    }
  }

  /* Ldap Server와의 접속을 끊는다.
   */
  public void disConnect() throws KAException
  {
      try
      {
        // Guards the case where connect was never called.
        if ( m_connection != null )
            m_connection.disconnect();
      }
      catch(LDAPException ex)
     {
           throw genException(ex);
       }
  }
  
  public void setError(String errorCode, String errorMsg)
  {
      // Only the message is logged; the code argument plays no part.
      Loger.error(
        errorMsg);
  }

  public void setError(String errorMsg)
  {
      Loger.error(
        errorMsg);
  }

  /* 지정된 엔트리의 지정된 속성(single constant valued)을 추가한다.
   */
  public void addAttr( String entryDN, String attriName, String attriValue ) throws LDAPException
  {
        // Wraps the single value in a one-element array and defers to the array form.
        String[] attriValues = { attriValue } ;

        addAttr( entryDN, attriName, attriValues);
  }
    
  /* 지정된 엔트리의 지정된 속성(specified multi-value)을 추가한다.
   */
  public void addAttr( String entryDN, String attriName, String[] attriValues ) throws LDAPException
  {
    // Sends an ADD modification, so values are added to whatever the attribute already holds.
    modifyEntry(entryDN, LDAPModification.ADD, attriName, attriValues);
  }
  
  /* 지정된 엔트리의 지정된 속성(single constant valued)을 삭제한다.
   */
  public void deleteAttr( String entryDN, String attriName, String attriValue ) throws LDAPException
  {
        String[] attriValues = { attriValue } ;

        deleteAttr( entryDN, attriName, attriValues);
  }
                    
  /* 지정된 엔트리의 지정된 속성(specified multi-value)을 삭제한다.
   */
  public void deleteAttr( String entryDN, String attriName, String[] attriValues ) throws LDAPException
  {   
      LDAPEntry findEntry = null;     // found entry

    // Sends a DELETE modification removing just the listed values from the attribute.
    modifyEntry(entryDN, LDAPModification.DELETE, attriName, attriValues);

  }
  
  /* 지정된 엔트리의 지정된 속성 리스트에 대한 속성값을 읽어 리턴한다.
   * Multi-Value를 고려하지 않고 실제 Value만 추출한다.
   */
  public Vector readAttribs( String entryDN, String[] attribs ) throws LDAPException
  {
      LDAPEntry   findEntry = null;     // found entry
      LDAPAttribute anAttr = null ;
      // Holds one String per requested attribute, in the order of attribs.
      Vector resultSet = new Vector();
      
      // Use LDAPConnection object to read the attributes
      // of the corresponding entry from the directory.

      findEntry = m_connection.read(entryDN, attribs);

        for(int i=0; i<attribs.length; ++i)
        {
                // Only the first value of a multi-valued attribute is kept; an absent attribute
                // becomes "" so positions still line up with attribs.
                anAttr = findEntry.getAttributeSet().getAttribute(attribs[i]);
                if ( anAttr == null )
                    resultSet.addElement("");
                else
                    resultSet.addElement(anAttr.getStringValueArray()[0]);                                                
        }

      return resultSet;
  }

  /* 지정된 엔트리의 지정된 속성에 대한 속성값을 읽어 리턴한다.
   * Multi-Value를 고려하지 않고 실제 Value만 추출한다.
   */
  public String readAttrib( String entryDN, String attrib ) throws LDAPException
  {
      LDAPEntry   findEntry = null;     // found entry

      // Use LDAPConnection object to read the attributes
      // of the corresponding entry from the directory.
      String attribs[] = {attrib} ;

        findEntry = m_connection.read(entryDN, attribs);
        
        // Looks up the single requested attribute and returns its first value, or "" when the
        // entry lacks it.
        LDAPAttribute anAttr = findEntry.getAttributeSet().getAttribute(attribs[0]);
        
        if ( anAttr == null )
            return "";
        else
            return anAttr.getStringValueArray()[0];                                                 
  }
  
  /**
   * Like readAttribs but keeps every value: each element is the attribute's full String[], or a
   * one-element {""} when absent.
   */
  public Vector readAttribsMultiValues( String entryDN, String[] attribs ) throws LDAPException
  {
      LDAPEntry   findEntry = null;     // found entry
      LDAPAttribute anAttr = null ;
      Vector resultSet = new Vector();
      
      // Use LDAPConnection object to read the attributes
      // of the corresponding entry from the directory.

      findEntry = m_connection.read(entryDN, attribs);

        for(int i=0; i<attribs.length; ++i)
        {
                anAttr = findEntry.getAttributeSet().getAttribute(attribs[i]);
                if ( anAttr == null )
                    resultSet.addElement(new String[]{""});
                else
                    resultSet.addElement(anAttr.getStringValueArray());
        }

      return resultSet;
  }
  
  /**
   * Returns every value of one attribute, or {""} when the entry lacks it, so the result is never
   * empty.
   */
  public String[] readAttribMultiValues( String entryDN, String attrib ) throws LDAPException
  {
      LDAPEntry   findEntry = null;     // found entry

      // Use LDAPConnection object to read the attributes
      // of the corresponding entry from the directory.
      String attribs[] = {attrib} ;

      findEntry = m_connection.read(entryDN, attribs);
        
      LDAPAttribute anAttr = findEntry.getAttributeSet().getAttribute(attribs[0]);

      if ( anAttr == null )
        return new String[]{""};
      else
        return anAttr.getStringValueArray();
  }  
  
  /**
   * Returns a flat Vector of the first matching entry's DN followed by the first value of each
   * attribute, e.g. attribs {"acResName"} gives ["acresname=report,ou=ACL,o=corp", "report"]; null
   * when nothing matches or any exception occurs.
   */
  public Vector searchSingleEntrySingleValue(String dn, String filter, 
                                                                        String[] attribs, String level)
  {
    LDAPSearchResults res;    
    LDAPEntry            findEntry = null;
      Vector resultSet = new Vector();

    try {
        int scope = 0;
        // "one" and "sub" are matched case-insensitively and any other text falls back to base
        // scope; a null level throws and is caught below, returning null.
        if ( level.equalsIgnoreCase("one"))
            scope = LDAPConnection.SCOPE_ONE ;
        else if ( level.equalsIgnoreCase("sub"))
            scope = LDAPConnection.SCOPE_SUB ;
        else
            scope = LDAPConnection.SCOPE_BASE ;

        res = this.search(dn, filter, attribs, scope);
    		// The findEntry == null test stops the loop after the first entry that reads
    		// successfully, so later matches are ignored.
    		while ( findEntry == null && res.hasMoreElements() ) 
      	 {
      	    try
        		{
        			// A referral or per-entry error leaves findEntry null and moves on to the next
        			// result instead of ending the search.
        			findEntry = (LDAPEntry)res.next();
      		  }
      		 catch ( LDAPReferralException e )
      		 {
      				// Ignore referral exceptions, if any
      				displayReferrals( e );
      				continue;
      		 }
      		 catch ( LDAPException e )
      		 {
      		 		error("Searching failed", e);
      		 		continue;
      		 }
      		 resultSet.addElement(findEntry.getDN());
      		 for(int index=0; index<attribs.length; ++index)      		 
      		 {      		 		
      		 		LDAPAttribute anAttr = findEntry.getAttributeSet().getAttribute(attribs[index]);
      		 		// Missing attributes and attributes with no values both add "", keeping one
      		 		// element per requested attribute after the DN.
      		 		if ( anAttr == null )
      		 			resultSet.addElement(new String(""));
      		 		else
      		 		{
							Enumeration enumVals = anAttr.getStringValues();
	        		if(enumVals.hasMoreElements())
							{
									resultSet.addElement( enumVals.nextElement() );
							}
							else
							{
								resultSet.addElement ( new String("") );
							}
						}
      		 }
    	}		
    }
    catch(LDAPException e)
    {
    		Loger.error(
    			"EXCEP :: "+e );
        return null ;
    }
    catch(Exception ex)
    {
    		Loger.error(
    			"EXCEP :: "+ex );
        return null ;    
    }    
	// An empty result is reported as null rather than an empty Vector.
	if(resultSet.size() == 0) return null;
		return resultSet;
  }
    
  /**
   * Unlike the single-entry version, this one lets LDAPException from search escape and returns an
   * empty Vector, not null, when nothing matches.
   */
  public Vector searchMultiEntrySingleValue(String dn, String filter, 
                                                                                String[] attribs, String level) throws LDAPException
  {
    LDAPSearchResults res;    
    LDAPEntry            findEntry = null;
      Vector resultSet = new Vector();
        int scope = 0;
        if ( level.equalsIgnoreCase("one"))
            scope = LDAPConnection.SCOPE_ONE ;
        else if ( level.equalsIgnoreCase("sub"))
            scope = LDAPConnection.SCOPE_SUB ;
        else
            scope = LDAPConnection.SCOPE_BASE ;
        // A null level throws before this point and propagates to the caller.
        res = this.search(dn, filter, attribs, scope);

    		while(res.hasMoreElements()) 
      	 {
      	    try
        		{
        			findEntry = (LDAPEntry)res.next();
      		  }
      		 catch ( LDAPReferralException e )
      		 {
      				// Ignore referral exceptions, if any
      				displayReferrals( e );
      				continue;
      		 }
      		 catch ( LDAPException e )
      		 {
      		 		error("Searching failed", e);
      		 		continue;
      		 }
      		 // Each entry gets its own Vector: DN first, then the first value of every requested
      		 // attribute, with "" for absent ones.
      		 Vector entry = new Vector();
      		 entry.addElement(findEntry.getDN());
      		 for(int index=0; index<attribs.length; ++index)      		 
      		 {      		 		
      		 		LDAPAttribute anAttr = findEntry.getAttributeSet().getAttribute(attribs[index]);
      		 		if ( anAttr == null )
      		 			entry.addElement(new String(""));
      		 		else
      		 		{
							Enumeration enumVals = anAttr.getStringValues();
	        		if(enumVals.hasMoreElements())
							{
									entry.addElement( enumVals.nextElement() );
							}
							else
							{
								entry.addElement ( new String("") );
							}
						}
				}      		 
				resultSet.addElement(entry);
    	}
    return resultSet;
  }

  
  /**
   * Despite handling many entries, results go into one flat Vector: each entry adds its DN
   * followed by one String[] per attribute, so n attributes make 1 + n elements per entry.
   */
  public Vector searchSingleEntryMultiValue(String dn, String filter, 
                                                                        String[] attribs, String level) throws LDAPException
  {
    LDAPSearchResults res;    
    LDAPEntry            findEntry = null;
      Vector resultSet = new Vector();

        int scope = 0;
        if ( level.equalsIgnoreCase("one"))
            scope = LDAPConnection.SCOPE_ONE ;
        else if ( level.equalsIgnoreCase("sub"))
            scope = LDAPConnection.SCOPE_SUB ;
        else
            scope = LDAPConnection.SCOPE_BASE ;
        
        String[] attrs = new String[attribs.length];
        // LDAPException from search propagates; per-entry errors inside the loop are logged and
        // skipped.
        res = this.search(dn, filter, attribs, scope);

    		while(res.hasMoreElements()) 
      	 {
      	    try
        		{
        			findEntry = (LDAPEntry)res.next();
      		  }
      		 catch ( LDAPReferralException e )
      		 {
      				// Ignore referral exceptions, if any
      				displayReferrals( e );
      				continue;
      		 }
      		 catch ( LDAPException e )
      		 {
      		 		error("Searching failed", e);
      		 		continue;
      		 }
      		 resultSet.addElement(findEntry.getDN());
      		 for(int index=0; index<attribs.length; ++index)      		 
      		 {      		 		
      		 		LDAPAttribute anAttr = findEntry.getAttributeSet().getAttribute(attribs[index]);
      		 		if ( anAttr != null )
      		 		{
	      		 		// The array is sized to the attribute's value count and filled from the
	      		 		// enumeration in order.
	      		 		String[] values = new String[anAttr.size()];
	      		 		int i=0;
								Enumeration enumVals = anAttr.getStringValues();
	        		while(enumVals.hasMoreElements())
							{
									values[i++] = (String)enumVals.nextElement();
							}
							
							// Any slot the enumeration did not fill is set to "", so the array
							// never holds null when fewer values come back than size() reported.
							for(int j=0; j<anAttr.size()-i; ++j)		//for sync between attribs and values
									values[i+j] = new String("");
							resultSet.addElement(values);									
						}
						else
						{
							// An absent attribute still contributes a one-element {""} so the
							// element count per entry stays fixed.
							String[] values = new String[1];
							values[0] = "";
	      		 	resultSet.addElement(values);							
						}
				}      		 		
    	}
    	// Returns null instead of an empty Vector when no entry was read.
    	if(resultSet.size() == 0) return null;
		return resultSet;
  }

  /**
   * Each result element is one Vector per entry: the DN, then one String[] per requested
   * attribute; all exceptions are logged and turned into a null return.
   */
  public Vector searchMultiEntryMultiValue(String dn, String filter, 
                                                                    String[] attribs, String level)
  {
    LDAPSearchResults res;    
    LDAPEntry            findEntry = null;
      Vector resultSet = new Vector();

    try 
    {
        int scope = 0;
        if ( level.equalsIgnoreCase("one"))
            scope = LDAPConnection.SCOPE_ONE ;
        else if ( level.equalsIgnoreCase("sub"))
            scope = LDAPConnection.SCOPE_SUB ;
        else
            scope = LDAPConnection.SCOPE_BASE ;
        
        String[] attrs = new String[attribs.length];
        res = this.search(dn, filter, attribs, scope);

    		while(res.hasMoreElements()) 
      	 {
      	    try
        		{
        			findEntry = (LDAPEntry)res.next();
      		  }
      		 catch ( LDAPReferralException e )
      		 {
      				// Ignore referral exceptions, if any
      				displayReferrals( e );
      				continue;
      		 }
      		 catch ( LDAPException e )
      		 {
      		 		error("Searching failed", e);
      		 		continue;
      		 }
      		 // A fresh Vector per entry keeps entries separate, unlike
      		 // searchSingleEntryMultiValue, which flattens them.
      		 Vector entry = new Vector();
      		 entry.addElement(findEntry.getDN());
      		 for(int index=0; index<attribs.length; ++index)      		 
      		 {      		 		
      		 		LDAPAttribute anAttr = findEntry.getAttributeSet().getAttribute(attribs[index]);
      		 		if ( anAttr != null )
      		 		{
	      		 		String[] values = new String[anAttr.size()];
	      		 		int i=0;
								Enumeration enumVals = anAttr.getStringValues();
	        		while(enumVals.hasMoreElements())
							{
									values[i++] = (String)enumVals.nextElement();
							}
							
							// Fills leftover slots with "" so callers can index the array up to
							// size() without meeting nulls.
							for(int j=0; j<anAttr.size()-i; ++j)		//for sync between attribs and values
									values[i+j] = new String("");
							entry.addElement(values);									
						}
						else
						{
							String[] values = new String[1];
							values[0] = "";
	      		 	entry.addElement(values);							
						}
				}      		 		
				resultSet.addElement(entry);
    	}
    }
    catch(LDAPException e)
    {
    		// error logs the result code and its text before null is returned.
    		error("Search failed", e);
        return null ;
    }
    catch(Exception ex)
    {
    		Loger.error(
    			"EXCEP :: "+ex.getMessage() );
        return null ;    
    }    
	// Both an empty match and a failure come back as null, so callers cannot tell them apart from
	// the return value.
	if(resultSet.size() == 0) return null;
		return resultSet;
  }
  
  /* 지정된 엔트리의 지정된 속성(single value)을 변경한다.
   */
   public void updateAttr( String entryDN, String attriName, String attriValue ) throws LDAPException
  {
        String[] attriValues = { attriValue } ;

        // Wraps the single value and defers to the array form, which issues a REPLACE.
        updateAttr( entryDN, attriName, attriValues);
  }
    
  /* 지정된 엔트리의 지정된 속성(multi-value)을 변경한다.
   */
  public void updateAttr( String entryDN, String attriName, String[] attriValues ) throws LDAPException
  {
    // REPLACE sets the attribute to exactly these values, discarding the old ones.
    modifyEntry(entryDN, LDAPModification.REPLACE, attriName, attriValues);
  }

  /* 지정된 엔트리의 지정된 속성(Hashtable)을 변경한다.
   */
  public void updateEntry( String entryDN, Hashtable attris ) throws LDAPException
  {      
    // Each key must map to a String[]; another value type fails the cast with ClassCastException.
    Enumeration en = attris.keys() ;
    while (en.hasMoreElements())
    {
        String attriName = (String)en.nextElement() ;
        String[] attriValues = (String[])attris.get(attriName) ;
        
        // One modify call per key, so the attributes are not replaced together in a single
        // request.
        modifyEntry(entryDN, LDAPModification.REPLACE, attriName, attriValues);
    }                      
  }
  
  /* 지정된 엔트리의 지정된 속성(single constant valued)을 변경한다.
   */
  public void updateEntry( String entryDN, String attriName, String attriValue ) throws LDAPException
  {      
    modifyEntry(entryDN, LDAPModification.REPLACE, attriName, new String[]{attriValue});                      
  }

  /* 지정된 엔트리의 지정된 속성(multi-value)을 변경한다.
   */
  public void updateEntry( String entryDN, String attriName, String[] attriValues ) throws LDAPException
  {      
    modifyEntry(entryDN, LDAPModification.REPLACE, attriName, attriValues);                      
  }
  
  /* 지정된 엔트리의 지정된 속성(single constant valued)을 변경한다.
   */
  public boolean modifyEntry( String entryDN, int mod_type, String attriName, String attriValue ) throws LDAPException
  {
    // Builds a one-attribute modification set of the given kind, ADD, DELETE or REPLACE, with a
    // single value.
    LDAPModificationSet mods        = new LDAPModificationSet();
    LDAPAttribute       attr        = new LDAPAttribute(attriName);
    
    // Add the new values
    attr.addValue(attriValue);
    mods.add(mod_type,attr);

    // Use LDAPConnection object to modify the entry in the directory.

        m_connection.modify(entryDN, mods);

    // Reaching here means modify did not throw; failure is only ever signalled by the exception.
    return true;
    }
    
  /* 지정된 엔트리의 지정된 속성(multi-value)을 변경한다.
   */
  public void modifyEntry( String entryDN, int mod_type, String attriName, String[] attriValues ) throws LDAPException
  {
    LDAPModificationSet mods        = new LDAPModificationSet();
    LDAPAttribute       attr        = new LDAPAttribute(attriName);
    
    // Add the new values
    for ( int i = 0; i < attriValues.length; ++i )
    {
    attr.addValue(attriValues[i]);
    }
    
    mods.add(mod_type,attr);


    // Use LDAPConnection object to modify the entry in the directory.

        m_connection.modify(entryDN, mods);
    }

  /* 지정된 엔트리의 지정된 속성(Hashtable)을 변경한다.
   */
  public boolean modifyEntry( String entryDN, int mod_type, Hashtable attris ) throws LDAPException
  {
    LDAPModificationSet mods = new LDAPModificationSet();
    LDAPAttributeSet    set = new LDAPAttributeSet();
    
    Enumeration e = attris.keys();
    // Every key is added as a REPLACE entry whatever mod_type holds, and all of them go out
    // together in the single modify call below.
    while (e.hasMoreElements()) 
    {
        String key = (String)e.nextElement();
        String[] values = (String[])attris.get(key);
        mods.add(LDAPModification.REPLACE, new LDAPAttribute(key, values));
    }
        m_connection.modify(entryDN, mods);
    return true;
    }
  
  /* 지정된 엔트리를 속성과 함께 추가한다. (all attributes distinguished by arrays)
   */
  public void addEntry( String entryDN, String[] objectClass,
            String[] attriNames, String[] attriValues ) throws LDAPException
  {
    LDAPAttributeSet attrs     = new LDAPAttributeSet();
        LDAPAttribute           attr   = new LDAPAttribute("objectclass", objectClass);
        
    // 객체지정
    attrs.add(attr);

    // 일반적 속성을 지정한다. ( 함부로 옵셔널 비활용 하지 말것!!  _; )
    if ( attriNames != null || attriValues != null )
    {
        // Names and values are paired by index, each producing a single-valued attribute;
        // attriValues must be at least as long as attriNames.
        for(int i = 0 ; i < attriNames.length ; i++)
        {
            attr        = new LDAPAttribute( attriNames[i], attriValues[i] );
            attrs.add(attr);
        }
    }

    // 지정된 엔트리명과 객체 + 속성 정보를 이용해 Entry 객체 생성   
    LDAPEntry entry = new LDAPEntry(entryDN, attrs);

    // Add the new entry to the directory
    m_connection.add(entry);
    
  }
    
  /* 지정된 엔트리를 속성과 함께 추가한다. (all attributes distinguished by hashtables)
   */
  public void addEntry( String entryDN, Hashtable attris ) throws LDAPException
  {
      // Each key becomes one multi-valued attribute; the table must include objectclass itself, as
      // addACL does, since nothing is added here.
      LDAPAttributeSet attrSet    = new LDAPAttributeSet();
      
      Enumeration en = attris.keys() ;
      while ( en.hasMoreElements() )
      {
          String attriName = (String)en.nextElement() ;
          String[]   attriValues = (String[])attris.get(attriName) ;          
          attrSet.add(new LDAPAttribute(attriName, attriValues));
      }
      
    // 지정된 엔트리명과 객체 + 속성 정보를 이용해 Entry 객체 생성   
    LDAPEntry entry = new LDAPEntry(entryDN, attrSet);

    // Add the new entry to the directory
    m_connection.add(entry);
  }

	public SSORspData deleteACL(String gid, String resName)
	{
		String  dn = null;						
		Vector ret = null;
		
		String filter = "";
		SSORspData rspData = new SSORspData();
		// Both values are escaped, so characters such as * or ( in a resource name match literally
		// instead of acting as filter syntax.
		filter = "(&(acagent=" + escapeFilterValue(gid) + ")" + 
				 		"(acresname=" + escapeFilterValue(resName) + "))";
		try
		{
			// getACL searches with the filter alone; its result has the matching entry's DN as
			// element 0.
			ret = getACL(gid, filter);											
			if(ret == null || ret.size() == 0)
			{
				rspData.setCodeMessage(SSORspData.SSO_NOK, "삭제 실패\n"+gid +
															"에 해당하는 ACL 미존재!");
				return rspData;
			}
			else
			{
				// The break means only the first element, the DN of the first match, is deleted;
				// the acResName value after it is never reached.
				for(Enumeration en = ret.elements();en.hasMoreElements();)
				{
					String rdn = (String)en.nextElement();
					this.deleteEntry(rdn);
					break;
				}
				rspData.setCodeMessage(SSORspData.SSO_OK, "삭제 성공");
				return rspData;
			}
		}
		catch(LDAPException ex)
		{			
			rspData.setCodeMessage(SSORspData.SSO_NOK, "삭제 실패\n" + 
														ex.getMessage());
			return rspData;									
		}
	}
  /*
   * 지정된 엔트리를 삭제한다. (주의)
   */
  public void deleteEntry( String entryDN ) throws LDAPException
  {

        // Removes the entry by DN; the server rejects the call if it still has child entries.
        m_connection.delete(entryDN);
  }

  /**
   * One-level search under ou=ACL with the given filter, returning the first match as [DN,
   * acResName]; the gid argument is not used in the search.
   */
  public Vector getACL(String gid, String filter)
  {
          try
          {
                  String dn = "ou=ACL,"+XACML10Conf.dirBaseDN;
                  return this.searchSingleEntrySingleValue(dn,
                          filter, new String[]{"acResName"}, "one");
          }
          catch(Exception ex)
          {
                  ex.printStackTrace();
                  Loger.error(
          				ex);
                  return null;
          }
  }
	/**
	 * Unlike listACL(String), the filter string is taken whole from the caller and not escaped
	 * here.
	 */
	public Vector listACL(String gid, String filter)
	{
		try
		{
			String dn = "ou=ACL," + XACML10Conf.dirBaseDN;
			return this.searchMultiEntryMultiValue(dn,
				filter,	new String[]{"acResName", "acPermitGrpNames", "acDenyGrpNames"}, "one");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Loger.error(
					ex);
			return null;
		}
	}
  
  /*
   * 지정된 인자를 이용해 디렉토리를 검색한다.
   */
  public LDAPSearchResults search(String dn, String filter, String[] attribs, int type) throws LDAPException
  {
      // Limits come from the setters: a 0 time limit or max results value means no client-side
      // limit in this SDK, and batch size 0 makes the search wait for all results.
      LDAPSearchConstraints cons = m_connection.getSearchConstraints ();
      cons.setBatchSize(0);
      cons.setTimeLimit(m_searchtimeLimit);            
      cons.setMaxResults(this.m_limit);                 
    // The false argument requests attribute values, not just attribute names.
    return m_connection.search(dn, type,
                               filter, attribs, false, cons);                                            
  }
  
  /*
   * Return LDAP Version
   */
    public String getLdapVersion()
    {
        // Returns a fixed protocol version string rather than asking the connection.
        return String.valueOf(2);
    }

  /* 
   * LDAP DN으로 부터 Retrieve해야될 UID를 찾는다.
   */
    public String extractUID(String dn)
    {
        try
        {
            // Takes the text between the first four characters and the first comma, e.g.
            // "uid=jdoe,ou=People" gives "jdoe"; a DN without a comma or a null DN throws and
            // yields null.
            int idx = dn.indexOf(",");
            String uid = dn.substring(4, idx); //uid= 4가 순수 uid값이 시작되는 곳
            uid = uid.trim() ;            
            return uid;
        }
        catch (Exception ex)
        {
         Loger.error(
                  "EXCEP : "+ ex.getMessage());
               return null;
        }
     }
    
  /*
   * 내부적으로 발생되는 오류에 대한 추적을 위해 로그에 메시지를 기록
   */
    public String error(String msg, LDAPException e)
    {
       // The numeric result code and its SDK text are combined so both show in the log and on
       // standard output.
       String message = msg +"[LDAP code : "+ e.getLDAPResultCode() +" msg : "+
                              LDAPException.errorCodeToString(e.getLDAPResultCode()) +
                              "]" ;
        System.out.println(message);
        Loger.error(
            message);

        return message;
    }

  /*
   * LDAPException에 대한 에러 출력
   */
  public KAException genException(LDAPException e) {
      // make Exception
      String ldapError = LDAPException.errorCodeToString(e.getLDAPResultCode ()) ;
      // Spaces in the result-code text become underscores, e.g. "Invalid credentials" becomes
      // "Invalid_credentials", and the numeric code is also passed to KAException.
      String msg = ldapError.replace( ' ','_' ) ;

      return new KAException ("CODE: "+ e.getLDAPResultCode() +
                                      "\nDN    : "+ e.getMatchedDN() +
                                      "\nMSG : "+ msg, e.getLDAPResultCode() ) ;
  }
  
  public String getLDAPErrorMessage(LDAPException e)
  {
      // Same conversion as genException, but returns only the underscored text without code or
      // matched DN.
      String ldapError = LDAPException.errorCodeToString(e.getLDAPResultCode ()) ;
      String msg = ldapError.replace( ' ', '_' ) ;      
      
      return msg;
  }
  
  private String getFirstSubDN(String dn)
  {
    int     index = 0 ;
    
    try 
    {
        // Returns the first RDN, e.g. "cn=a,ou=b" gives "cn=a"; an empty DN, a DN without a comma,
        // or a null DN (caught below) give null.
        if ( dn.equals("") )
          return null ;        
      if ( ( index = dn.indexOf(",") ) == -1 )
        return null ;
          return dn.substring(0, index) ;
    }
    catch(Exception ex)
    {
        return null ;
    }
  }
  
  private String getNextDN(String upperDN)
  {
    int index = 0 ;    

    // A trailing comma is appended so indexOf always finds one: "cn=a,ou=b" becomes "cn=a,ou=b,"
    // and yields "ou=b", while "cn=a" becomes "cn=a," and yields "".
    upperDN = upperDN.trim() + "," ;

    // A blank or whitespace-only DN reduces to a lone comma and is reported as null.
    if ( upperDN.equals(",") )
      return null ;    
    
    try 
    {
      if ( ( index = upperDN.indexOf(",") ) == -1 )
        return null ;
      
      if ( index == upperDN.length()-1 )
        return "" ;
      else
        return upperDN.substring(index+1, upperDN.length()-1) ;
    }
    catch(Exception ex)
    {
        return null ;
    }
  }    

  /* LDAP 검색 필터 값의 특수문자를 이스케이프한다. */
  private static String escapeFilterValue(String value)
  {
      // Applies the filter-value escaping of the LDAP string-filter standard so user input cannot
      // change the filter's structure, e.g. "a*b" becomes "a\2ab".
      if ( value == null )
          return null ;
      StringBuffer sb = new StringBuffer();
      for ( int i = 0; i < value.length(); i++ )
      {
          char c = value.charAt(i);
          switch ( c )
          {
              case '\\': sb.append("\\5c"); break;
              case '*':  sb.append("\\2a"); break;
              case '(':  sb.append("\\28"); break;
              case ')':  sb.append("\\29"); break;
              case '\0': sb.append("\\00"); break;
              default:   sb.append(c);
          }
      }
      return sb.toString();
  }
}
