package com.eldelor.access.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

/** 
 * HTTP Connection Class.
 *
 * <p> HTTP Layer 에 대한 Connection 방식을 제공.
 */
public class KAHttpConnection
{
	private URL url = null;
	/**
	 * Each connect call replaces url and conn, so one instance tracks a single connection at a
	 * time.
	 */
	private HttpURLConnection conn = null;
	private OutputStream os = null;
	private InputStream in = null;
	private String protocol = "HTTP";
	/** Request headers that connect(method, endpoint) sends. */
	private HashMap reqHeaders = new HashMap();

	/**
	 * Connection 후 Read Timeout시간 지정. default = 5000msec
	 */
	private long readTimeout = 5000L;

	/**
	 * Connection 후 접속을 시도할때의 Timeout시간 지정. default = 5000msec
	 */
	private long connectTimeout = 5000L;

	public KAHttpConnection()
	{
	}

	public void addReqHeader(String key, String value) {
		reqHeaders.put(key, value);
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Connection 생성함수. (GET Method로 동작)
	 *
	 * @param ip ipaddress
	 * @param port port#
	 * @param uri uri
	 * @exception com.eldelor.access.util.SSOException Connection 실패시 발생.
	 */
	public void connect(String ip, int port, String uri) throws SSOException
	{
		connect("GET", protocol.toLowerCase() + "://" + ip + ":" + port + "/" + uri);
	}
	
	/**
	 * Connection 생성함수.
	 *
	 * @param method GET, POST
	 * @param ip ipaddress
	 * @param port port
	 * @param uri uri
	 * @exception com.eldelor.access.util.SSOException  Connection 실패시 발생.
	 */
	public void connect(String ip, int port, String method, String uri) throws SSOException
	{
		connect(method, protocol.toLowerCase() + "://" + ip + ":" + port + "/" + uri);
	}

	/**
	 * Connection 생성함수.(GET Method로 동작)
	 *
	 * @param endpoint endpoint
	 * @exception com.eldelor.access.util.SSOException  Connection 실패시 발생.
	 */
	public void connect(String endpoint) throws SSOException
	{
		connect("GET", endpoint);
	}

	/**
	 * Connection 생성함수.(GET Method로 동작)
	 *
	 * @param endpoint endpoint
	 * @param uri uri
	 * @param temp 
	 * @exception com.eldelor.access.util.SSOException Connection 실패시 발생.
	 */
	public void connect(String endpoint, String uri, String temp) throws SSOException
	{
		if (endpoint.endsWith("/"))
			connect("GET", endpoint + uri);
		else		
			connect("GET", endpoint + "/" + uri);
	}

	public void connect(String method, String endpoint) throws SSOException
	{
		// ProtocolException extends IOException, so its catch must stay ahead of the IOException
		// one. A malformed URL falls into the I/O branch, and a non-HTTP URL fails the cast and
		// falls into the generic branch.
		try
		{
			url = new URL(endpoint);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setConnectTimeout((int)connectTimeout);
			conn.setReadTimeout((int)readTimeout);
			conn.setRequestMethod(method);
			for (Iterator it = reqHeaders.keySet().iterator(); it.hasNext();) {
				String key = (String)it.next();
				conn.setRequestProperty(key, (String)reqHeaders.get(key));
			}
			conn.connect();
		}
		catch(ProtocolException ex)
		{
			throw new SSOException("Protocol incorrect." + ex.toString());
		}
		catch(IOException ex)
		{ 
			throw new SSOException("Fail in I/O" + ex.toString());
		}
		catch(Exception ex)
		{
			throw new SSOException("UnKnown Exception" + ex.toString());
		}
	}

	/**
	 * Connection 생성함수.(POST Method로 동작)
	 *
	 * @param endpoint endpoint
	 * @param postData postData
	 * @exception com.eldelor.access.util.SSOException Connection 실패시 발생.
	 */
	public void connectPost(String endpoint, String postData) throws SSOException
	{
		try
		{
			url = new URL(endpoint);
			conn =(HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout((int)connectTimeout);
			conn.setReadTimeout((int)readTimeout);
			conn.setRequestMethod("POST");
			// Getting the output stream already opens the connection, so the later connect() call
			// is ignored. The body is encoded with the platform default charset.
			os = conn.getOutputStream();
			os.write(postData.getBytes());
			conn.connect();
		}
		catch(ProtocolException ex)
		{
			throw new SSOException("Protocol incorrect." + ex.toString());
		}
		catch(IOException ex)
		{
			throw new SSOException("Fail in I/O" + ex.toString());
		}
	}

	/**
	 * HTTP 수신함수.
	 */
	public String recvHTTPData()
	{
		// A connect call must come first, because conn is dereferenced without a null check. An
		// error status from the server surfaces as an IOException and yields null.
		byte res[] = null;
		String body = null;
		try
		{
			in = conn.getInputStream();
			// A negative length means the server sent no length, as with chunked replies. The body
			// is then read one byte at a time until end of stream.
			if(conn.getContentLength() < 0)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte byte_in[] = new byte[1];
				while(in.read(byte_in) >= 0)
					baos.write(byte_in);
				body = new String(baos.toByteArray());
				baos.close();
				return body;
			}
			
			// With a known length, readFully needs exactly that many bytes. An early end raises
			// EOFException and the method returns null.
			res = new byte[conn.getContentLength()];
			DataInputStream dis = new DataInputStream(in);
			dis.readFully(res);
			body = new String(res);
			dis.close();
			return body;
		}
		catch(IOException ex)
		{
			return null;
		} //IOException
	}

	/**
	 * Connection 해제함수.
	 */
	public void disConnect()
	{
		// Only connectPost sets os. The fields keep their last values after closing.
		StreamCloser.closeOutputStream(os);
		StreamCloser.closeInputStream(in);
		if(conn != null)
			conn.disconnect();
	}

	/**
	 * 사용할 Protocol(HTTP or HTTPS) 설정.
	 * @param protocol protocol
	 */
	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * 사용할 Protocol(HTTP or HTTPS) 반환.
	 * @return String HTTP 또는 HTTPS
	 */
	public String getProtocol()
	{
		return this.protocol;
	}

}
