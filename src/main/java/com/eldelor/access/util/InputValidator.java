/*
 * Checks HTTP parameter, cookie and header names and values and IP address strings against fixed
 * whitelist patterns, and trims a trailing line break. Each check first rejects any input holding
 * a carriage return or line feed, then matches the whole string against a precompiled anchored
 * pattern. inputValidation picks the check from a type constant, and its array, enumeration and
 * map overloads send every element through it and stop at the first failure. The patterns are
 * compiled once when the class loads and are shared by all callers, with each call making its own
 * Matcher.
 */
package com.eldelor.access.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Class Name: InputValidator
 * @Description
 */
public class InputValidator {
    /**
     * Type codes passed to inputValidation. A code outside 1 to 7 matches no branch there, so the
     * input is accepted.
     */
    public static final int PARAM_NAME = 1; // Http Parameter Name
    public static final int PARAM_VALUE = 2; // Http Parameter Value
    public static final int COOKIE_NAME = 3; // Http Cookie Name
    public static final int COOKIE_VALUE = 4; // Http Cookie Value
    public static final int HEADER_NAME = 5; // Http Header Name
    public static final int HEADER_VALUE = 6; // Http Header Value
    public static final int IP_ADDRESS = 7; // IP Address

    /**
     * The name patterns cap length at 32 characters and also allow zero, so length is part of the
     * check; the value patterns have no length limit. Every pattern is anchored with ^ and $, so
     * one disallowed character anywhere fails the match.
     */
    private static final String HTTPParamName = "^[a-zA-Z0-9_]{0,32}$";
    private static final String HTTPParamValue = "^[a-zA-Z0-9\\.\\-\\/\\+\\=_,:!@#$%^\\*()\\~{}\\[\\]\\|<>;& ]*$";
    private static final String HTTPCookieName = "^[a-zA-Z0-9\\-_]{0,32}$";
    private static final String HTTPCookieValue = "^[a-zA-Z0-9\\-\\/\\+\\=\\_\\%\\.\\^\\:\\$\\?]*$";
    private static final String HTTPHeaderName = "^[a-zA-Z0-9\\-_\\.:]{0,32}$";
    private static final String HTTPHeaderValue = "^[a-zA-Z0-9()\\-=\\*\\.\\?;,+\\/:&_ ]*$";
    private static final String IPAddress = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";

    private static final Pattern ParamNamePattern = Pattern
            .compile(HTTPParamName);
    private static final Pattern ParamValuePattern = Pattern
            .compile(HTTPParamValue);
    private static final Pattern CookieNamePattern = Pattern
            .compile(HTTPCookieName);
    private static final Pattern CookieValuePattern = Pattern
            .compile(HTTPCookieValue);
    private static final Pattern HeaderNamePattern = Pattern
            .compile(HTTPHeaderName);
    private static final Pattern HeaderValuePattern = Pattern
            .compile(HTTPHeaderValue);
    private static final Pattern IpAddressPattern = Pattern.compile(IPAddress);

    /**
     * @Method Name: checkHttpParamName
     * @Description
     * @param name
     * @return
     */
    public static boolean checkHttpParamName(String name) {
        // Line breaks are rejected before matching because the anchored pattern alone would not
        // catch a trailing one, since $ can also match just before a final line terminator.
        if (findCRLF(name)) {
            return false;
        }

        // For example, user_id passes, while user id fails on the space and a 33-character name
        // fails on length.
        Matcher m = ParamNamePattern.matcher(name);
        return m.find();
    }

    /**
     * @Method Name: checkHttpParamValue
     * @Description
     * @param value
     * @return
     */
    public static boolean checkHttpParamValue(String value) {
        if (findCRLF(value)) {
            return false;
        }

        Matcher m = ParamValuePattern.matcher(value);
        return m.find();
    }

    /**
     * @Method Name: checkHttpCookieName
     * @Description
     * @param name
     * @return
     */
    public static boolean checkHttpCookieName(String name) {
        if (findCRLF(name)) {
            return false;
        }

        Matcher m = CookieNamePattern.matcher(name);
        return m.find();
    }

    /**
     * @Method Name: checkHttpCookieValue
     * @Description
     * @param value
     * @return
     */
    public static boolean checkHttpCookieValue(String value) {
        if (findCRLF(value)) {
            return false;
        }

        Matcher m = CookieValuePattern.matcher(value);
        return m.find();
    }

