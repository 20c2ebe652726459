/*
 * Declares an empty public class with no members beyond the default constructor.
 */
package com.eldelor.access.session.impl;

public class FileSSOSessionMgr {

}
