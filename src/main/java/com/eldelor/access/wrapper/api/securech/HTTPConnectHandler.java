/*
 * Sends one HTTP request per call over a raw socket and pulls the payload out of the reply.
 * sendNReceiveMsg opens a socket with connect, writes the text built by makeHttpRequestMsg and
 * makeParamStr, reads until the server closes, and always closes the streams through
 * releaseSocket. The sessionId field is shared state across calls: a matching Set-Cookie in one
 * reply is stored, and every later request on the same instance sends it back as a Cookie header.
 */
package com.eldelor.access.wrapper.api.securech;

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

import org.apache.log4j.Logger;

public class HTTPConnectHandler {
	
	private String lhead = " [HTTPConnectHandler] ";
	private static final Logger log = Logger.getLogger(HTTPConnectHandler.class);
	
	public static final String CRLF = "\r\n";
	
	public int port = 0;
	public String host = null;
	/**
	 * Starts null, so no Cookie header is sent until a reply sets it or setSessionId is called.
	 */
	public String sessionId = null;
	public String sessionIdHeader = null;
	
	public HTTPConnectHandler(String host, int port){
		this.host = host;
		this.port = port;
		if(log.isDebugEnabled())
			log.debug(lhead + "create obj: " + host + ":" + port);
		
	}

	public void setSessionId(String sessId){
		sessionId = sessId;
	}
	
	public void setSessionIdHeader(String sessIdHead){
		sessionIdHeader = sessIdHead;
		if(log.isDebugEnabled())
			log.debug(lhead + "set SessionId Header: " + sessIdHead);
	}
	
	public Socket connect() throws IOException{
		
		InetSocketAddress isa = new InetSocketAddress(host, port);
		Socket socket = new Socket();
		// The connect attempt gives up after 500 ms, and each later read blocks at most 5000 ms
		// before throwing SocketTimeoutException.
		socket.connect(isa, 500);
		socket.setSoTimeout(5000);

		return socket;
	}
	
	public String makeHttpRequestMsg(String url, Map paramMap, String method){
		
		String httpReqMsg = null;
		String paramStr = makeParamStr(paramMap);
		
		// Any method other than "get" in any case is sent as POST. GET carries the parameters in
		// the query string; POST carries them in the body.
		if(method.equalsIgnoreCase("get")){
			httpReqMsg = "GET " + url + "?" + paramStr + " HTTP/1.1" + CRLF;
		}else{
			httpReqMsg = "POST " + url + " HTTP/1.1" + CRLF;
		}
		
		// The cookie name comes from sessionIdHeader, so a null name is written as the text
		// "null".
		if(sessionId != null){
			httpReqMsg += "Cookie: " + sessionIdHeader + "=" + sessionId + CRLF;
		}
		httpReqMsg += "Host: " + host + CRLF;
		httpReqMsg += "Accept: text/html, application/xhtml+xml, */*" + CRLF;
		httpReqMsg += "Connection: close" + CRLF;
		
		if(method.equalsIgnoreCase("get")){
			httpReqMsg += CRLF;
			httpReqMsg += CRLF;
		}else{
			httpReqMsg += "Content-Type: application/x-www-form-urlencoded" + CRLF;
			httpReqMsg += "Accept-Encoding: gzip, deflate" + CRLF; 
			// The length is counted in chars of paramStr, e.g. "cmd=hello" gives Content-Length 9.
			httpReqMsg += "Content-Length: " + paramStr.length() + CRLF;
			httpReqMsg += CRLF;
			httpReqMsg += paramStr;
		}
		
		if(log.isDebugEnabled())
			log.debug(lhead + "Make Http Request Msg: \n" + httpReqMsg);
		
		return httpReqMsg;
		
	}
	
	public String makeParamStr(Map paramMap) {
		
		String paramStr = "";
		
		// A null or empty map yields an empty string. Values are appended as they are, without URL
		// encoding, and their order follows the map's key iteration.
		if(paramMap != null){
			
			String key;
			Iterator iter = paramMap.keySet().iterator();
			while(iter.hasNext()){
				
				key = (String)iter.next();
				paramStr += key + "=" + paramMap.get(key) + "&";
				
			}
			
		}

		// Drops the trailing separator, e.g. {a=1,b=2} builds "a=1&b=2&" and returns "a=1&b=2".
		if(paramStr.endsWith("&")){
			paramStr = paramStr.substring(0, paramStr.lastIndexOf("&"));
		}
		
		return paramStr;
		
	}
	
	public String sendNReceiveMsg(String url, Map paramMap, String method){
		
		Socket socket = null;
		BufferedReader reader = null;
		BufferedOutputStream os = null;
		
		String line = null;
		String result = null;
		
		try {
			
			socket = connect();
			if(log.isDebugEnabled())
				log.debug(lhead + "Open Connection");

			os = new BufferedOutputStream(socket.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
			os.write(makeHttpRequestMsg(url, paramMap, method).getBytes());
			os.flush();
			
			// The request asks for Connection: close, so the server ending the stream makes
			// readLine return null and ends the loop.
			while((line = reader.readLine()) != null){

	            if(sessionIdHeader != null && line.startsWith("Set-Cookie:")){
	            	
	            	int idx = line.indexOf(sessionIdHeader);
	            	if(idx > 0){
	            		
	            		// Skips the cookie name and one more char for '='. For "Set-Cookie:
	            		// JSID=abc; Path=/" with header JSID, idx is 12, the cut starts at 17 and
	            		// gives "abc; Path=/", and then "abc".
	            		String cookieValue = line.substring(idx+sessionIdHeader.length()+1);
	            		int semicolonIdx = cookieValue.indexOf(";");
	            		if(semicolonIdx >= 0){
	            			cookieValue = cookieValue.substring(0, semicolonIdx);
	            		}
	            		setSessionId(cookieValue);
	            		
	            	}
	            	
	            }
	            if(line.startsWith("RESP_MSG|")){
	            	
	            	// If several lines carry this prefix, the last one wins.
	            	result = line.substring("RESP_MSG|".length());
	            	
	            }
	            
	        }
			
			
		} catch (IOException e) {
			// A read timeout lands here too, so a result found before the timeout is still
			// returned; if none was found, null is returned.
			log.error("IOException " + e.getMessage(), e);
		} finally {
			
			releaseSocket(reader, os, socket);
			
		}
		
		if(log.isDebugEnabled())
			log.debug(lhead + "Parsed Response: " + result);
		
		return result;
		
	}
	
	/**
	 * Closes the reader, the stream, then the socket, swallowing each close failure so one failure
	 * does not stop the later closes.
	 */
	public void releaseSocket(BufferedReader reader, OutputStream os, Socket socket){
		
		if(log.isDebugEnabled())
			log.debug(lhead + "Release Socket");
		
		if(reader != null){
			
			try {
				
				reader.close();
				reader = null;
				
			} catch (Exception e) {
				reader = null;
			}finally{
				reader = null;
			}
		}
		
		if(os != null){
			
			try {
				
				os.close();
				os = null;
				
			} catch (Exception e) {
				os = null;
			}finally{
				os = null;
			}
		}
		
		if(socket != null){
			
			try {
				
				socket.close();
				socket = null;
				
			} catch (Exception e) {
				socket = null;
			}finally{
				socket = null;
			}
		}
		
	}
	
	public String getCurrentDate(){
		
		 // A new formatter is built per call and uses the JVM default time zone.
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 return format.format(new Date(System.currentTimeMillis()));
		 
	}
	
}
