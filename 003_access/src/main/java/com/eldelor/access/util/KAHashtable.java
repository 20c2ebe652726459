package com.eldelor.access.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * @Class Name: KAHashtable
 * @Description
 */
public class KAHashtable extends Hashtable {

    /**
     * @Method Name: get
     * @Description
     * @param key
     * @return
     */
    synchronized public Object get(Object key) {
        // An absent key and a key stored with a null value both give "", so callers cannot tell
        // them apart here; use containsKey.
        Object value = null;

        if ((value = super.get(key)) == null) {
            return "";
        }
        return value;
    }

    /**
     * @Method Name: put
     * @Description
     * @param key
     * @param value
     * @return
     */
    synchronized public Object put(Object key, Object value) {
        // Hashtable rejects null values, so null is stored as "" and "" is returned instead of the
        // previous value.
        if (value == null) {
            super.put(key, "");
            return "";
        } else {
            return super.put(key, value);
        }
    }

    /**
     * @Method Name: toString
     * @Description
     * @return
     */
    synchronized public String toString() {
        StringBuffer sb = new StringBuffer();
        String key;
        for (Enumeration en = super.keys(); en.hasMoreElements();) {
            // Keys and values must be Strings; every entry ends with a comma, so {a=1} prints as
            // a=1,
            key = (String) en.nextElement();
            sb.append(key + "=" + (String) get(key) + ",");
        }
        return sb.toString();
    }

    /**
     * @Method Name: containValue
     * @Description
     * @param value
     * @return
     */
    public String containValue(String value) {
        String key = null;
        for (Enumeration keys = this.keys(); keys.hasMoreElements();) {
            key = (String) keys.nextElement();

            // Every value reached must be an ArrayList, or the cast throws ClassCastException.
            ArrayList list = (ArrayList) super.get(key);
            if (list != null && list.contains(value)) {
                return key;
            }
        }
        return null;
    }

    /**
     * @Method Name: containValue
     * @Description
     * @param key
     * @param value
     * @return
     */
    public boolean containValue(String key, String value) {

        ArrayList list = (ArrayList) super.get(key);
        if (list == null) {
            return false;
        }

        return list.contains(value);
    }

    /**
     * @Method Name: remove
     * @Description
     * @param key
     * @param value
     */
    public synchronized void remove(String key, String value) {
        try {
            ArrayList list = (ArrayList) super.get(key);
            // The key goes with its list's last element, or with an empty list; otherwise only the
            // given value is removed. Any exception is ignored.
            if (list == null || list.isEmpty() || list.size() == 1 && list.contains(value)) {
                super.remove(key);
            } else {
                list.remove(value);
            }
        } catch (Exception e) {
        }
    }
}
