/*
 * Holds one login session: its id, authentication method, client IP, login and last-access times,
 * and the SSOSubject behind its attributes. isValid checks a request against the session and, on
 * success, slides the idle window forward; isExpired judges the same times without changing them.
 * Both take their timeouts in minutes from SSOConf statics.
 */
package com.eldelor.access.cache.session.impl;

import com.eldelor.access.cache.session.ISessionInfo;
import com.eldelor.access.cache.user.SSOSubject;
import com.eldelor.access.cache.user.UserInfo;
import com.eldelor.access.util.SSOConf;

public class MemorySessionInfo implements ISessionInfo {

  private String m_sessionid = null;
  private String m_authenMethod = null;
  private String m_clientip = null;
  private long m_loginTime = 0;
  private long m_lastAccessTime = 0;
  private String m_type = "0";
  private UserInfo m_user = null;
  private SSOSubject m_subject = null;

  public MemorySessionInfo() {
  }
  public MemorySessionInfo(String sessionid) {
    m_sessionid = sessionid;
  }

  public MemorySessionInfo(String sessionid,
                       String authenMethod,
                       String clientip,
                       long loginTime) {
    m_sessionid = sessionid;
    m_authenMethod = authenMethod;
    m_clientip = clientip;
    m_loginTime = loginTime;
  }

  public String getSessionID(){
    return m_sessionid;
  }

  public void setSessionID(String id){
    m_sessionid = id;
  }

  public void setAuthenMethod(String authenMethod){
    m_authenMethod = authenMethod;
  }

  public String getAuthenMethod(){
    return m_authenMethod;
  }

  public void setClientIP(String ip){
    m_clientip = ip;
  }

  public String getClientIP(){
    return m_clientip;
  }

  public void setLoginTime(long time){
    m_loginTime = time;
  }
  public long getLoginTime(){
    return m_loginTime;
  }

  public void setLastAccessTime(long time){
    m_lastAccessTime = time;
  }
  public long getLastAccessTime(){
    return m_lastAccessTime;
  }

  public void setSubject(SSOSubject subject){
    m_subject = subject;
  }
  public SSOSubject getSubject(){
    return m_subject;
  }
  /**
   * Passes through to the subject, as setAttribute does, so setSubject must run first; a null
   * subject throws NullPointerException.
   */
  public Object getAttribute(String key){
    return m_subject.getAttribute(key);
  }


  public void setAttribute(String key, Object value){
    m_subject.setAttribute(key, value);
  }


  // 0 = valid, 1 = no subject, 2 = client ip mismatch, 3 = timed out
  public int isValid(String clientip){

    // Checks run in this order, so a missing subject wins over an IP mismatch; the IPs compare
    // ignoring case.
    if( m_subject == null ) return SE_E_NOTFOUND ;
    if(!m_clientip.equalsIgnoreCase(clientip)) return SE_E_DIFFIP ;
    // A sessionTimeout of 30 allows 30*60*1000 = 1,800,000 ms after the last access, and 0
    // disables this check. The access time starts at 0, so it must be set before the first check.
    if(SSOConf.sessionTimeout != 0 &&
       m_lastAccessTime + (SSOConf.sessionTimeout * 60 * 1000) < System.currentTimeMillis() )
        return SE_E_TIMEOUT ;
    // Only a passing check refreshes the access time.
    m_lastAccessTime = System.currentTimeMillis();

    return SE_OK;
  }

  public boolean isExpired(){

    boolean result = false;

    // Without an idle timeout, sessionMaxTime applies instead, still counted from the last access:
    // 480 gives 28,800,000 ms.
    if ( SSOConf.sessionTimeout == 0 &&
        m_lastAccessTime + (SSOConf.sessionMaxTime * 60 * 1000) < System.currentTimeMillis() ) {
      return true;
    }

    if ( SSOConf.sessionTimeout != 0 &&
        m_lastAccessTime + (SSOConf.sessionTimeout * 60 * 1000) < System.currentTimeMillis() ) {
      result = true;
    }
    return result;
  }
}
