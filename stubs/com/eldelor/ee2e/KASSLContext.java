// Stand-in for the maker's com.eldelor.ee2e.KASSLContext, written for this project. The project
// only declares a field of this type; JSSE's default context is used by KASSLClientConnection.
package com.eldelor.ee2e;

public class KASSLContext {
}