    /**
     * @Method Name: checkHttpHeaderName
     * @Description
     * @param name
     * @return
     */
    public static boolean checkHttpHeaderName(String name) {
        if (findCRLF(name)) {
            return false;
        }

        Matcher m = HeaderNamePattern.matcher(name);
        return m.find();
    }

    /**
     * @Method Name: checkHttpHeaderValue
     * @Description
     * @param value
     * @return
     */
    public static boolean checkHttpHeaderValue(String value) {
        if (findCRLF(value)) {
            return false;
        }

        Matcher m = HeaderValuePattern.matcher(value);
        return m.find();
    }

    /**
     * @Method Name: checkIPAddress
     * @Description
     * @param ip
     * @return
     */
    public static boolean checkIPAddress(String ip) {
        if (findCRLF(ip)) {
            return false;
        }

        Matcher m = IpAddressPattern.matcher(ip);
        return m.find();
    }

    /**
     * @Method Name: inputValidation
     * @Description
     * @param src
     * @param type
     * @return
     */
    public static boolean inputValidation(String src, int type) {
        boolean result = true;

        // Null or empty input is accepted without running any pattern. This also keeps null from
        // reaching the check methods below, which hand their argument straight to Pattern.matcher.
        if (src == null || src.length() <= 0) {
            return true;
        }

        if (type == PARAM_NAME) {
            result = checkHttpParamName(src);
        } else if (type == PARAM_VALUE) {
            result = checkHttpParamValue(src);
        } else if (type == COOKIE_NAME) {
            result = checkHttpCookieName(src);
        } else if (type == COOKIE_VALUE) {
            result = checkHttpCookieValue(src);
        } else if (type == HEADER_NAME) {
            result = checkHttpHeaderName(src);
        } else if (type == HEADER_VALUE) {
            result = checkHttpHeaderValue(src);
        } else if (type == IP_ADDRESS) {
            result = checkIPAddress(src);
        }

        return result;
    }

    /**
     * 
     * @Method Name: findCRLF
     * @Description CR,LF validation 체크
     * @param src
     * @return
     * @exception
     */
    private static boolean findCRLF(String src) {
        if (src == null || src.length() <= 0) {
            return false;
        }

        if (src.indexOf("\r") >= 0) {
            return true;
        }

        if (src.indexOf("\n") >= 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks every String element of the enumeration with the given type and returns false at the
     * first failure. Elements of other types are skipped, and an empty enumeration gives true.
     */
    public static boolean inputValidation(Enumeration en, int type) {
        String src = null;
        while (en.hasMoreElements()) {
            Object obj = en.nextElement();

            if (obj instanceof String) {
                src = (String) obj;

                if (!inputValidation(src, type)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A null array is accepted, and null or empty elements pass because the single-string check
     * accepts them.
     */
    public static boolean inputValidation(String[] strs, int type) {
        if (strs == null) {
            return true;
        }

        for (int i = 0; i < strs.length; i++) {
            if (!inputValidation(strs[i], type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks each key as a parameter name and its value as a parameter value, returning false at
     * the first failure. Keys and values are cast to String, so the map must hold only strings. A
     * null value passes as if it were empty.
     */
    public static boolean inputParameterMapValidation(Map map) {
        String key = null;
        String value = null;
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            key = (String) it.next();
            value = (String) map.get(key);
            if (!inputValidation(key, PARAM_NAME)) {
                return false;
            }

            if (!inputValidation(value, PARAM_VALUE)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @Method Name: eraseCRLF
     * @Description
     * @param input
     * @return
     */
    public static String eraseCRLF(String input) {
        // Removes at most one trailing line feed and then at most one trailing carriage return, in
        // that order. So abc\r\n becomes abc, but abc\n\r becomes abc\n, and line breaks inside
        // the string stay.
        if (input == null) {
            return input;
        }

        if (input.endsWith("\n")) {
            input = input.substring(0, input.length() - 1);
        }
        if (input.endsWith("\r")) {
            input = input.substring(0, input.length() - 1);
        }

        return input;
    }

    public static void main(String[] args) {
        String RegexString = "abcd~!@#$%^&*()-=+[]{}|<>;:,.\r\n";

        RegexString.toCharArray();
        System.out.println("test->"
                + InputValidator.checkHttpHeaderName("127.0.0.1"));

    }
}
