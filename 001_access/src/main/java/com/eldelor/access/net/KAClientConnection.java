/*
 * Client side of a length-framed packet protocol to one host and port, over a plain socket or over
 * a KASSLClientConnection when setSecure(true) precedes connect. A packet is one opcode byte, then
 * a 4-byte record count in multi-record mode, then each record as a 4-byte length and its UTF-8
 * bytes. In secure mode the same bytes are built in memory and exchanged with the SSL connection
 * as one block. A plain connect with a connect timeout runs on a daemon helper thread that hands
 * back the socket through m_socket and wait/notify on this object.
 */
package com.eldelor.access.net;

import com.eldelor.access.util.KAPacket;
import com.eldelor.access.util.SSOException;
import com.eldelor.ee2e.EE2EException;
import com.eldelor.ee2e.KASSLClientConnection;
import com.eldelor.ee2e.KASSLContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;

public class KAClientConnection
{
	private DataInputStream m_dis = null;
	private DataOutputStream m_dos = null;
	private boolean  isDebug = false;
	private boolean m_bIsMultiRecord = true;
	private int m_connectTimeout = 0;
	private int m_readTimeout = 0;
	private Socket m_socket = null;
	private String m_host = null;
	private int m_port = 0;
	private SSOException m_exception=null;
	private String m_key = null;
	private Thread m_thread = null;
	protected boolean m_bIsSecure = false;
	protected KASSLClientConnection m_sslConnection = null;
	protected KASSLContext sslContext = null;
		
	public final static int CLINET_CONNECTION = 0;
	public final static int SERVER_CONNECTION = 1;
	public final static int MegaByte = 1048576;
	
	public KAClientConnection( int port )
		throws IOException
	{
		this("127.0.0.1", port, 0, 0);
	}

	public KAClientConnection( String host, int port )
		throws IOException
	{
		this(host, port, 0, 0);
	}

	public KAClientConnection( String host, int port, int timeout )
		throws IOException
	{
		this(host, port, timeout, 0);
	}

	/**
	 * Timeouts arrive in seconds and are kept in milliseconds; 0 means none. For example, a
	 * readTimeout of 5 is stored as 5000.
	 */
	public KAClientConnection( String host, int port, int readTimeout, int connTimeout )
	{
		m_host = host;
		m_port = port;
		m_readTimeout = readTimeout * 1000;
		m_connectTimeout = connTimeout * 1000;
		
	}

	public void connect()
		throws SSOException
	{
		// The secure flag is read only here, so setSecure must come before connect.
		if ( m_bIsSecure ) sslConnect();
		else plainConnect();
	}

	public void sslConnect()
		throws SSOException
	{	
		m_sslConnection = new KASSLClientConnection(m_host, m_port, m_readTimeout, m_connectTimeout);
	
		try {		        
				m_sslConnection.connect();
				// The handshake follows the socket connect; an EE2EException is converted into an
				// SSOException that keeps its AAA result code.
				m_sslConnection.doHandShake();
		} catch(EE2EException ex) {
			throw new SSOException(ex.getMessage(), ex.getAAAResultCode());
		}
	}
	
