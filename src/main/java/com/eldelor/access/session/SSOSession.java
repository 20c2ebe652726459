/*
 * Provides an HttpSession that either forwards to a wrapped container session or, when built with
 * no argument, keeps its own id, times, timeout, validity flag and attribute map. Most methods
 * check the wrapped session first and return its answer. Only without one do they use the local
 * fields, where most reads throw IllegalStateException once the validity flag is clear.
 * MemorySSOSessionMgr sets the id, validity and timeout after construction. The access and
 * endAccess calls bracket each use to move the last-accessed time and clear the new flag.
 */
package com.eldelor.access.session;

import com.eldelor.access.util.Enumerator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class SSOSession implements HttpSession {

	/**
	 * Wrapping mode does not call init, so the local times stay 0 and the validity flag stays
	 * false. Nearly every method forwards to httpsession instead.
	 */
	public SSOSession(HttpSession httpsession) {

		httpSession = null;
		httpSession = httpsession;
	}

	/**
	 * Standalone mode is invalid until setValid(true) and has a null id until setId.
	 */
	public SSOSession() {

		httpSession = null;
		init();
	}

	protected static final String EMPTY_ARRAY[] = new String[0];
	/**
	 * Local attribute store, used only when no session is wrapped; as a HashMap it accepts null
	 * values.
	 */
	protected HashMap attributes = new HashMap();
	protected long creationTime = 0L;
	protected String id = null;
	/**
	 * Field initializers run before any constructor body, so this field and thisAccessedTime start
	 * at 0 and take the real time only in setCreationTime.
	 */
	protected long lastAccessedTime = creationTime;
	protected transient ArrayList listeners = new ArrayList();
	/**
	 * Holds -1 until set, and invalidate drops it to 0; MemorySSOSessionMgr stores a millisecond
	 * count here.
	 */
	protected int maxInactiveInterval = -1;
	protected boolean isNew = false;
	protected boolean isValid = false;
	/**
	 * Counts access calls not yet matched by endAccess.
	 */
	protected transient int accessCount = 0;
	private HttpSession httpSession;
	protected long thisAccessedTime = creationTime;

	private void init() {

		setCreationTime(System.currentTimeMillis());
		accessCount = 0;
	}

	/**
	 * Also resets both access times, so a fresh session reports its creation time as last
	 * accessed.
	 */
	public void setCreationTime(long time) {

		creationTime = time;
		lastAccessedTime = time;
		thisAccessedTime = time;
	}

	public String getId() {

		if (httpSession != null)
			return httpSession.getId();
		else
			return id;
	}

	public void setId(String id) {

		this.id = id;
	}

	public long getLastAccessedTime() {

		if (httpSession != null)
			return httpSession.getLastAccessedTime();
		// In local mode, a session that was never validated or has been invalidated refuses to
		// report times; the other local getters follow the same rule.
		if (!isValid()) {
			throw new IllegalStateException(SSOSession.class.getSimpleName() + ".getLastAccessedTime.ise");

		} else {

			return lastAccessedTime;
		}
	}

	public int getMaxInactiveInterval() {

		if (httpSession != null)
			return httpSession.getMaxInactiveInterval();
		else
			return maxInactiveInterval;
	}

	/**
	 * Sets the local field in both modes, so it keeps the last value even while a session is
	 * wrapped.
	 */
	public void setMaxInactiveInterval(int interval) {

		if (httpSession != null)
			httpSession.setMaxInactiveInterval(interval);
		maxInactiveInterval = interval;
	}

	public void setNew(boolean isNew) {

		this.isNew = isNew;
	}

	/**
	 * The count only matters when the flag is set, and then both branches return true, so the
	 * result always equals the flag.
	 */
	public boolean isValid() {

		if (!isValid) {
			return false;
		}
		if (accessCount > 0) {
			return true;
		} else {

			return isValid;
		}
	}

	public void setValid(boolean isValid) {

		this.isValid = isValid;
	}

	/**
	 * Shifts the times so getLastAccessedTime reports the start of the previous access. For
	 * example, created at T0 and accessed at T1 gives last T0 and this T1; a second access at T2
	 * gives last T1.
	 */
	public void access() {

		lastAccessedTime = thisAccessedTime;
		thisAccessedTime = System.currentTimeMillis();
		accessCount++;
	}

	/**
	 * Pairs with access: it clears the new flag and undoes that call's count increment.
	 */
	public void endAccess() {

		isNew = false;
		accessCount--;
	}

	public void recycle() {

	}

	public String toString() {

		if (httpSession != null)
			return httpSession.toString();
		// Standalone sessions print as SSOSession[id], with null shown when no id was set.
		StringBuffer sb = new StringBuffer();
		sb.append("SSOSession[");
		sb.append(id);
		sb.append("]");
		return sb.toString();
	}

	public long getCreationTime() {

		if (httpSession != null)
			return httpSession.getCreationTime();
		if (!isValid()) {
			throw new IllegalStateException(SSOSession.class.getSimpleName() + ".getCreationTime.ise");

		} else {

			return creationTime;
		}
	}

	public Object getAttribute(String name) {

		if (httpSession != null)
			return httpSession.getAttribute(name);
		if (!isValid()) {
			throw new IllegalStateException(SSOSession.class.getSimpleName() + ".getAttribute.ise");

		} else {

			return attributes.get(name);
		}
	}

	public Enumeration getAttributeNames() {

		if (httpSession != null)
			return httpSession.getAttributeNames();
		if (!isValid())
			throw new IllegalStateException(SSOSession.class.getSimpleName()
			        + ".getAttributeNames.ise");
		return new Enumerator(attributes.keySet(), true);
	}

	/**
	 * getValue, putValue and removeValue are the old servlet names. In local mode they route to
	 * getAttribute, setAttribute and removeAttribute and share their behaviour.
	 */
	public Object getValue(String name) {

		if (httpSession != null)
			return httpSession.getValue(name);
		else
			return getAttribute(name);
	}

	public String[] getValueNames() {

		if (httpSession != null)
			return httpSession.getValueNames();
		if (!isValid()) {
			throw new IllegalStateException(SSOSession.class.getSimpleName() + ".getValueNames.ise");

		} else {

			return keys();
		}
	}

	public void invalidate() {

		if (httpSession != null) {

			httpSession.invalidate();

			return;
		}
		// Local mode keeps the attribute map; afterwards the getters that test isValid throw
		// IllegalStateException.
		isValid = false;
		maxInactiveInterval = 0;

	}

	public boolean isNew() {

		if (httpSession != null) {
			return httpSession.isNew();
		}
		if (!isValid()) {
			throw new IllegalStateException(SSOSession.class.getSimpleName() + ".isNew.ise");

		} else {

			return isNew;
		}
	}

	public void putValue(String name, Object value) {

		if (httpSession != null)
			httpSession.putValue(name, value);
		else
			setAttribute(name, value);
	}

	public void removeAttribute(String name) {

		if (httpSession != null) {

			httpSession.removeAttribute(name);

			return;
		}
		// Passes notify as true, so the validity check in the two-argument overload applies here
		// too.
		removeAttribute(name, true);

	}

	/**
	 * Throws IllegalStateException on an invalid session before handing the name to
	 * removeAttributeInternal; it never looks at httpSession.
	 */
	public void removeAttribute(String name, boolean notify) {

		if (!isValid()) {
			throw new IllegalStateException(SSOSession.class.getSimpleName()
			        + ".removeAttribute.ise");
		}

		removeAttributeInternal(name, notify);

	}

	public void removeValue(String name) {

		if (httpSession != null) {

			httpSession.removeValue(name);

			return;
		}
		removeAttribute(name);

	}

	public void setAttribute(String name, Object value) {

		if (httpSession != null) {

			httpSession.setAttribute(name, value);

			return;
		}
		// Local mode stores without a validity check; a second put with the same name replaces the
		// first.
		attributes.put(name, value);

	}

	protected String[] keys() {

		// Passing the zero-length EMPTY_ARRAY means an empty map returns that shared array itself,
		// and a non-empty one returns a new String array.
		return (String[]) attributes.keySet().toArray(EMPTY_ARRAY);
	}

	/**
	 * Reads the map directly, skipping the validity check done by getAttribute.
	 */
	protected Object getAttributeInternal(String name) {

		return attributes.get(name);
	}

	protected void removeAttributeInternal(String name, boolean notify) {

	}

	@Override
	public ServletContext getServletContext() {

		// Standalone sessions have no container, so this returns null.
		if (httpSession != null) {
			return httpSession.getServletContext();
		} else {
			return null;
		}
	}

	@Override
	@Deprecated
	public HttpSessionContext getSessionContext() {

		if (httpSession != null) {
			return httpSession.getSessionContext();
		} else {
			return null;
		}
	}

}
