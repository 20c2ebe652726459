/*
 * Holds sessions in a Hashtable keyed by session id, which callers add, fetch, remove and
 * enumerate; Hashtable locks each single call, and a null id or value throws.
 */
package com.eldelor.access.cache.session.impl;

import com.eldelor.access.cache.session.ISessionCache;
import com.eldelor.access.cache.session.ISessionInfo;

import java.util.Enumeration;
import java.util.Hashtable;

public class MemorySessionCache implements ISessionCache {
  private Hashtable m_SessionList = null;
  public MemorySessionCache() {
    if( m_SessionList == null)
      m_SessionList = new Hashtable();
  }

  public void addSession(String sessionid, Object value){
    m_SessionList.put(sessionid, value);
  }
  public void removeSession(String sessionid) {
    m_SessionList.remove(sessionid);
  }
  /**
   * The stored value is cast, so a value added under this id that isn't an ISessionInfo makes this
   * throw ClassCastException; an unknown id gives null.
   */
  public ISessionInfo getSession(String sessionid) {
    return (ISessionInfo)m_SessionList.get(sessionid);
  }
  public Enumeration getElements() {
    return m_SessionList.elements();
  }


}
