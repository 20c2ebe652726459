/*
 * Turns a cache type name into an IUserCache; only "memory", in any case, yields one, and other
 * names give null.
 */
package com.eldelor.access.cache.user;

import com.eldelor.access.cache.user.impl.MemoryUserCache;


public class UserCacheFactory {

  public static IUserCache create( String cacheType ) {
    if ( cacheType.equalsIgnoreCase("memory")) {
      return new MemoryUserCache();
    } else {
      return null;
    }
  }
}
