/*
 * Has a private constructor, and its static instance field is never set here.
 */
package com.eldelor.access.sso.saml20;

public class SAML20AclManager {
	private static SAML20AclManager instance = null;

	private SAML20AclManager() {

	}
}
