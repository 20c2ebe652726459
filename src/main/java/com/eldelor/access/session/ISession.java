/*
 * Declares the session operations also found on the servlet HttpSession: creation and last-access
 * times, id, inactivity timeout, named attributes, invalidation and newness. SSOSession in this
 * package implements HttpSession rather than this interface.
 */
package com.eldelor.access.session;

import java.util.Enumeration;

public interface ISession {

	// -------------------------------------------------------------- Properties

	public abstract long getCreationTime();

	public abstract String getId();

	public abstract long getLastAccessedTime();

	public abstract void setMaxInactiveInterval(int i);

	public abstract int getMaxInactiveInterval();

	public abstract Object getAttribute(String name);

	public abstract Enumeration getAttributeNames();

	public abstract String[] getValueNames();

	public abstract void setAttribute(String name, Object value);

	public abstract void removeAttribute(String name);

	public abstract void invalidate();

	public abstract boolean isNew();

}
