/*
 * Stores SSOSubject objects by id; MemoryUserCache and FileUserCache implement it.
 */
package com.eldelor.access.cache.user;

public interface IUserCache{

  public void addSubject(String id, SSOSubject s);
  public void removeSubject(String id);
  public SSOSubject getSubject(String id);
}
