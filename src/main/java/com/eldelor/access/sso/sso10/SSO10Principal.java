/*
 * Holds one user's identity as a serializable value: user and master ids, group id, dn, name,
 * company and business ids, client IP, authentication method, privilege and group names, plus an
 * open key/value table. The constructor chosen decides which fields start filled, and the setters
 * can change any of them later. isValid ties the object to the client address it was built with.
 */
package com.eldelor.access.sso.sso10;

import java.io.Serializable;
import java.util.Hashtable;

public class SSO10Principal implements Serializable
{

	/**
	 * Fixed so that serialized forms stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 5284334462871525428L;

	private String          m_uid = null;
	private String          m_mid = null;	//master id
	private String 		    gid = null;
	private String          dn = null;
	private String          m_name = null;
	private String          m_ssn = null;
	private String          m_compid = null;
	private String          m_bizid = null;
	private String          m_clientip = null;
	private String          m_authenMethod = null;
	private String          m_type = null;
	private String 			m_priv = null;

	/**
	 * Hashtable rejects null keys and values, so addAttribute or getAttribute with null throws
	 * NullPointerException.
	 */
	private Hashtable attributes = new Hashtable();
	private String[] grpNames = null;
	
	/**
	 * @return the grpNames
	 */
	public String[] getGrpNames() {
		return grpNames;
	}

	/**
	 * @param grpNames the grpNames to set
	 */
	public void setGrpNames(String[] grpNames) {
		this.grpNames = grpNames;
	}

	/**
	 * The mid argument is not stored; m_mid takes masterID instead. dn stays null.
	 */
	public 
	SSO10Principal(String ip, String method, String uid, String cn, String mid, String comp, String biz, String type, String masterID, String g){
		m_clientip     = ip;
		m_authenMethod = method;
		m_uid          = uid;
		m_name          = cn;
		m_mid         = masterID;
		m_compid       = comp;
		m_bizid        = biz;
		m_type         = type;
		gid 		   = g;
	}

	/**
	 * Here too mid is ignored, and m_mid comes from translateMid. This is the only constructor
	 * that sets both gid and dn.
	 */
	public
	SSO10Principal(String ip, String method, String uid, String cn, String mid, String comp, String biz, String type, String translateMid, String g, String d) { 
		m_clientip     = ip;
		m_authenMethod = method;
		m_uid          = uid;
		m_name          = cn;
		m_mid         = translateMid;
		m_compid       = comp;
		m_bizid        = biz;
		m_type         = type;
		gid 		   = g;
		dn			= d;
	}
	
	/**
	 * Stores mid directly; gid and dn stay null.
	 */
	public 
	SSO10Principal(String ip, String method, String uid, String cn, String mid, String comp, String biz, String type){
		m_clientip     = ip;
		m_authenMethod = method;
		m_uid          = uid;
		m_name          = cn;
		m_mid         = mid;
		m_compid       = comp;
		m_bizid        = biz;
		m_type         = type;
	}
	
	/**
	 * Stores mid and dn; gid stays null.
	 */
	public 
	SSO10Principal(String ip, String method, String uid, String cn, String mid, String comp, String biz, String type, String d){ 
		m_clientip     = ip;
		m_authenMethod = method;
		m_uid          = uid;
		m_name          = cn;
		m_mid         = mid;
		m_compid       = comp;
		m_bizid        = biz;
		m_type         = type;
		dn			= d;
	}

	/**
	 * Sets only the method, uid and name. Client IP stays null, so isValid returns false for any
	 * address until setClientIP is called.
	 */
	public 
	SSO10Principal(String method, String uid, String cn) {
		m_uid = uid;
		m_authenMethod = method;
		m_name = cn;
	}

	public 
	String getGid() {
		return gid;
	}

	public 
	void setGid(String gid) {
		this.gid = gid;
	}
	
	public
	String getDn() {
		return dn;
	}

	public
	void setDn(String dn) {
		this.dn = dn;
	}
	
	public
	String getM_mid() {
		return m_mid;
	}
	
	public
	void setM_mid(String mid) {
		this.m_mid = mid;
	}
	
	public 
	void setAuthenMethod(String method) {
		m_authenMethod = method;
	}

	public 
	String getAuthenMethod() {
		return m_authenMethod;
	}

	public 
	void setClientIP(String ip) {
		m_clientip= ip;
	}

	public 
	String getClientIP() {
		return m_clientip;
	}

	public 
	void setUid(String uid) {
		m_uid = uid;
	}

	public 
	String getUid() {
		return m_uid;
	}


	public 
	void setName(String name) {
		m_name = name;
	}

	public 
	String getName() {
		return m_name;
	}

	public 
	void setCompID(String compid) {
		m_compid = compid;
	}

	public 
	String getCompID() {
		return m_compid;
	}

	public 
	void setBizID(String bizid) {
		m_bizid = bizid;
	}

	public 
	String getBizID() {
		return m_bizid;
	}

	public
	void setPrivilege(String priv) {
		m_priv = priv;
	}

	public
	String getPrivilege() {
		return m_priv;
	}

	/**
	 * A second call with the same key replaces the earlier value.
	 */
	public void
	addAttribute(String key, Object value){
		attributes.put(key, value);
	}

	/**
	 * Returns null when the key was never added.
	 */
	public Object
	getAttribute(String key){
		return attributes.get(key);
	}


	public boolean
	isValid(String ip){
		if(ip == null || ip.equals("")) return false;
		return ip.equals(m_clientip);
	}

	/**
	 * Shows only the uid and the group names, each name followed by a comma. uid "u1" with groups
	 * a and b gives "{uid=u1,groupnames=a,b,}".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("uid=" + m_uid);
		sb.append(",groupnames=");
		if (grpNames != null) {
			for (int i=0; i<grpNames.length; i++) {
				sb.append(grpNames[i] + ",");
			}
		}
		sb.append("}");
		return sb.toString();
	}	
}
