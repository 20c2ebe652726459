/*
 * Satisfies IUserCache without storing anything: add and remove do nothing, and getSubject returns
 * null for every id. UserCacheFactory never returns it.
 */
package com.eldelor.access.cache.user.impl;

import com.eldelor.access.cache.user.IUserCache;
import com.eldelor.access.cache.user.SSOSubject;

public class FileUserCache implements IUserCache {
  public SSOSubject getSubject(String id){
    return null;
  }

  public synchronized void removeSubject(String id){
  }

  public synchronized void addSubject(String id, SSOSubject s){
  }
}
