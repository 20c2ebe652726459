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

/**
 * Utility Class.
 *
 * <p>String , Integer , Date 등 Wrapper Class에 대한 Utility.
 */
public class KAUtil
{
	public static String NULL2Empty(String data)
	{
		if(data == null)
			return "";
		else
			return data;
	}

	public static String getParameter(HttpServletRequest request, String key)
	{
		String value = request.getParameter(key);
		if(value == null)
			return "";
		else
			return value;
	}

	/**
	 * QueryString에 대한 Parameter 값 추출.
	 *
	 * param query Query String
	 * param key 추출할 Parameter Key.
	 * return String 반환된 Parameter값. 값을 찾지 못하면 null반환.
	 */
	public static String getQueryString(String query, String key)
	{
		String value = null;
		try
		{
			// The appended "&" closes the last pair too. The match uses key + "=", so "id" does
			// not match a token like "uid=5". The first match wins, the value is trimmed but not
			// URL-decoded, and any exception gives null.
			String tokens[] = KAStringTokenizer.getTokens(query + "&", "&");
			for(int i = 0; i < tokens.length; i++)
			{
				if(tokens[i].startsWith(key + "="))
				{
					String avp[] = parsingKeyValue(tokens[i], "=");
					return avp[1];
				}
			}
			
		}
		catch(Exception e) { }
		return value;
	}

	/**
	 * URI에 QueryString을 추가.
	 *
	 * param uri 원래의 URI.
	 * param query 추가할 query String.
	 * return String 생성된 URI.
	 */
	public static String appendQueryString(String uri, String query)
	{
		if(uri.indexOf("?") != -1)
			return uri + "&" + query;
		else
			return uri + "?" + query;
	}

	/**
	 * URL Encoding
	 *
	 * param data Encoding 할 원본 문자열.
	 * return Encoding 후 문자열.
	 */
	public static String urlEncode(String data)
	{
		return URLEncoder.encode(data);
	}

	/**
	 * URL Decoding
	 *
	 * param data Decoding 할 원본 문자열.
	 * return Decoding 후 문자열.
	 */
	public static String urlDecode(String data)
	{
		return URLDecoder.decode(data);
	}

