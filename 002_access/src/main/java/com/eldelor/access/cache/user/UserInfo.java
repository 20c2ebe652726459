/*
 * Plain holder for a user's identifiers and name, plus an attribute table. Both constructors
 * create the table, so addAttribute and getAttribute never meet a null table.
 */
package com.eldelor.access.cache.user;

import com.eldelor.access.util.KAHashtable;

public class UserInfo {

  private String m_uid = null;
  private String m_name = null;
  private String m_ssn = null;
  private String m_compid = null;
  private String m_bizid = null;

  private KAHashtable attributes = null;
  public UserInfo() {
    attributes = new KAHashtable();
  }

  /**
   * Sets only uid and name; ssn, compid and bizid stay null until their setters run.
   */
  public UserInfo(String uid, String name){
	  this.m_uid = uid;
	  this.m_name = name;
	  attributes = new KAHashtable();
  }
  public void setUid(String uid) {
    m_uid = uid;
  }
  public String getUid() {
    return m_uid;
  }

  public void setName(String name) {
    m_name = name;
  }
  public String getName() {
    return m_name;
  }

  public void setSSN(String ssn) {
    m_ssn = ssn;
  }
  public String getSSN() {
    return m_ssn;
  }

  public void setCompID(String compid) {
    m_compid = compid;
  }
  public String getCompID() {
    return m_compid;
  }

  public void setBizID(String bizid) {
    m_bizid = bizid;
  }
  public String getBizID() {
    return m_bizid;
  }

  public void addAttribute(String key, Object value){
    attributes.put( key, value );
  }
  public Object getAttribute(String key){
    return attributes.get( key );
  }
}
