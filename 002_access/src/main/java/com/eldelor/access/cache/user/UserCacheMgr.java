/*
 * Single access point for the user cache. The first getInstance call, synchronized so that
 * concurrent first calls still build one instance, binds it to the "memory" cache; add, get and
 * remove then go straight to that cache.
 */
package com.eldelor.access.cache.user;

public class UserCacheMgr {

  private static UserCacheMgr instance = null;
  private IUserCache userCache = null;

  private UserCacheMgr() {
  }

  public static synchronized UserCacheMgr getInstance(){

    if ( instance == null) {
      instance = new UserCacheMgr();
      instance.init( "memory" );
    }

    return instance;
  }

  private void init (String type) {
    userCache = UserCacheFactory.create( type );
  }

  public void addSubject(String id,SSOSubject s){
    userCache.addSubject( id, s );
  }
  public void removeSubject(String id){
    userCache.removeSubject( id );
  }
  public SSOSubject getSubject(String id){
    return userCache.getSubject( id );
  }


}
