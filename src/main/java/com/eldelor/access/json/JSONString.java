package com.eldelor.access.json;

/**
 * The <code>JSONString</code> interface allows a toJSONString() method so that a class can change the behavior of <code>
 *  JSONObject.toJSONString(), JSONArray.toJSONString()</code> and <code>JSONWriter.value(</code>Object<code>)
 * </code>. The <code>
 * toJSONString</code> method should take no arguments and return a String.
 */
public interface JSONString {
	/**
	 * The <code>toJSONString</code> method allows a class to produce its own JSON serialization
	 * 
	 * @return A strictly syntactically correct JSON text.
	 */
	public String toJSONString();
}
