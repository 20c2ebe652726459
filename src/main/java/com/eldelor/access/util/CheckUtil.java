/*
 * Multiplies out a product expression of whole numbers, and expands ${name} placeholders in a
 * string from a Properties object, using the system properties by default.
 */
package com.eldelor.access.util;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Check Expire time.<br>
 * Apply Properties
 */
public class CheckUtil {
	public static String TAG_BEGIN = "${";
	public static String TAG_END 	= "}";

	/** 
	 * Calculate Time.
	 */
	public static long calculateTime(String str) {
        long time = 1;
        // Tokens split on '*' and spaces are multiplied: "60 * 60 * 1000" gives 3600000, an empty
        // string gives 1, and a non-numeric token throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(str, "* ");
        while (st.hasMoreTokens()) {
        	time *= Long.parseLong(st.nextToken());
        }
        return time;
    }

	/** 
	 * Apply Properties
	 */
	public static String applyProperty(String str) {
		return applyProperty(str, System.getProperties());
    }

	/** 
	 * Apply Properties
	 */
    public static String applyProperty(String str, Properties props) {
        int beg, end;
        String name, value;
        // Unknown names are put back unchanged. The offset is moved past the inserted value so
        // that text is never scanned again: "a${x}b" with x=yy becomes "ayyb", and offset becomes
        // 5 + 2 - 4 = 3.
        for (int offset=0; (beg=str.indexOf(TAG_BEGIN, offset))>=0;) {
            offset = beg+TAG_BEGIN.length();
            if ((end=str.indexOf(TAG_END, offset))<0) {
                throw new IllegalArgumentException("illegal mismatched format ${name} : "+str);
            }

            name = str.substring(offset, end);
            if ((value=props.getProperty(name)) == null) {
                value = TAG_BEGIN+name+TAG_END;
            }
            offset = end+TAG_END.length();
            str = str.substring(0, beg)+value+str.substring(offset);
            offset += value.length() - (name.length()+TAG_BEGIN.length()+TAG_END.length());
        }
        return str;
    }
}
