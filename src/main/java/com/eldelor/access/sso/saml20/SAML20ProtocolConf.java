/*
 * Declares an empty class with no fields or methods.
 */
package com.eldelor.access.sso.saml20;

public class SAML20ProtocolConf {
}