	public void plainConnect()
		throws SSOException
	{
		// A second call on a connected instance returns at once, keeping the existing streams.
		if (m_socket != null)
		{
			return;
		}

		// connect timeout 설정이 없으면 현재 thread에서 바로 연결한다.
		if (m_connectTimeout == 0) {
			createConnection();

		// connect timeout 설정이 있으면 별도 thread에서 연결하고,
		// connect timeout 만큼 기다린다.
		} else {
			m_thread= new Thread(new Runnable(){
				public void run() {
					createConnection();
				}}, "KAClientConnection");
			// Daemon, so a helper stuck in a slow connect does not keep the JVM alive.
			m_thread.setDaemon(true);
			m_thread.start();

			try {
				// Returns when createConnection notifies or when the timeout runs out. If the
				// helper notifies before this wait begins, the wait runs the full timeout, but
				// m_socket is already set by then and the connect succeeds.
				myWait( m_connectTimeout);
			} catch ( InterruptedException ex) {
				// The interrupt flags the helper so that a socket it opens later is closed rather
				// than stored.
				m_thread.interrupt();		
				cleanConnection();
				throw new SSOException ("Interrupted connect operation");
			}
		}

	
		// 연결에 실패했을경우 에러처리한다.	
		if (m_socket == null) {
			// A non-null m_thread means the timeout path was taken, and a missing socket is then
			// reported as a timeout even if the helper recorded an error in m_exception.
			if (m_thread != null) {
				m_thread.interrupt();
				cleanConnection();
				throw new SSOException("connect timeout, " +m_host+" might be unreachable",0);
			}
		
			// Reached only without a connect timeout, where createConnection ran on this thread
			// and may have recorded why it failed.
			if (m_exception!=null) throw m_exception;
        
			throw new SSOException("failed to connect to server ", 0);
		}


		// read timeout을 설정하고 Inputstream, Outputstream을 생성한다.
		try {
			if (m_readTimeout != 0 ) {
				// With a read timeout, a stalled read throws SocketTimeoutException, an
				// IOException that readPacket turns into a closed connection.
				m_socket.setSoTimeout(m_readTimeout);
			}
			m_dis = new DataInputStream( m_socket.getInputStream() );
			m_dos = new DataOutputStream( m_socket.getOutputStream() );

		} catch( java.io.IOException ex ) {
			throw new SSOException("failed to connect to server ");
		}
	}

	private void createConnection() {
		Thread thread = Thread.currentThread();

		try {
			Socket socket = new Socket(m_host, m_port);
			// A helper thread whose caller has already given up closes its late socket.
			if (m_connectTimeout != 0 && thread.isInterrupted()) socket.close();
			else m_socket = socket;
		}
		catch(java.io.IOException ex) {
			System.out.println(ex);
			// Failures are recorded instead of thrown because this may run on the helper thread;
			// plainConnect rethrows them on the calling thread.
			m_exception = new SSOException(new StringBuffer("failed to connect to server ").append(m_host).append(":").append(m_port).toString(), 0);
		} catch(Exception ex) {
			m_exception = new SSOException(ex.getMessage());
		}
	
		// An interrupted helper skips the notify, since the caller has stopped waiting.
		if (thread.isInterrupted()) return;
		myNotify();
	}

	public void setSecure(boolean flag) {
		m_bIsSecure = flag;
	}
	
	public boolean getSecure() {
		return m_bIsSecure;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug=isDebug;
	}

	public void setMultiRecord(boolean bIsMultiRecords) {
		m_bIsMultiRecord = bIsMultiRecords;
	}

	public KAPacket readPacket()
		throws SSOException
    	{    
    	
    	byte[] buffer = null;
    	
    	if ( m_bIsSecure == true ) {
	    	
	    	if (m_sslConnection == null) 
	    		throw new SSOException("missing ssl connection to the server.");
	    		    
	    	try {
	    		buffer = m_sslConnection.readData();
	    	} catch(EE2EException ex) {
	    		throw new SSOException(ex.getMessage());
	    	}
	    	
    	    // The whole SSL block is parsed as one packet; if it holds fewer bytes than its
    	    // records claim, the read hits EOF and reports "disconnected by peer".
    	    ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
    	    DataInputStream dis = new DataInputStream(bis);
    	
		    return readPacket( dis );
    	}
    	    			
	return readPacket (m_dis);
    	
    }
 
    private KAPacket readPacket( DataInputStream dis )
	throws SSOException
	{
        KAPacket packet = new KAPacket();
        
        int opCode = -1;
        int recordNum = 1;

        try {

          // The mask makes the opcode unsigned, giving 0 to 255.
          opCode = dis.readByte() & 0xff;
          packet.setOpcode(opCode);
          // Without multi-record mode no count is read and exactly one record is expected.
          if (m_bIsMultiRecord)
           recordNum = dis.readInt();

          for( int i = 0; i < recordNum; i++ ) 
          {
			 String record = readRecord( dis );
			 packet.setRecord(record);
          }				
          
          return packet;

        } catch ( java.io.EOFException e1 ) {
            // Only end-of-stream and I/O errors close the socket; other exceptions below are
            // rethrown with the connection left open.
            cleanConnection();
            throw new SSOException("disconnected by peer.");

        } catch( java.io.IOException ex ) {
            cleanConnection();
            throw new SSOException("failed to read/write socket.");

        } catch( Exception ex ) {
            throw new SSOException (ex.toString());
        }
    }
    
