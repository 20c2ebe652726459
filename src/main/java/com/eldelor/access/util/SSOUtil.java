/*
 * Static string helpers. They flatten String-valued maps to key=value| text and back, read query
 * and request parameters with empty-string defaults, URL-encode and append queries, format dates
 * and pull the host part from URLs.
 */
package com.eldelor.access.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class SSOUtil {

	/**
	 * Writes only String values and skips the rest, giving key=value| in map iteration order; for
	 * example, {a=1} gives a=1|. A | or = inside a key or value is written as-is.
	 */
	public static String map2String(Map map ) {

		StringBuffer sb = new StringBuffer();
		Iterator it = null;
		String key = null;
		Object value = null;

		it = map.keySet().iterator();

		while( it.hasNext() ) {

			key = (String) it.next();
			value = map.get( key );

			if (value instanceof String) {

				sb.append( key ).append( "=" ).append( value ).append( "|" );
			}

			value = null;
			key = null;
		}

		it = null;

		return sb.toString();
	}

	/**
	 * StringTokenizer drops empty tokens, so a=1||b=2 gives two entries. A token without = leaves
	 * keyValue one element long, and keyValue[1] then throws ArrayIndexOutOfBoundsException.
	 */
	public static Map string2Map(String str ) {

		Map map = new HashMap();
		StringTokenizer st = new StringTokenizer( str, "|");
		String[] keyValue = null;

		while( st.hasMoreTokens() ) {

			// limit keeps empty values and values containing '='
			keyValue = st.nextToken().split( "=", 2 );

			map.put( keyValue[0], keyValue[1] );

			keyValue = null;
		}

		st = null;

		return map;
	}

	/** to NULL, return Empty */
	public static String NULL2Empty(String data) {
		return data == null ? "" : data;
	}

	public static String getParameter(HttpServletRequest request, String key) {
		String value = request.getParameter(key);

		return value == null ? "" : value;
	}

	/**
	 * Appending & lets the last pair be split like the others. The first token starting with key=
	 * wins, and its value is returned trimmed. null means not found, and any exception is
	 * swallowed into null.
	 */
	public static String getQueryString(String query, String key) {
		String value = null;

		try {
			String tokens[] = KAStringTokenizer.getTokens(query + "&", "&");

			for (int i = 0; i < tokens.length; i++) {
				if (tokens[i].startsWith(key + "=")) {
					String[] avp = parsingKeyValue(tokens[i], "=");

					return avp[1];
				}
			}
		} catch (Exception e) {
		}

		return value;
	}

    /**
     * Uses & when uri already contains ?; for example, /a?x=1 plus y=2 gives /a?x=1&y=2.
     */
    public static String appendQueryString(String uri, String query) {
        if (query == null) return uri;

        if (uri.indexOf("?") != -1) {
            return uri +"&" +query;
        }
        else {
            return uri +"?" +query;
        }
    }

    /**
     * Returns null for an unsupported charset. A null charset falls back to the one-argument
     * encode, which uses the platform default.
     */
    public static String urlEncode(String data, String charset) {
        try {
            if (charset != null) return URLEncoder.encode(data, charset);
            else                    return urlEncode(data);
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    public static String urlEncode(String data) {
        return URLEncoder.encode(data);
    }

    public static String urlDecode(String data) {
        return URLDecoder.decode(data);
    }

    /**
     * Building a formatter on each call keeps this usable across threads, since SimpleDateFormat
     * is not thread-safe. Output uses the default time zone.
     */
    public static String toDate(long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(time));
    }

	/**
	 * Splits at the first delimiter and trims both sides; for example, " a = b=c " gives a and
	 * b=c, and no delimiter throws. The value starts one character past the delimiter's index, so
	 * a longer deli leaves its tail in the value.
	 */
	public static String[] parsingKeyValue(String query, String deli) throws Exception {
		int		index		= 0;
		String[] ret	= new String[2];
		String	key			= null;
		String	value		= null;

		if ( (index = query.indexOf(deli)) == -1 ) {
			throw new Exception("incorrect Key, Value.");
		}

		key		= query.substring(0,index);
		if ((index+1) == query.length()) {
			value	= "";
		} else {
			value	= query.substring(index+1);
		}

		ret[0]		= key.trim();
		ret[1]		= value.trim();

		return ret;
	}

	/*
	url format : http://server-address/URI-Part/URI-Part/
	*/
	public static String getHostInfo(String url) {
		KAStringTokenizer stk = new KAStringTokenizer(url, "/");
		String[] tokens = stk.getTokens();
		String result = null;

		// Fewer than two tokens gives null. Otherwise token 0 is skipped and the first non-empty
		// later token is returned, or null if every later token is empty.
		if (tokens.length < 2) return null;

		for (int i = 1; i < tokens.length; i++) {
			if (! tokens[i].equals("")) {
				result = tokens[i];
				break;
			}
		}

		return result;
	}

	public static boolean fileExists(String filePath) {
		File f = new File(filePath);

		return f.exists();
	}
}
