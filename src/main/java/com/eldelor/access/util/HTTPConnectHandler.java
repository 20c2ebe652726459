/*
 * Builds the request text in makeHttpRequestMsg, with parameters from makeParamStr, and opens a
 * fresh socket with the configured timeouts in connect. sendNRecieveMsg then writes the request,
 * reads the reply line by line and releases the socket in a finally block. The instance carries
 * state across calls: sessionIdHeader must be set before a call for sessionId to be captured, and
 * each reply that carries the cookies overwrites sessionId and tokenCookie. Tracing through
 * logTrace is controlled by the static isDebug flag.
 */
package com.eldelor.access.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends one hand-built HTTP/1.0 request per call over a plain socket, so the reply comes unchunked,
 * returns the response body as text, and captures cookie values from Set-Cookie headers.
 */
public class HTTPConnectHandler {
	
	private String 	lhead 		= " [HTTPConnectHandler] ";
	public static final String CRLF  = "\r\n";
	/**
	 * This is static, so one switch turns tracing on or off for every instance.
	 */
	public static boolean isDebug = false;
	
	/** Asks for a gzip or deflate reply, which sendNRecieveMsg does not decompress. */
	public boolean 	isDef 	= false;
	public int 		port   	= 0;
	public String 	host		= null;
	
	/**
	 * Filled from any Set-Cookie line that contains the fixed token cookie name checked in
	 * sendNRecieveMsg, but only while sessionIdHeader is set.
	 */
	public String tokenCookie = null;
	/**
	 * Both timeouts are in milliseconds and are cast to int in connect. A read that waits longer
	 * than readTimeout throws SocketTimeoutException out of sendNRecieveMsg, and zero means no
	 * limit for either timeout.
	 */
	public long readTimeout = 500L;
	public long connectTimeout = 5000L;

	public long getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	public long getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public HTTPConnectHandler( String host, int port ) {
		this.host = host;
		this.port = port;
		logTrace("create obj, "+host+":"+port);
	}
	public void setSessionId(String sessId)
	{
	    this.sessionId = sessId;
	}
	
	public String getTokenCookie() {
		return tokenCookie;
	}
	public void setTokenCookie(String tokenCookie) {
		this.tokenCookie = tokenCookie;
	}
	
	/**
	 * sessionId holds the last value captured for the cookie named by sessionIdHeader; while
	 * sessionIdHeader is null, no Set-Cookie line is examined.
	 */
	public String sessionId = null;
	public String sessionIdHeader = null;
    
	public void setSessionIdHeader(String sessIdHead)
	{
	    sessionIdHeader = sessIdHead;
	    logTrace("set SessionId Header, " + sessIdHead);
	}
	
	public Socket connect() throws IOException
	{
	    // Each call makes a new socket; the caller owns it and must close it, as sendNRecieveMsg
	    // does through releaseSocket.
	    InetSocketAddress isa = new InetSocketAddress(this.host, this.port);
        Socket socket = new Socket();
        socket.connect(isa, (int) connectTimeout);
        socket.setSoTimeout((int) readTimeout);
        return socket;
	}
	
	public String makeHttpRequestMsg(String url, Map paramMap, String method) {
		String httpReqMsg = null;
		String paramStr = makeParamStr(paramMap);
		// Any method other than a case-insensitive "get" is sent as POST, and method must not be
		// null. GET always appends "?", so {a=1} on /p gives "GET /p?a=1 HTTP/1.0" and an empty
		// map gives "/p?".
		if(method.equalsIgnoreCase("get")) {
			httpReqMsg = "GET "+url+"?"+paramStr+" HTTP/1.0"+CRLF;
		} else {
			httpReqMsg = "POST "+url+" HTTP/1.0"+CRLF;
		}
		httpReqMsg += "Host: "+this.host+":"+this.port+CRLF;
		httpReqMsg += "Accept: text/html, application/xhtml+xml, */*"+CRLF;
		httpReqMsg += "Pragma: no-cache"+CRLF;
		httpReqMsg += "Connection: close"+CRLF;
		if(method.equalsIgnoreCase("get")) {
			// The header block ends at the first blank line; a GET carries no body.
			httpReqMsg += CRLF;
			httpReqMsg += CRLF;
		} else {
			httpReqMsg += "Content-Type: application/x-www-form-urlencoded"+CRLF;
			if(isDef) {
			httpReqMsg += "Accept-Encoding: gzip, deflate"+CRLF;
			}
			// Content-Length counts the bytes of the default charset, which getBytes() sends.
			httpReqMsg += "Content-Length: "+paramStr.getBytes().length+CRLF;
			httpReqMsg += CRLF;
			httpReqMsg += paramStr;
		}
		logTrace("Make Http Request Msg, \n"+httpReqMsg);
		return httpReqMsg;
	}
	
