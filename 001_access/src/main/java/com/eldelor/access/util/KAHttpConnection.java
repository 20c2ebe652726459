/*
 * Wraps one HttpURLConnection at a time for a plain request and response. A connect overload opens
 * the connection with the chosen method and two-second timeouts, stores it in conn, and turns
 * connection failures into SSOException. recvHTTPData then reads the body from that stored
 * connection, so it must follow a successful connect, and disConnect releases it.
 */
package com.eldelor.access.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class KAHttpConnection {
  /**
   * for log
   */
  private static org.apache.log4j.Logger Loger = org.apache.log4j.Logger.getLogger(KAHttpConnection.class.getName());

  URL url = null;

  HttpURLConnection conn = null;
  
  String protocol = "HTTP";
  
  String lhead = "[KAHttpConnection] ";

  /**
   * Milliseconds, applied to every connection opened by connect.
   */
  int readTimeout = 2000;
  int connTimeout = 2000;
  
  public KAHttpConnection() {}

  
  public void connect( String ipaddr, int port, String cgi ) throws SSOException
  {
    connect( "GET", "http://" + ipaddr + ":" + port + "/" + cgi );
  }

  public void connect( String ipaddr, int port, String httpMethod, String cgi ) throws SSOException
  {
    connect( httpMethod, "http://" + ipaddr + ":" + port + "/" + cgi );
  }

  public void connect( String httpAddr ) throws SSOException
  {
    connect("GET",httpAddr);    
  }
  /**
  * HTTP 연결을 설정한다.
  *
  * @param httpMethod String HTTP 메소드
  * @param httpAddr String   HTTP 주소
  */
  public void connect( String httpMethod, String httpAddr ) throws SSOException
  {
    try {
      // The address is logged either way: bare at debug level, or with the lhead prefix at info
      // level.
      if (Loger.isDebugEnabled()) {
         Loger.debug(httpAddr);
      } else {
         Loger.info(this.lhead + httpAddr);
      }
      
      url = new URL(httpAddr);
      conn = (HttpURLConnection)url.openConnection();	  

      // No request body is written; only the response is read.
      conn.setDoOutput(false);
      conn.setDoInput(true);

      conn.setRequestMethod(httpMethod);
      conn.setReadTimeout(this.readTimeout);
      conn.setConnectTimeout(this.connTimeout);
      conn.connect();

    } catch(ProtocolException ex) {
      // SocketTimeoutException and ProtocolException are both IOExceptions, so they must be caught
      // before the general branch to keep their own messages.
      throw new SSOException("Protocol incorrect."+ex.toString());
    } catch(SocketTimeoutException ex) {
      throw new SSOException("SocketTimeoutException from "+httpAddr+" due to "+ex.toString());
    } catch(IOException ex){
      throw new SSOException("Fail in I/O"+ex.toString());
    }	
    
  }

  /**
  * HTTP 응답 본문을 수신한다.
  *
  * @return String  수신한 본문, 실패 시 null
  */
  public String recvHTTPData(){
    byte[] res = null;
    String body = null;
    try {
      InputStream in = conn.getInputStream();

      // A negative length, such as -1 when the size is unknown, makes the stream be read one byte
      // at a time until it ends.
      if(conn.getContentLength() < 0){
        Loger.error("Error:: ContentLength is negative.");
        ByteArrayOutputStream  baos = new ByteArrayOutputStream();
        int byte_size = 1;
        byte[] byte_in = new byte[byte_size];
        while(in.read(byte_in) >= 0){
          baos.write(byte_in);
        }
        // 일단 String ..
        body = new String(baos.toByteArray());
        return body;
      }
      
      // With a known length such as 120, exactly 120 bytes are read, and if the stream ends early
      // the IOException makes this return null.
      res = new byte[conn.getContentLength()];
      DataInputStream dis = new DataInputStream (in);
      dis.readFully(res);
      
    } catch(IOException ex){
      Loger.error(this.lhead + " recvHTTPData() " + ex.toString());	    
      return null; 
    }
    
    // 일단 String ..
    body = new String(res);
    return body;
  }

  /**
   * Disconnect socket
   *
   */  
  public void disConnect() {
    // Does nothing if no connection was ever opened.
    if( conn != null ) conn.disconnect();    	
  }
  
  /**
   * @return Returns the protocol.
   */
  public String getProtocol() {
    return protocol;
  }
  /**
   * @param protocol The protocol to set.
   */
  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }
}
