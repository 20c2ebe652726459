/*
 * Static helpers for a servlet-based access layer. They cover request and query-string parsing,
 * date formatting and parsing, big- and little-endian packing of ints and shorts into byte arrays,
 * hex and character dumps, and conversion between slash-separated resource paths and
 * comma-separated "acResource=" distinguished names. Every method except NULL2Empty is static, and
 * none of them keeps state between calls. Many of them catch exceptions and return null, "", -1 or
 * false instead of throwing. makeURI, getValueFromDN and getFirstRDNValue build on getRDN,
 * getResName and getFirstRDN, while getParentUrl and getName share removeEndSeparate and
 * isRootUrl.
 */
package com.eldelor.access.util;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class KAUtil
{
    /**
     * Unlike the rest, this is an instance method, so calling it needs a KAUtil object; null
     * becomes "" and any other string is returned as is.
     */
    public String NULL2Empty(String data)
    {
        if (data == null) return "";
        else return data;
    }

    /*
    ** get parameter from request.
    ** if parameter is null then return empty string.
    */
    public static String getParameter(HttpServletRequest request, String key)
    {
        String ret = null;
        ret = request.getParameter(key);
        if (ret == null) ret = "";

        return ret;
    }

    /**
     * Returns the trimmed value of the first &-separated pair that starts with key followed by
     * '=', e.g. "a=1&b= 2" with key "b" gives "2". Gives null when no pair matches and also when
     * splitting or parsing throws.
     */
    public static String getQueryString(String query, String key)
    {
        try
        {
            String ret = null;
            // Appending '&' closes the last pair the same way as the others before splitting.
            String[] token = KAStringTokenizer.getTokens(
                             query+"&", "&");
            for (int i=0; i<token.length; i++)
            {
                // Testing for key plus '=' keeps key "a" from matching the pair "ab=1".
                if (token[i].startsWith(key+"="))
                {
                    String[] avp = parsingKeyValue(
                                   token[i], "=");
                    ret = avp[1];
                    return ret;
                }
            }
            return ret;
        }
        catch(Exception ex) {}
        return null;
    }

    /**
     * Joins with '&' if the URI already contains a '?' anywhere, else opens a query with '?';
     * "/x?a=1" plus "b=2" gives "/x?a=1&b=2". The query text is appended without encoding.
     */
    public static String appendQueryString(String uri, String query)
    {
        if (uri.indexOf("?") != -1)
        {
            return uri+"&"+query;
        }
        else
        {
            return uri+"?"+query;
        }
    }

    /**
     * The one-argument URLEncoder.encode uses the platform default charset.
     */
    public static String urlEncode(String data)
    {
        return URLEncoder.encode(data);
    }

    /**
     * The one-argument URLDecoder.decode uses the platform default charset, matching urlEncode.
     */
    public static String urlDecode(String data)
    {
        return URLDecoder.decode(data);
    }

    /**
     * Formats the current moment as yyyy-MM-dd in the default time zone; a new SimpleDateFormat is
     * built per call, so no formatter instance is shared between calls.
     */
    public static String getCurrentDate()
    {
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        KAFastDateFormat fdf = new KAFastDateFormat(sdf);
        Date d = new Date();
        d.setTime(System.currentTimeMillis());
        return fdf.format(d);
    }

    /**
     * Same as getCurrentDate but with a 24-hour time to the second, the pattern that toDate parses
     * back.
     */
    public static String getCurrentTime()
    {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        KAFastDateFormat fdf = new KAFastDateFormat(sdf);
        Date d = new Date();
        d.setTime(System.currentTimeMillis());
        return fdf.format(d);
    }

    /**
     * Parses the yyyy-MM-dd HH:mm:ss text made by getCurrentTime and toString(Date); text it
     * cannot parse gives null. Default lenient parsing rolls out-of-range fields over instead of
     * failing, and text after the match is ignored.
     */
    public static Date toDate(String s)
    {
        Date ret = null;
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ret = df.parse(s);
        }
        catch(Exception e) {}
        return ret;
    }

    public static boolean isNull(Object o)
    {
        return (o==null) ? true:false;
    }

    public static boolean isNotNull(Object o)
    {
        return (o!=null) ? true:false;
    }

    public static boolean isNullOrEmpty(String tmp)
    {
        return (tmp == null || tmp.length() == 0) ? true:false;
    }

    /**
     * Null, empty or non-numeric text gives -1, so a failure and a parsed "-1" return the same
     * value.
     */
    public static int strToInt(String str)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch(Exception ex)
        {
            return -1;
        }
    }

    /**
     * Null input yields "" through the caught exception; lower-casing follows the default locale.
     */
    public static String toLowerCase(String str)
    {
        try
        {
            return str.toLowerCase();
        }
        catch(Exception ex)
        {
            return "";
        }
    }

    /**
     * Returns the text after the first occurrence of prefix, e.g. ("a=b=c", "=") gives "b=c". An
     * absent prefix or a null argument gives "", and an empty prefix returns the whole string.
     */
    public static String substring(String substring, String prefix)
    {
        try
        {
            int index = substring.indexOf(prefix);
            if (index == -1)
            {
                return "";
            }
            else
            {
                return substring.substring(index+prefix.length());
            }
        }
        catch(Exception ex)
        {
            return "";
        }
    }

    public static boolean timeInBetween(
        String startDate, String endDate)
    {
        // not implemented
        return true;
    }

    /*
    ** serialize value to outbuf with little-endian
    */
    public static int serializeIntLE(int value, byte[] outbuf, int offset)
    {
        // Writes four bytes low byte first and returns offset+4 so calls can be chained;
        // 0x01020304 becomes 04 03 02 01. The buffer needs four free bytes from offset, or an
        // ArrayIndexOutOfBoundsException escapes.
        int i = offset;

        outbuf[i++] = (byte)(value);
        outbuf[i++] = (byte)(value >> 8);
        outbuf[i++] = (byte)(value >> 16);
        outbuf[i++] = (byte)(value >> 24);

        return i;
    }

    /**
     * Big-endian counterpart read back by deserializeInt: 0x01020304 is written 01 02 03 04, and
     * offset+4 is returned.
     */
    public static int serializeInt(int value, byte[] outbuf, int offset)
    {
        int i = offset;

                outbuf[i++] = (byte)(value >> 24);
                outbuf[i++] = (byte)(value >> 16);
                outbuf[i++] = (byte)(value >>  8);
                outbuf[i++] = (byte) value;

        return i;
    }

    /**
     * Masking each byte with 0xFF stops sign extension, so 00 00 00 80 reads as 128, not -128, and
     * 80 00 00 00 gives Integer.MIN_VALUE.
     */
    public static int deserializeInt(byte[] inbuf, int offset)
    {
        return (inbuf[offset+3] & 0xFF) |
                ((inbuf[offset+2] & 0xFF) << 8) |
                ((inbuf[offset+1] & 0xFF) << 16) |
                ((inbuf[offset] & 0xFF) << 24);
    }

    /**
     * Writes the high byte then the low byte and returns offset+2; this pairs with
     * deserializeShort.
     */
    public static int serializeShort(short value, byte[] outbuf, int offset)
    {
        int i = offset;

                outbuf[i++] = (byte)(value >> 8);
                outbuf[i++] = (byte) value;

        return i;
    }

    /**
     * The final cast to short restores the sign, so FF FE reads back as -2.
     */
    public static short deserializeShort(byte[] inbuf, int offset)
    {
        return (short)((inbuf[offset+1] & 0xFF) |
                       ((inbuf[offset] & 0xFF) << 8));
    }

    /**
     * Prints the first len bytes of buffer, which must not exceed buffer.length. Each byte appears
     * as two hex digits and a space, and after every 16 bytes the same 16 bytes appear as
     * characters, with control characters shown as '.'.
     */
    public static String bin2display(byte[] buffer, int len)
    {
        StringBuffer sb = new StringBuffer();

		int ptr1 = 0;
		int ptr2 = 0;
		int nLen = len;
        sb.append("================== BINARY HEX ================= ==== ASCII ====="+"\n");

		int i;
		for (i=0; i<nLen; i++)
		{
			sb.append(byteToHex(buffer[i])+" ");

			if (((i+1) % 16) == 0 && i > 0)
			{
				for (int j=0; j<16; j++)
				{
					if (isPrintableAscii((char)buffer[ptr2+j]))
						sb.append((char)buffer[ptr2+j]);
					else
						sb.append('.');
				}

				sb.append("\n");
				// ptr1 stays 0, so ptr2 becomes i+1, the index of the first byte of the next row.
				ptr2 = ptr1+i+1;
			}
		}

		// For len 20, i ends at 20 and (20+1)%16 is 5, so 12 blank hex columns are padded and the
		// 4 bytes of the last row are shown as characters.
		if (((i+1) % 16) < 15)
		{
			int j;
			for (j=(((i+1) % 16)-1); j<16; j++)
			{
				sb.append("   ");
			}

			for (j=0; j<(((i+1) % 16)-1); j++)
			{
				if (isPrintableAscii((char)buffer[ptr2+j]))
					sb.append((char)buffer[ptr2+j]);
				else
					sb.append('.');
			}

			sb.append("\n");
		}

		sb.append("----------------------------------------------- ----------------"+"\n");
		return sb.toString();
	}

	/**
	 * Uses the same character mapping as the right-hand column of bin2display, but over the whole
	 * buffer and without hex.
	 */
	public static String bin2string(byte[] buffer)
	{
		StringBuffer sb = new StringBuffer();

        for (int i=0; i<buffer.length; i++)
        {
			if (isPrintableAscii((char)buffer[i]))
			{
				sb.append((char)buffer[i]);
			}
			else
			{
				sb.append('.');
			}
		}
		return sb.toString();
	}

	/**
	 * Only ISO control characters, U+0000–U+001F and U+007F–U+009F, count as unprintable. A byte
	 * of 0x80 or above cast to char sign-extends to U+FF80–U+FFFF, which is outside those ranges,
	 * so it is appended rather than shown as '.'.
	 */
	private static boolean isPrintableAscii(char c)
	{
		boolean ret = false;

		if (Character.isISOControl(c) == true)
			ret = false;
        else
			ret = true;

		return ret;
	}

	/**
	 * Masking after the arithmetic shift drops the sign bits, so (byte)0xAB, which is -85, gives
	 * "ab"; the digits are always lowercase and two long.
	 */
	public static String byteToHex(byte b)
	{
		char[] hexDigit = {
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

		char[] array = {
				hexDigit[(b >> 4) & 0x0f],
				hexDigit[b & 0x0f]};

		return new String(array);
	}

	/**
	 * Gives four hex digits with the high byte first, e.g. 'A' (0x0041) gives "0041".
	 */
	public static String charToHex(char c)
	{
		byte hi = (byte)(c >>> 8);
		byte lo = (byte)(c & 0xff);
		return byteToHex(hi) + byteToHex(lo);
	}

    /*
    ** Translate hostName to IP address
    */
    public static String Host2Address(String host)
    {
        try
        {
	        // InetAddress.getByName may do a DNS lookup and block; a host that cannot be resolved
	        // gives null.
	        return InetAddress.getByName(host).getHostAddress();
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    public static String toPaketString(String[] tokens)
    {
        // tokens.length is read here, outside the callee's try, so a null array throws instead of
        // returning null.
        return toPacketString(0, tokens.length, tokens);
    }

    public static String toPacketString(int start, String[] tokens)
    {
        return toPacketString(start, tokens.length, tokens);
    }

    /**
     * Ends each token in tokens[start..end) with '$', so {"a","b"} gives "a$b$". start is raised
     * to 0 and end is lowered to tokens.length. When start > end a message is printed and null is
     * returned, while start == end gives "". A null element is appended as "null".
     */
    public static String toPacketString(int start, int end, String[] tokens)
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            if (start < 0) start = 0;
            if (end > tokens.length) end = tokens.length;
            if (start > end)
            {
                System.out.println("out of index.");
                return null;
            }

            for (int i=start; i<end; i++)
            {
                sb.append(tokens[i]);
                sb.append("$");
            }
            return sb.toString();
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Null or empty text gives 0, but other non-numeric text throws NumberFormatException, unlike
     * strToInt, which returns -1.
     */
    public static int parseInt(String s)
    {
        if (s == null) return 0;
        return (s.equalsIgnoreCase("")?0:Integer.parseInt(s));
    }

    /**
     * Character.isDigit counts any Unicode decimal digit, not only '0'–'9'; null input throws.
     */
    public static int countDigit(String s)
    {
        int count = 0;
        int length = s.length();
        for (int i = 0; i < length; i++)
        {
            if (Character.isDigit(s.charAt(i)))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts every char that is neither a letter nor a digit, spaces included, so "a b!" gives 2.
     */
    public static int countSpecial(String s)
    {
        int count = 0;
        int length = s.length();
        for (int i = 0; i < length; i++)
        {
            if (!Character.isLetterOrDigit(s.charAt(i)))
            {
                count++;
            }
        }
        return count;
    }

    /*
    * return resource name string
    */
    public static String getResName(String rdn)
    {
        // Returns the trimmed text after the first '=', so "acResource= docs" gives "docs". No '='
        // or a null rdn gives null.
        try
        {
            int index = 0;
            if ((index = rdn.indexOf("=")) == -1)
                return null;
            return rdn.substring(index+1).trim();
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /*
    ** get Resource URL
    */
    public static String makeURI(String upperRes)
    {
        // A null or empty DN maps to the root "/".
        if (isNullOrEmpty(upperRes)) return "/";

        String url = "";
        String[] rdn = null;
        String s = "";

        try
        {
            if ((rdn = getRDN(upperRes)) == null) return null;
            // RDNs come most specific first, so walking from the last builds the path top-down:
            // "acResource=b,acResource=a" becomes "/a/b". A name "/" leaves url ending in '/', so
            // "acResource=b,acResource=/" gives "/b". An RDN without '=' makes s null, and the
            // caught exception turns the result into null.
            for (int i=rdn.length-1; i>=0; i--)
            {
                s = getResName(rdn[i]);
                if (s.startsWith("/"))
                {
                    url += s;
                }
                else
                {
                    if (url.endsWith("/"))
                    {
                        url += s;
                    }
                    else
                    {
                        url += ("/" + s);
                    }
                }
            }
            return url.toString();
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Goes the other way from makeURI: it drops the first character, splits the rest on '/', and
     * writes the tokens last-first as acResource=<token> pairs, each followed by a comma.
     */
    public static String makeDN(String uri)
    {
        StringBuffer dn = new StringBuffer();

        uri = uri.substring(1);
        KAStringTokenizer st = new KAStringTokenizer(uri+"/", "/");
        String[] tokens = st.getTokens();
        for (int i=tokens.length-1; i>=0; i--)
        {
            dn.append("acResource="+tokens[i]);
            dn.append(",");
        }
        // Removes the trailing comma; when no token was produced the buffer is empty and this
        // throws StringIndexOutOfBoundsException.
        dn.deleteCharAt(dn.length()-1);

        return dn.toString();
    }

    /**
     * Same test as isNullOrEmpty.
     */
    public static boolean isNullString(String s)
    {
        if (s == null) return true;
        if (s.equals("")) return true;

        return false;
    }

    /*
    * return parent DN string
    */
    public static String getParentDN(String dn)
    {
        // Drops the leftmost RDN: "acResource=b,acResource=a" gives "acResource=a". A DN with no
        // comma gives null.
        try
        {
            int index = 0;
            if ((index = dn.indexOf(",")) == -1)
                return null;
            return dn.substring(index+1).trim();
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /*
    * parse Distinguished Name and return value of specific attribute
    */
    public static String getValueFromDN(String dn, String attriName)
    {
        // Attribute names are matched case-sensitively, and the first matching RDN's value is
        // returned without trimming.
        try
        {
            String[] rdns = null;
            if ((rdns = getRDN(dn)) == null) return null;
            // Matches the attribute name followed by "=", so "ou=x,o=y" with "o" gives "y".
            for (int i=0; i<rdns.length; i++)
                if (rdns[i].startsWith(attriName + "="))
                    return rdns[i].substring(attriName.length()+1);
            return null;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Gives the trimmed value of the leftmost RDN, so " ou = x ,o=y" gives "x"; null if that RDN
     * has no '='.
     */
    public static String getFirstRDNValue(String dn)
    {
        try
        {
            int index = 0;
            String rdn = null;
            String value = null;

            if ((rdn = getFirstRDN(dn)) == null) return null;
            if ((index = rdn.indexOf("=")) == -1)
                return null;
            return rdn.substring(index+1).trim();
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Gives the trimmed attribute name of the leftmost RDN, so "ou=x,o=y" gives "ou"; null if it
     * has no '='.
     */
    public static String getFirstRDNAttri(String dn)
    {
        try
        {
            int index = 0;
            String rdn = null;
            String value = null;

            if ((rdn = getFirstRDN(dn)) == null) return null;
            if ((index = rdn.indexOf("=")) == -1)
                return null;
            return rdn.substring(0, index).trim();
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Because a comma is appended first, indexOf always finds one, and a DN with a single RDN
     * comes back whole, trimmed.
     */
    public static String getFirstRDN(String complDN)
    {
        try
        {
            int index = 0;
            complDN += ",";
            index = complDN.indexOf(",");
            if (index == -1) return null;

            return complDN.substring(0,index).trim();
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /*
    * parse Distinguished Name and return all RDNs
    */
    public static String[] getRDN(String dn)
    {
        try
        {
            String[] rdns = null;
            int index = 0;

            // The appended comma closes the last RDN the same way as the others; each token is
            // trimmed before it is stored, and null is returned when there are no tokens.
            KAStringTokenizer st = new KAStringTokenizer(dn+",", ",");
            if (st.countToken() <= 0) return null;
            rdns = new String[st.countToken()];
            while(st.hasMoreTokens())
            {
                rdns[index++] = st.nextToken().trim();
            }
            return rdns;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Null is returned as is, "/" gives "", and one trailing slash is dropped first. "/a/b/" gives
     * "/a", "/a" gives "/", and text with no '/' gives null.
     */
    public static String getParentUrl(String url)
    {
        String parentUrl = "";
        int index = 0;

        try
        {
            if(isNull(url)) return url;
            if(isRootUrl(url)) return "";

            url = removeEndSeparate(url);
            if ((index = url.lastIndexOf("/")) == -1) // error!
                return null;
            if (index == 0) return "/"; // root

            parentUrl = url.substring(0, index);
            return parentUrl;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Gives the last path segment after dropping one trailing slash: "/a/b/" gives "b", "/" gives
     * "", and "b" gives null.
     */
    public static String getName(String url)
    {
        int index = 0;
        String name = null;

        if(isNull(url)) return url;
        if(isRootUrl(url)) return "";

        url = removeEndSeparate(url);

        if ((index = url.lastIndexOf("/")) == -1) return null;

        name = url.substring(index+1);
        return name;
    }

    public static String makeURL(String host, String port, String uri)
    {
        String retURL = null;

        if (!uri.startsWith("/"))
            uri = "/"+uri;

        retURL = "http://"+host+":"+port+uri;
        return retURL;
    }

    /*
    * split "key<deli>value" into trimmed key and value
    */
    public static String[] parsingKeyValue(String query, String deli)
                throws Exception
    {
        // Splits at the first delimiter only, so "a=b=c" gives key "a" and value "b=c"; text
        // without the delimiter throws.
        int index = 0;
        String[] ret = new String[2]; // key, value
        String key = null;
        String value = null;

        if ((index = query.indexOf(deli)) == -1)
            throw new Exception("incorrect Key, Value.");
        key = query.substring(0, index);
        if ((index+1) == query.length()) value = "";
        else
            value = query.substring(index+1);

        ret[0] = key.trim();
        ret[1] = value.trim();
        return ret;
    }

    /**
     * Returns true for the empty string, since the loop never runs.
     */
    public static boolean isDigit(String str)
    {
        for (int i=0; i<str.length(); i++)
        {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Drops a single trailing '/' but keeps the root "/" so it is never emptied; "/a//" becomes
     * "/a/".
     */
    private static String removeEndSeparate(String url)
    {
        if(!isRootUrl(url) && url.endsWith("/"))
        {
            return url.substring(0, url.length()-1);
        }
        return url;
    }

    private static boolean isRootUrl(String url)
    {
        if(url.equals("/"))
            return true;
        return false;
    }

    /**
     * Formats milliseconds since the epoch as yyyy-MM-dd HH:mm:ss in the default zone.
     */
    public static String timetostring(long time)
    {
        return toString(new Date(time));
    }

    /**
     * A null Date makes format throw, so ret stays null and null is returned.
     */
    public static String toString(Date d)
    {
        String ret = null;
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ret = df.format(d);
        }
        catch(Exception e)
        {
        }
        return ret;
    }

	/**
	 * readChar consumes two bytes, so this blocks until two bytes arrive on standard input; end of
	 * input or an I/O error returns silently.
	 */
	public static void pressAnyKey()
	{
		try
		{
			DataInputStream in = new DataInputStream(System.in);
			in.readChar();
		}
		catch(Exception e)
		{
		}
	}

    public static boolean isExistFile(String s)
    {
    	File f = new File(s);
    	if(f.exists()) return true;
    	return false;
    }

    /**
     * A missing path does nothing, and a failed delete is not reported.
     */
    public static void deleteFile(String s)
    {
    	File f = new File(s);
    	if(f.exists())
			f.delete();
    }

    /**
     * Adds passwdExpireMonth calendar months to the creation time and reports expiry once now is
     * not before that moment. A creation day past the end of the target month is clamped to its
     * last day. Zero months or empty creation text mean never expired. Null input, or creation
     * text that fails to parse, prints a stack trace and gives false.
     */
    public static boolean isPasswdExpired(String passwdCreateTime, int passwdExpireMonth)
    {
		try
		{
			if(passwdExpireMonth == 0 || passwdCreateTime.equals("")) return false;

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

			Date now = new Date();
			// The current time is formatted and parsed with the same pattern so both sides are
			// read the same way.
			String currString = formatter.format(now);

			ParsePosition pos = new ParsePosition(0);
			Date createDate = formatter.parse(passwdCreateTime, pos);
			ParsePosition pos1 = new ParsePosition(0);
			Date currDate = formatter.parse(currString, pos1);

			Calendar expireTime = Calendar.getInstance();
			expireTime.setTime(createDate);
			expireTime.add(Calendar.MONTH, passwdExpireMonth);

			Calendar currTime = Calendar.getInstance();
			currTime.setTime(currDate);

			if(currTime.before(expireTime))
			{
				return false;
			}
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
    }

    public static boolean isInterIP(String ip, String internal)
    {
    	KAStringTokenizer stk = new KAStringTokenizer(internal, "*");
    	String internalPrefix = stk.nextToken();
    	if(ip.startsWith(internalPrefix))
    		return true;

    	return false;
    }

    /**
     * Splits on '/', skips token 0 (the "http:" part of a URL such as makeURL builds) and returns
     * the first later non-empty token, the host and port. Fewer than two tokens gives null.
     */
    public static String getHostInfo(String url)
    {

   		KAStringTokenizer stk = new KAStringTokenizer(url,"/");
   		String[] tokens = stk.getTokens();
   		String result = null;

   		if ( tokens.length < 2)
      		return null;

   		for (int i = 1 ; i < tokens.length ; i++)
   		{
      		if(!tokens[i].equals(""))
      		{
         	result = tokens[i];
         	break;
      		}
   		}
   		return result;
	}
}
