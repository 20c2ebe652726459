/*
 * Holds the identity of an authenticated SSO user: client IP, authentication method, user, name,
 * SSN, company and business ids, type and an optional privilege. It also carries a free-form
 * attribute table and a group-name array. It is Serializable, so it can be stored with a session.
 * isValid ties the principal to the client address it was created for.
 */
package com.eldelor.access.sso.sso10;

import java.io.Serializable;
import java.util.Hashtable;

public class SSO10Principal implements Serializable {

	private String m_uid                         = null;
	private String m_name                        = null;
	private String m_ssn                         = null;
	private String m_compid                      = null;
	private String m_bizid                       = null;
	private String m_clientip                    = null;
	private String m_authenMethod                = null;
	private String m_type                        = null;
	private String m_priv                        = null;

	/**
	 * This is a java.util.Hashtable, so addAttribute with a null key or a null value throws
	 * NullPointerException.
	 */
	private Hashtable attributes = new Hashtable();

	private String[] grpNames = null;

	/**
	 * This constructor leaves the privilege null; use the nine-argument form or setPrivilege to
	 * set it.
	 */
	public SSO10Principal(
			String clientip,
			String authenMethod,
			String uid,
			String name,
			String ssn,
			String compid,
			String bizid,
			String type ) {

		m_clientip                = clientip;
		m_authenMethod            = authenMethod;
		m_uid                     = uid;
		m_name                    = name;
		m_ssn                     = ssn;
		m_compid                  = compid;
		m_bizid                   = bizid;
		m_type                    = type;
	}

	public SSO10Principal(
			String clientip,
			String authenMethod,
			String uid,
			String name,
			String ssn,
			String compid,
			String bizid,
			String type,
			String priv) {

		m_clientip                = clientip;
		m_authenMethod            = authenMethod;
		m_uid                     = uid;
		m_name                    = name;
		m_ssn                     = ssn;
		m_compid                  = compid;
		m_bizid                   = bizid;
		m_type                    = type;
		m_priv                    = priv;
	}

	public void setAuthenMethod(String authenMethod) {
		m_authenMethod = authenMethod;
	}

	public String getAuthenMethod() {
		return m_authenMethod;
	}

	public void setClientIP(String clientip) {
		m_clientip = clientip;
	}

	public String getClientIP() {
		return m_clientip;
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

	public void setPrivilege(String priv) {
		m_priv = priv;
	}

	public String getPrivilege() {
		return m_priv;
	}

	public void addAttribute(String key, Object obj) {
		attributes.put(key, obj);
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public boolean isValid(String clientip) {

		if ( clientip == null || clientip.equals("")) {
			return false;
		}

		return (clientip.equals(m_clientip));
	}

	public String[] getGrpNames() {
		return grpNames;
	}

	/**
	 * The array reference is stored as given, so later changes the caller makes to that array show
	 * up here.
	 */
	public void setGrpNames(String[] grpNames) {
		this.grpNames = grpNames;
	}

	/**
	 * Only the uid and the group names are printed, each group followed by a comma. For example,
	 * uid u1 with groups a and b gives {uid=u1,groupnames=a,b,}.
	 */
	public String toString() {

		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append("uid=" + m_uid);
		buf.append(",groupnames=");
		if ( grpNames != null ) {
			for (int i = 0; i < grpNames.length; i++) {
				buf.append(grpNames[i] + ",");
			}
		}

		buf.append("}");

		return buf.toString();
	}
}
