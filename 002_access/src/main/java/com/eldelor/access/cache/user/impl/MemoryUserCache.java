/*
 * Keeps SSOSubject objects in memory keyed by id; UserCacheFactory returns it for "memory".
 */
package com.eldelor.access.cache.user.impl;

import com.eldelor.access.cache.user.IUserCache;
import com.eldelor.access.cache.user.SSOSubject;

import java.util.HashMap;

public class MemoryUserCache implements IUserCache {
  private HashMap userList = null;

  public MemoryUserCache() {
    userList = new HashMap();
  }

  /**
   * Reads and writes lock the instance; a missing id returns null.
   */
  public synchronized SSOSubject getSubject(String id){
    return (SSOSubject)userList.get( id );
  }

  public synchronized void removeSubject(String id){
    userList.remove( id );
  }

  /**
   * Adding under an id that is already present replaces the earlier subject; HashMap accepts null
   * ids and null subjects.
   */
  public synchronized void addSubject(String id, SSOSubject s){
    userList.put( id, s );
  }

}