    private String readRecord( DataInputStream dis )
		throws EOFException, IOException
	{
        int dataSize = dis.readInt();
        // A negative length from the peer is rejected before any buffer is allocated.
        if (dataSize < 0)
            throw new IOException("invalid record length: " + dataSize);
        // The buffer is capped at 8192 bytes, so a large claimed length is not allocated up front;
        // a 20000-byte record is read in chunks of at most 8192, such as 8192, 8192 and 3616.
        byte[] chunk = new byte[Math.min(dataSize, 8192)];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
        int remaining = dataSize;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop runs until the claimed length is
            // consumed; -1 means the stream ended mid-record.
            int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException();
            bos.write(chunk, 0, n);
            remaining -= n;
        }
		// A record of length 0 skips the loop and yields an empty string.
		return new String(bos.toByteArray(), "UTF8");	
    }

	public boolean sendPacket(KAPacket packet)
		throws SSOException
	{
		if ( m_bIsSecure == true ) {
			
				if (m_sslConnection == null)
					throw new SSOException("missing ssl connection to the server.");

            	// The packet is serialized in memory first so the SSL connection receives it as a
            	// single sendData block.
            	ByteArrayOutputStream bos = new ByteArrayOutputStream();
            	DataOutputStream dos = new DataOutputStream(bos);
            	
            	sendPacket(packet, dos);
            	try {	            		
                	m_sslConnection.sendData(bos.toByteArray());
        		} catch(EE2EException ex) {
            		throw new SSOException(ex.getMessage());
            	}            	
            	return true;
        }
            
		return sendPacket(packet, m_dos);        
	}    
	
	private boolean sendPacket(KAPacket packet, DataOutputStream dos)
		throws SSOException
	{
		try {            
			// Only the low 8 bits of the opcode are sent, matching the unsigned byte readPacket
			// decodes.
			dos.writeByte( (byte)packet.getOpcode() );
	
			if (m_bIsMultiRecord)
	                   dos.writeInt(packet.getSize());
			
			Enumeration en = packet.getRecords();
			while (en.hasMoreElements()) {
				String record = (String) en.nextElement();
	                   sendRecord(record, dos);
	              }
	
	        } catch (IOException e) {
	                cleanConnection();
	                throw new SSOException("Failed in socket I/O.");
	        } catch (Exception ex) {
	                cleanConnection();
	                throw new SSOException(ex.toString());
	        }
						
		return true;
	}
     
    private void sendRecord( String record, DataOutputStream dos )
	throws IOException
    {	
	byte[] buffer = record.getBytes("UTF8");	
	// The length prefix counts UTF-8 bytes, not characters; for example, "é" is sent with length
	// 2.
	dos.writeInt(buffer.length);
	dos.write(buffer);	
    }

    public void sendMessage( byte[] msg ) {
	try {
	    // Writes raw bytes with no opcode or length framing, on the plain stream only, and ignores
	    // errors.
	    m_dos.write(msg);
	} catch ( Exception ex ) {
	}
    }

    public void cleanConnection() {
	try {
            // Only the plain socket and its streams are released; an SSL connection is left as it
            // is.
            m_dis = null;
            m_dos = null;

	    if (m_socket != null)
		m_socket.close();
	    m_socket = null;
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
  
	public String getKey() {
		return m_key;
	}
	
	public void setKey(String key) {
		m_key = key;
	}

	public String toString() {
	 StringBuffer sb = new StringBuffer();
	 sb.append(getClass().getName() + "{");
	 sb.append(m_host + ",");
	 sb.append(m_port + ",");
	 sb.append(m_readTimeout + ",");
	 sb.append(m_connectTimeout + ",");
	 sb.append(m_bIsSecure + ",");
	 sb.append(m_bIsMultiRecord);
	 sb.append("}");
	 return sb.toString();
	}

    private void printDebug(String message) {
		if (isDebug)
    		System.out.println(message);
    }
    
	/**
	 * wait and notify need this object's monitor, hence both helpers are synchronized on the same
	 * instance.
	 */
	private synchronized void myWait(long waitTime) throws InterruptedException {
		wait(waitTime);
	}
	private synchronized void myNotify() {
		notify();
	}
}
