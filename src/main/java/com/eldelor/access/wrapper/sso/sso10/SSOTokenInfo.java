package com.eldelor.access.wrapper.sso.sso10;

import com.eldelor.access.util.KAStringTokenizer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Entries of an SSO token, written as "key=value$key=value$".
 */
public class SSOTokenInfo implements Serializable {
	private HashMap tokens = new HashMap();

	/** Each '$'-separated entry is split at its first '='; an entry without '=' throws. */
	public void parseToken(String unparsedToken) {
		String[] entries = KAStringTokenizer.getTokens(unparsedToken, "$");
		for (int i = 0; i < entries.length; i++) {
			int index = entries[i].indexOf("=");
			tokens.put(entries[i].substring(0, index), entries[i].substring(index + 1));
		}
	}

	public void setTokens(String key, String value) {
		tokens.put(key, value);
	}

	public String getTokens(String key) {
		return (String) tokens.get(key);
	}

	public void removeToken(String key) {
		tokens.remove(key);
	}

	public Iterator keys() {
		return tokens.keySet().iterator();
	}
}
