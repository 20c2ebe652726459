/*
 * Opens an HTTP connection to an endpoint, either given whole or built from host, port and path,
 * using the given method or GET by default. It then reads the whole response body into a String
 * and closes the connection. The URL and connection are kept in fields, so connect must run before
 * recvHTTPData and disConnect. Failures while connecting are rethrown as SSOException, while read
 * failures return null.
 */
package com.eldelor.access.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * EldeLor HTTP connection: HTTP관련 기능
 * 
 */
public class KAHttpConnection {

	private static Logger Loger = Logger.getLogger(KAHttpConnection.class.getName()) ;
	
	URL url = null;
    HttpURLConnection conn = null;
    String protocol="HTTP";
    

    public void connect(String ip, int port, String uri) throws SSOException {
        connect("GET", "http://" + ip + ":" + port + "/" + uri);
    }

    public void connect(String ip, int port, String method, String uri) throws SSOException {
        connect(method, "http://" + ip + ":" + port + "/" + uri);
    }

    public void connect(String endpoint) throws SSOException {
        connect("GET", endpoint);
    }

    public void connect(String method, String endpoint) throws SSOException {
        try {
        	Loger.debug(endpoint);
            url = new URL(endpoint);
            conn = (HttpURLConnection)url.openConnection();
            // No request body is written, and input is enabled so the response can be read
            // afterwards.
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestMethod(method);
            conn.connect();
        } catch (ProtocolException ex) {
            throw new SSOException("Protocol incorrect." + ex.toString());
        } catch (IOException ex) {
            throw new SSOException("Fail in I/O" + ex.toString());
        }
    }

    /**
     * Decodes the body with the platform default charset and returns null if reading fails.
     */
    public String recvHTTPData() {
        byte[] res = null;
        String body = null;
        try {
            InputStream in = conn.getInputStream();
            // A length of -1 means no Content-Length header was given, so the body is read one
            // byte at a time until the end of the stream.
            if (conn.getContentLength() < 0) {
            	Loger.error( "Error:: ContentLength is negative." );
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	byte[] byte_in = new byte[1];
            	while( in.read(byte_in) >= 0 ) {
            		baos.write(byte_in);
            	}
            	body = new String( baos.toByteArray() );
            	return body;
            }
            else {
            	res = new byte[conn.getContentLength()];
            	DataInputStream dis = new DataInputStream(in);
            	// readFully blocks until exactly the advertised number of bytes arrive, or it
            	// throws EOFException, which leads to null.
            	dis.readFully(res);
            }
            body = new String(res);
            
        } catch (IOException ex) {
            return null;
        }			
        return body;
    }

    public void disConnect() {
    	
        if (conn != null) conn.disconnect();
    }
    
    //http or https
	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

}
