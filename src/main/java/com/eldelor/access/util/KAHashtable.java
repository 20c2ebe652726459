/*
 * A multimap in which each String key holds an ArrayList of values. put appends to that list, get
 * copies it into an array, and remove drops a single value, removing the key when its only value
 * goes.
 */
package com.eldelor.access.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class KAHashtable extends Hashtable {
	
	/**
	 * Returns null both for a missing key and for an empty list; after put("a","x") and
	 * put("a","y"), get("a") returns {"x","y"}.
	 */
	public synchronized String[] get(String key) {
		ArrayList list = (ArrayList)super.get(key); 
		if (list == null) return null;
		if (list.isEmpty()) return null;
		
		int size = list.size();
		
		String[] values = new String[ size ];
		list.toArray(values);
		return values;
	}
	
	
	/**
	 * Duplicates are kept, so putting the same value twice stores it twice.
	 */
	public synchronized void put(String key, String value ) {
		ArrayList list = (ArrayList)super.get(key);
		
		if (list == null) {
			ArrayList newList = new ArrayList();
			newList.add(value);
			
			super.put(key, newList);
			
		}else {
			list.add(value);
			
			super.put(key, list);
		}
	}
	
	/**
	 * Returns the first key holding the value, in the Hashtable's enumeration order, or null.
	 */
	public String containValue( String value) {		
		String key = null;
		
		for ( Enumeration keys = keys(); keys.hasMoreElements(); ) {
			key = (String)keys.nextElement();
			ArrayList list = (ArrayList)super.get(key);
			if (list == null ) continue;
			if (list.contains(value) ) return key;
		}
		
		return null;
		
	}
	
	public boolean containValue( String key, String value ) {
		ArrayList list = (ArrayList)super.get(key);
		if (list == null) return false;
		if ( list.contains(value)) return true;
		return false;
	}
	
	public synchronized void remove( String key, String value ) {
		try {
			ArrayList list = (ArrayList)super.get(key);
			if ( list == null ) return;
			// With a one-element list equal to value, the whole key is removed; otherwise only the
			// first matching value is removed.
			if ( list.size() <= 1 && list.contains(value) ) {
				super.remove(key);
			}else {
				list.remove(value);
			}
		}catch(Exception ex) {}
	}
}