	/**
	 * Keys must be Strings, and values are inserted as given, without URL encoding; the order of
	 * the pairs follows the map's key iteration. {a=1, b=2} builds "a=1&b=2&" and the trailing &
	 * is then cut; a null or empty map gives "".
	 */
	public String makeParamStr(Map paramMap) {
		String paramStr = "";
		if(paramMap != null){
			Iterator iter = paramMap.keySet().iterator(); 
			while(iter.hasNext()) { 
			   String key = (String)iter.next(); 
			   paramStr += key+"="+paramMap.get(key)+"&";
			}
		}
		if(paramStr.endsWith("&")) {
			paramStr = paramStr.substring(0,paramStr.lastIndexOf("&"));
		}
		return paramStr;
	}
	
	public String sendNRecieveMsg(String url, Map paramMap, String method) throws IOException {
		Socket 					socket 	= null;
		BufferedReader 			reader 	= null;
		BufferedOutputStream 	os 		= null;
		String 					line 	= null;
		String					result	= null;
		try {
			socket = connect();
			logTrace("Open Connection");
			os = new BufferedOutputStream ( socket.getOutputStream() );
			// The reply is decoded with the platform default charset.
			reader = new BufferedReader ( new InputStreamReader ( socket.getInputStream() ) );
			os.write	(makeHttpRequestMsg(url, paramMap, method).getBytes());
			os.flush();
			boolean isBody = false;
			StringBuffer sb = new StringBuffer();
			// Reads until the server closes the connection, which the Connection: close header
			// asks for, or until the read timeout throws.
			while ( (line = reader.readLine()) != null) {
			    // Header matching runs on every line, body lines included. The cookie name must
			    // appear after position 0, and the value starts one character past it, skipping
			    // '='. Example: header JSID and "Set-Cookie: JSID=abc; Path=/" give idx 12, start
			    // 17 and the value "abc".
			    if (sessionIdHeader != null && line.startsWith("Set-Cookie:"))
			    {
    			    int idx = line.indexOf(sessionIdHeader);
    			    if (idx > 0)
    			    {
        			    String cookieValue = line.substring(idx + sessionIdHeader.length() + 1);
        			    if(cookieValue.indexOf(";") >= 0) {
        			    cookieValue = cookieValue.substring(0, cookieValue.indexOf(";"));
        			    }
        			    setSessionId(cookieValue);
    			    }
    			    idx = line.indexOf("_sso_token_domino");
    			    if (idx > 0)
    			    {
                        String cookieValue = line.substring(idx + "_sso_token_domino".length() + 1);
                        if(cookieValue.indexOf(";") >= 0) {
                        cookieValue = cookieValue.substring(0, cookieValue.indexOf(";"));
                        }
                        setTokenCookie(cookieValue);
    			    }
			    }
				// isBody is set only after the blank line is seen, so the status line, the headers
				// and the blank separator are left out; each body line is trimmed and ended again
				// with CRLF.
				if (isBody)
					sb.append(line.trim()).append(CRLF);
				if(line.trim().length() == 0) {
					isBody = true;
				}
			}
			// Trimming drops the final CRLF; a reply with no blank line yields "".
			result = sb.toString().trim();
		} finally {
			// This runs on exceptions too, and in that case nothing is returned or logged.
			releaseSocket(reader, os, socket);
		}
		logTrace("Parsed Response, "+result);
		return result;
	}
	
	
	/**
	 * Each close has its own try, so one failure does not skip the rest; errors are swallowed.
	 */
	public void releaseSocket(BufferedReader reader, OutputStream os, Socket socket) {
		logTrace("Release Socket");
		if ( reader != null ) {
			try {
				reader.close();
			} catch ( Exception e ) {} finally { reader = null; }
		}
		if ( os != null ) {
			try {
				os.close();
			} catch ( Exception e ) {} finally { os = null; }
		}
		if( socket != null ) {
			try {
				socket.close();
			} catch ( Exception e ) {} finally { socket = null; }
		}
	}

	/**
	 * Null is ignored. With debugging on, a String is printed in full, a byte array only as its
	 * length, and any other type as an empty line.
	 */
	public void logTrace(Object obj) {
		if(obj == null) {
			return;
		}
		if(isDebug) {
			StringBuffer log = new StringBuffer();
			if(obj instanceof String) {
				log.append(getCurrentDate()).append(lhead).append( (String)obj );
			} else if(obj instanceof byte[]) {
				byte[] data = (byte[]) obj;
				log.append(getCurrentDate()).append(lhead).append( data.length ).append(" bytes, ").append("");
			}
			System.out.println( log.toString() );
		}
	}
	
    /**
     * A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
     */
    public String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis())); 
    }
    
}
