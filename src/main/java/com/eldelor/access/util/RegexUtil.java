package com.eldelor.access.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
	
	/**
	 * Takes the first match anywhere in src, null when none. A capGroup above the pattern's group
	 * count throws.
	 */
	public static String match(String src,String regex,int capGroup) {
		// Compile regular expression
		Pattern p   = Pattern.compile(regex);
		// Match the given input against this pattern
		Matcher m    = p.matcher(src);	
		String matched =null;
		// Use groups in Java regular expressions.
		if (m.find()) {
			matched	= m.group(capGroup);
		}

		return matched;
	}

}