	/**
	 * 현재 날짜 구하기.
	 * yyyy-MM-dd형태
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
	 * 현재 날짜/시간 구하기.
	 * yyyy-MM-dd HH:mm:ss 형태
	 * 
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
	 * 들어온 String을 Date형으로 반환.
	 *
	 * param s yyyy-MM-dd HH:mm:ss
	 * return Date 반환된 Date.
	 */
	public static Date toDate(String s)
	{
		Date ret = null;
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ret = df.parse(s);
		}
		catch(Exception e) { }
		return ret;
	}

	public static boolean isNull(Object o)
	{
		if(o==null)
			return true;
		else
			return false;
	}

	public static boolean isNotNull(Object o)
	{
		if(o!=null)
			return true;
		else
			return false;
	}
	
	/**
	 * String타입이 NULL이거나 길이가 0일경우 true반환.
	 * 그외는 false.
	 *
	 * param tmp String 원본 문자열.
	 * return boolean
	 */
	public static boolean isNullOrEmpty(String tmp)
	{
		if(tmp!=null && tmp.length() != 0)
			return false;
		else
			return true;
	}

	public static boolean isEmptyStr(String str)
	{
		return isNullOrEmpty(str);
	}

	/**
	 * Makes a page that sends the browser on to the URL by POST, the query string's parameters
	 * going as hidden fields of a form that submits itself.
	 */
	public static String makeHTTPPostMsg(String url)
	{
		int pos = url.indexOf('?');
		String action = pos < 0 ? url : url.substring(0, pos);
		StringBuffer sb = new StringBuffer("<html><body onload='document.forms[0].submit();'>\n");
		sb.append("<form method='post' action='").append(htmlAttr(action)).append("'>\n");
		if (pos >= 0)
		{
			String[] params = KAStringTokenizer.getTokens(url.substring(pos + 1), "&");
			for (int i = 0; i < params.length; i++)
			{
				int eq = params[i].indexOf('=');
				String name = eq < 0 ? params[i] : params[i].substring(0, eq);
				String value = eq < 0 ? "" : urlDecode(params[i].substring(eq + 1));
				sb.append("<input type='hidden' name='").append(htmlAttr(urlDecode(name)))
					.append("' value='").append(htmlAttr(value)).append("'/>\n");
			}
		}
		sb.append("</form></body></html>\n");
		return sb.toString();
	}

	private static String htmlAttr(String s)
	{
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
			.replaceAll("'", "&#39;").replaceAll("\"", "&quot;");
	}

	/**
	 * String(디지털문자열)을 Integer(4byte)형으로 반환.
	 * param str a digit string.
	 * return int 반환된 4byte(int)값, 실패시 -1.
	 */
	public static int strToInt(String str)
	{
		try
		{
			// The -1 failure value cannot be told apart from a parsed "-1".
			return Integer.parseInt(str);
		}
		catch (Exception ex)
		{
			return -1;
		}
	}

	/**
	 * 원본 문자열을 Lower case로 반환.
	 *
	 * param str 원본 문자열.
	 * return lower case 문자열. 
	 */
	public static String toLowerCase(String str)
	{
		try
		{
			return str.toLowerCase();
		}
		catch (Exception ex)
		{
			return "";
		}

	}

	/**
	 * 문자열 중 특정 문자열 까지 제거하는 함수.
	 * 만일 prefix가 substring에 없으면 빈문자열을 반환한다.
	 *
	 * param substring 원본 문자열.
	 * param prefix split할 특정 문자열.
	 * return 추출된 문자열. 
	 */
	public static String substring(String substring, String prefix)
	{
		try
		{
			int index = substring.indexOf(prefix);
			if(index == -1) return "";
			else return substring.substring(index+prefix.length());
		}
		catch (Exception ex)
		{ 
			return "";
		}
	}

	/**
	 * Integer를 직렬화하는 함수.
	 *
	 * param value 원본 값.
	 * param outbuf 직렬화 후 내용이 복사될 버퍼.
	 * param offset 버퍼의 복사될 index.
	 * return 버퍼의 다음 index. 
	 */
	public static int serializeIntLE(int value, byte outbuf[], int offset)
	{
		// Least significant byte first, so 0x01020304 is written as 04 03 02 01. This needs 4
		// bytes from offset and returns offset + 4. deserializeInt reads the big-endian layout of
		// serializeInt, not this one.
		outbuf[offset++] = (byte) value;
		outbuf[offset++] = (byte) (value >> 8);
		outbuf[offset++] = (byte) (value >> 16);
		outbuf[offset++] = (byte) (value >> 24);
		return offset;
	}

	/**
	 * Integer를 직렬화하는 함수(Big-endian).
	 *
	 * param value 원본 값.
	 * param outbuf 직렬화 후 내용이 복사될 버퍼.
	 * param offset 버퍼의 복사될 index.
	 * return 버퍼의 다음 index. 
	 */
	public static int serializeInt(int value, byte outbuf[], int offset) 
	{
		outbuf[offset++] = (byte) (value >> 24);
		outbuf[offset++] = (byte) (value >> 16);
		outbuf[offset++] = (byte) (value >> 8);
		outbuf[offset++] = (byte) value;
		return offset;
	}

	/**
	 * 직렬화된 Integer를 복원하는 함수.
	 *
	 * param inbuf 직렬화된 버퍼 데이터.
	 * param offset 복원할 버퍼의 index.
	 * return Integer 복원된 Integer값.
	 */
	public static int deserializeInt(byte inbuf[], int offset)
	{
		// This is the inverse of serializeInt. Each byte is masked with 0xff so that its sign bit
		// does not spread into the higher bytes.
		return inbuf[offset+3]&0xff | ((inbuf[offset+2]&0xff)<<8) | ((inbuf[offset+1]&0xff)<<16) | ((inbuf[offset]&0xff)<<24) ;
	}

	/**
	 * Short형을 직렬화하는 함수.
	 *
	 * param value 원본값.
	 * param outbuf 직렬화되어 저장될 버퍼.
	 * param offset 버퍼의 index.
	 * return int 버퍼의 다음 index.
	 */
	public static int serializeShort(short value, byte outbuf[], int offset)
	{
		outbuf[offset++] = (byte) (value >> 8);
		outbuf[offset++] = (byte) value;
		return offset;
	}

	/**
	 * 직렬화된 Short형을 복원하는 함수.
	 *
	 * param inbuf 직렬화되어 저장된 버퍼.
	 * param offset index
	 * return short 복원된 Short값.
	 */
	public static short deserializeShort(byte inbuf[], int offset)
	{
		// The cast restores the sign, so bytes ff ff give -1.
		return (short)((inbuf[offset+1]&0xff) | ((inbuf[offset]&0xff)<<8));
	}

	/**
	 * Create a string containing the given binary in readable hex format.
	 *
	 * param buffer the byte buffer
	 * param len the length to convert
	 * @return the formatted string
	 */
	public static String bin2display(byte buffer[], int len)
	{
		StringBuffer sb = new StringBuffer();
		int n = 0;
		int ptr1 = 0;
		int ptr2 = 0;
		int nLen = len;
		sb.append("================== BINARY HEX ================= ==== ASCII =====\n");
		// Prints 16 hex pairs per line, followed by that line's ASCII column. ptr2 marks the first
		// byte of the current line. len must not exceed buffer.length.
		for(n = 0; n < nLen; n++)
		{
			sb.append(byteToHex(buffer[n]) + " ");
			if((n + 1) % 16 == 0 && n > 0)
			{
				for(int i = 0; i < 16; i++)
				{
					if(isPrintableAscii((char)buffer[ptr2 + i]))
						sb.append((char)buffer[ptr2 + i]);
					else
						sb.append('.');
				}
	
				sb.append("\n");
				ptr2 = ptr1 + n + 1;
			}
		}
		if((n + 1) % 16 < 15)
		{
			for(int i = (n + 1) % 16 - 1; i < 16; i++)
				sb.append("   ");

			for(int i = 0; i < (n + 1) % 16 - 1; i++)
			{
				if(isPrintableAscii((char)buffer[ptr2 + i]))
					sb.append((char)buffer[ptr2 + i]);
				else
					sb.append('.');
			}

			sb.append("\n");
		}
		sb.append("----------------------------------------------- ----------------\n");
		return sb.toString();
	}
	
	/**
	 * Create a string containing the given binary in a string.
	 * 
	 * @param buffer
	 *            the byte buffer
	 * @return a string,
	 */
	public static String bin2string(byte buffer[])
	{
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i<buffer.length; i++)
		{
			if(isPrintableAscii((char)buffer[i]))
				sb.append((char)buffer[i]);
			else
				sb.append('.');
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns whether the specified char is printable ASCII.
	 * 
	 * @param c
	 *            the character
	 */

	private static boolean isPrintableAscii(char c)
			{
				// Only ISO control characters are rejected, so chars outside ASCII pass too.
				// Casting a byte of 0x80 or above to char sign-extends it into that range.
				return !Character.isISOControl(c);
	}

	/**
	 * Create a string containing the given byte in readable hex format.
	 *
	 * param b the byte
	 * return the string
	 */
	public static String byteToHex(byte b)
	{
		char hexDigit[] = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		};
		// The shift sign-extends, and & 0xf keeps only the high nibble. For example, (byte)0xA5
		// gives "a5".
		char array[] = {
			hexDigit[b >> 4 & 0xf], hexDigit[b & 0xf]
		};
		return new String(array);
	}

	/**
	 * Create a string containing the given char in readable hex format.
	 *
	 * param c the char
	 * return the string
	 */
	public static String charToHex(char c)
	{
		byte hi = (byte)(c >>> 8);
		byte lo = (byte)(c & 0xff);
		return byteToHex(hi) + byteToHex(lo);
	}

	/**
	 * Convert a hostname to a IP string.
	 *
	 * param host the hostname
	 * @return Host2Address
	 */
	public static String Host2Address(String host)
	{
		try
		{
			return InetAddress.getByName(host).getHostAddress();
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/**
	 * 배열의 String[]을 구분자가 $인 문자열로 반환.(모두추출)
	 */
	public static String toPaketString(String tokens[])
	{
		return toPacketString(0, tokens.length, tokens);
	}

	/**
	 * 배열의 String[]을 구분자가 $인 문자열로 반환.(Start index로 부터 끝까지)
	 */
	public static String toPacketString(int start, String tokens[])
	{
		return toPacketString(start, tokens.length, tokens);
	}

	/**
	 * 배열의 String[]을 구분자가 $인 문자열로 반환.
	 * (from start to end)
	 */
	public static String toPacketString(int start, int end, String tokens[])
	{
		String ret = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			// A start below 0 is clamped to 0, and an end past the array is clamped to its length.
			// start > end gives null, and start == end gives "". Every token, including the last,
			// is followed by "$", so {"a","b"} gives "a$b$".
			if(start<0) start = 0;
			if(end>tokens.length) end = tokens.length;

			if(start>end)
			{
				System.out.println("out of index.");
				return null;
			}
			for(int i = start; i<end; i++)
			{
				sb.append(tokens[i]);
				sb.append("$");
			}
			ret = sb.toString();
		}
		catch(Exception ex)
		{
			return null;
		}
		return ret;
	}

	/**
	 * String을 int형으로 반환.
	 * NULL값을 응용에서 "" 또는 NULL(공백)으로 표현할 경우 int형으로 파싱이 문제가 있기 때문에
	 * NULL 값일 경우 0(zero)을 반환한다.
	 *
	 * param s 처리될 문자열.
	 * return int 추출 정수, null 또는 빈 문자열이면 0(zero) 반환. 
	 */
	public static int parseInt(String s) {
		// Only null and "" map to 0. Any other non-numeric text throws NumberFormatException to
		// the caller.
		if (s == null) 
			return 0;
		if (s.equalsIgnoreCase(""))
			return 0;
		
		return Integer.parseInt(s);
	}
	
	/**
	 * 문자열내에 숫자가 몇개 있는지, 갯수를 반환한다.
	 *
	 * param s 처리될 문자열.
	 * return int 숫자의 갯수.
	 */
	public static int countDigit(String s)
	{
		int count = 0;
		int length = s.length();
		for(int i = 0; i < length; i++)
		{
			// Character.isDigit counts non-ASCII digits as well.
			if(Character.isDigit(s.charAt(i)))
				count++;
		}
		return count;
	}

	/**
	 * 문자열내에 영/숫자 이외의 특수문자 갯수가 몇개 있는지, 갯수를 반환한다.
	 */
	public static int countSpecial(String s) 
	{
		int count = 0;
        int length = s.length();
        for (int i=0; i<length; i++) {
            // Whitespace and punctuation both count here.
            if (!Character.isLetterOrDigit(s.charAt(i))) {
                count++;
            }
        }	
        return count;
	}
	
	/**
	 * RDN에서 리소스명 추출.
	 */
	public static String getResName(String rdn) {
		try {
			int index = 0;
			if ((index = rdn.indexOf("=")) == -1) {
				return null;
			} else {
				return rdn.substring(index + 1).trim();
			}
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * DN을 URI 형식으로 변경.
	 */
	public static String makeURI(String upperRes) {
		if (isNullOrEmpty(upperRes))
			return "/";
		
		String url = "";
		String rdn[] = null;
		
		try {
			if((rdn = getRDN(upperRes)) == null) {
				return null;
			}
			
			// RDNs are walked last to first, so the DN's top level becomes the start of the path.
			// A name starting with "/" is appended as is. For example,
			// "acResource=b,acResource=a,agSso=/" gives "/a/b". An RDN without "=" makes
			// getResName return null, and the method then returns null.
			for(int i = rdn.length-1; i>=0; i--) {					
				String s = getResName(rdn[i]);
				
				if(s.startsWith("/")) {
					url += s;
				} else if(url.endsWith("/")) {
					url += s;
				} else {
					url += "/" + s;
				}
			}
		
			return url;
			
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * URI를 DN형식으로 변경.
	 */
	public static String makeDN(String uri) {
		StringBuffer dn = new StringBuffer();
		
		// The first character is dropped on the assumption that it is a leading "/". An empty uri
		// throws here.
		uri = uri.substring(1);
		KAStringTokenizer st = new KAStringTokenizer(uri + "/", "/");
		String tokens[] = st.getTokens();
		// Tokens are added in reverse, so the last path segment becomes the first RDN, mirroring
		// makeURI.
		for(int i = tokens.length - 1; i >= 0; i--)
		{
			dn.append("acResource=" + tokens[i]);
			dn.append(",");
		}

		// Removes the trailing comma left by the loop.
		dn.deleteCharAt(dn.length()-1);
		
		return dn.toString();
	}

	
	/**
	 * 문자열의 Null유무 체크.
	 */
	public static boolean isNullString(String s) {
		if (s == null) return true;
		if (s.equals("")) return true;
		return false;
	}
	
	/**
	 * DN에서 부모 DN 추출.
	 */
	public static String getParentDN(String dn) {
		try {
			// Splits on the first comma, so "a=1,b=2" gives "b=2". A single RDN gives null.
			int index = dn.indexOf(",");
			if (index == -1) {
				return null;
			} else {
				return dn.substring(index + 1).trim();
			}
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * DN에서 해당 속성의 value 추출.
	 */
	public static String getValueFromDN(String dn, String attriName) {
		try {
			String rdns[] = null;

			if((rdns = getRDN(dn)) == null) {
				return null;
			}
			for(int i = 0; i<rdns.length; i++) {
				if(rdns[i].startsWith(attriName + "=")) {
					return rdns[i].substring(attriName.length()+1);
				}
			}
			return null;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * DN에서 최고위 RDN의 값 추출.
	 */
	public static String getFirstRDNValue(String dn) {
		try {
			int index = 0;
			String rdn = null;

			if((rdn = getFirstRDN(dn)) == null) {
				return null;
			}

			if((index = rdn.indexOf("=")) == -1) {
				return null;
			} else {
				return rdn.substring(index + 1).trim();
			}
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * DN에서 최고위 RDN의 속성명 추출.
	 */
	public static String getFirstRDNAttri(String dn) {
		try {
			int index = 0;
			String rdn = null;

			if((rdn = getFirstRDN(dn)) == null) {
				return null;
			}

			if((index = rdn.indexOf("=")) == -1) {
				return null;
			} else {
				return rdn.substring(0, index).trim();
			}
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * DN에서 최고위 RDN추출.
	 */
	public static String getFirstRDN(String complDN) {
		try {
			int index = 0;
			// The appended comma makes a single-RDN DN return whole, so index is never -1 after
			// this point.
			complDN += ",";
			index = complDN.indexOf(",");
			if(index == -1)
				return null;
			else
				return complDN.substring(0, index).trim();
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * DN에서 RDN 배열 추출.
	 */
	public static String[] getRDN(String dn) {
		/*
		 * agSso=/,os=cu
		 * 
		 * Result : agSso=/, os=cu
		 */
		try {
			String[] rdns = null;
			int index = 0;
			// The appended comma ends the last RDN, and each RDN is trimmed.
			KAStringTokenizer st = new KAStringTokenizer(dn + ",", ",");
			if(st.countToken() <= 0) {
				return null;
			}
			rdns = new String[st.countToken()];
			while(st.hasMoreTokens()) {
				rdns[index++] = st.nextToken().trim();
			}
			return rdns;

		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * URL에서 부모 URL 추출.
	 */
	public static String getParentUrl(String url) {
		String parentUrl = "";
		int index = 0;

		try {
			
			// Null is returned as is, and "/" gives "". Otherwise one trailing slash is dropped
			// first: "/a/b/" gives "/a", "/a" gives "/", and a path with no slash gives null.
			if(isNull(url)) return url;
			if(isRootUrl(url)) return "";
			url = removeEndSeparate(url);
			index = url.lastIndexOf("/");
			if(index == -1) {
				return null;
			} else if(index == 0) {
				return "/";
			} else {
				parentUrl = url.substring(0, index);
				return parentUrl;
			}
		} catch(Exception ex) {}
		return null;
	}
	
	/**
	 * URI에서 말단객체 URI 추출.
	 */
	public static String getName(String url) {
		int index = 0;
		String name = null;
		if (isNull(url))
			return url;

		if (isRootUrl(url))
			return "";

		// For example, "/a/b/" gives "b".
		url = removeEndSeparate(url);

		index = url.lastIndexOf("/");
		if(index == -1) {
			return null;
		} else {
			name = url.substring(index+1);
			return name;
		}
	}
	
	/**
	 * URL 생성.
	 */
	public static String makeURL(String host, String port, String uri) {
		String retURL = null;
		if(!uri.startsWith("/")) uri = "/" + uri;
		retURL = "http://" + host + ":" + port + uri;
		return retURL;
	}
	
	/**
	 * key=value 형태의 문자열에서 key,value 추출.
	 */
	public static String[] parsingKeyValue(String query, String deli) throws Exception {
		int index = 0;
		String ret[] = new String[2];
		String key = null;
		String value = null;
		
		// Splits at the first deli and trims both sides. "a = b" gives {"a","b"}, and "a=" gives
		// {"a",""}. Input without deli throws.
		if ((index = query.indexOf(deli)) == -1)
			throw new Exception("incorrect Key, Value.");
		
		key = query.substring(0, index);
		if (index + 1 == query.length())
			value = "";
		else
			value = query.substring(index + 1);

		ret[0] = key.trim();
		ret[1] = value.trim();

		return ret;
	}
	
	/**
	 * 문자열의 모두숫자 유무 체크.
	 */
	public static boolean isDigit(String str) {
		// An empty string returns true.
		for (int i = 0; i < str.length(); i++) {

            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }

        return true;
	}
	
	/**
	 * URL의 종단 구분자 제거.
	 */
	private static String removeEndSeparate(String url) {
		// Only one trailing slash is removed, and "/" is left intact.
		if (!isRootUrl(url) && url.endsWith("/"))
			return url.substring(0, url.length() - 1);
		else
			return url;
	}
	
	private static boolean isRootUrl(String url) {
		if (url.equals("/"))
			return true;
		else
			return false;
	}
	
	/**
	 * milliseconds 기준 문자열 포맷으로 변환 (yyyy-MM-dd HH:mm:ss)
	 */
	public static String timetostring(long time) {
		return toString(new Date(time));
	}
	
	/**
	 * 입력 Date타입을 yyyy-MM-dd HH:mm:ss 날짜형식의 문자열로 반환.
	 */
	public static String toString(Date d) {
		String ret = null;

		try {
			// A null date makes format throw, and the method then returns null.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ret = df.format(d);
		} catch(Exception e) {}
		return ret;
	}
	
	/**
	 * 임의의 Key를 입력 받을때까지 수행.
	 */
	public static void pressAnyKey() {

		try {
			DataInputStream in = new DataInputStream(System.in);
			// readChar blocks until two bytes arrive, and any error is ignored.
			in.readChar();
		} catch(Exception e) {}
	}
	
	/**
	 * 파일 존재유무 체크.
	 */
	public static boolean isExistFile(String s) {
		File f = new File(s);
		if (f.exists())
			return true;
		return false;
	}
	
	/**
	 * 파일 삭제.
	 */
	public static void deleteFile(String s) {
		File f = new File(s);
		if(f.exists()) f.delete();
	}
	
	/**
	 * <PRE>
	 * 입력받은 패스워드 생성 시간과 패스워드 만료 시간(months)을 비교하여 만료
	 * 유무를 확인한다.
	 * 패스워드 생성 시간이 현재 시간과 비교하여 만료 시간을 넘었는지 여부를 판단하여 결과를 넘겨준다.
	 * </PRE>
	 * 
	 * @param passwdCreateTime
	 *            패스워드 생성 시간
	 * @param passwdExpireMonth
	 *            패스워드 만료 시간(months)
	 * @return boolean
	 */
	public static boolean isPasswdExpired(String passwdCreateTime,
			int passwdExpireMonth) {
		try {

			// A period of 0 months or an empty create time never expires. A null create time
			// throws inside the try and ends as false.
			if ((passwdExpireMonth == 0) || (passwdCreateTime.equals("")))
				return false;

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			Date now = new Date();
			// The current time is formatted and reparsed with the same pattern, so both sides are
			// compared after the same round trip. A create time the pattern cannot parse gives
			// null, which makes setTime throw, so the result is false.
			String currString = formatter.format(now);
			ParsePosition pos = new ParsePosition(0);
			Date createDate = formatter.parse(passwdCreateTime, pos);
			ParsePosition pos1 = new ParsePosition(0);
			Date currDate = formatter.parse(currString, pos1);

			Calendar expireTime = Calendar.getInstance();
			expireTime.setTime(createDate);
			// Calendar.add clamps to the last valid day of the target month.
			expireTime.add(Calendar.MONTH, passwdExpireMonth);

			Calendar currTime = Calendar.getInstance();
			currTime.setTime(currDate);

			// The password counts as expired from the exact expiry instant onward.
			if (!currTime.before(expireTime)) {
				return true;
			} else {
				return false;
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}
	
	
	/**
	 * <PRE>
	 * 사내 IP인지를 확인합니다.  
	 * ip가 사내 IP 정보(첫 '*' 이전 부분)로 시작하는지로 판단합니다
	 * </PRE>
	 * 
	 * @param ip 확인할 ip address
	 * @param internal internal ip address 
	 * @return boolean
	 */
	public static boolean isInterIP(String ip, String internal) {
		
		// Only the text before the first "*" is used, and the match is a plain string prefix. A
		// prefix without a trailing dot therefore also matches longer numbers in its last part.
		KAStringTokenizer stk = new KAStringTokenizer(internal, "*");
		
		String internalPrefix = stk.nextToken();
		
		if (ip.startsWith(internalPrefix))
			return true;
		else
			return false;
	}
	
	/**
	 * URL에서 호스트 정보(scheme 다음의 첫 비어있지 않은 토큰) 추출.
	 */
	public static String getHostInfo(String url ) {
		
		KAStringTokenizer stk = new KAStringTokenizer(url, "/");
		String tokens[] = stk.getTokens();
		String result = null ;
		
		if ( tokens.length < 2 ) 
			return null;
		else {
			// Token 0 is the scheme and is skipped. The first non-empty token after it is
			// returned, host and port together, such as "host:80".
			for(int i = 1; i<tokens.length; i++) {
				if(!tokens[i].equals(""))
				{
					result = tokens[i];
					break;
				}
			}
			
		}
		
		return result;
		
		
	}

}
