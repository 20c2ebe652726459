/*
 * Client for a length-prefixed packet protocol over either a plain TCP socket or a
 * KASSLClientConnection. A packet is one opcode byte, an optional 4-byte record count, then each
 * record as a 4-byte length followed by its UTF-8 bytes. connect picks the transport from
 * m_bIsSecure, so setSecure must be called before connect and left unchanged for readPacket and
 * sendPacket. In secure mode a whole packet is built or parsed in memory and moved with one
 * sendData or readData call; in plain mode it is streamed through m_dis and m_dos. cleanConnection
 * drops the plain streams and closes the socket, after which plainConnect can open a new one.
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

public class KAClientConnection {

	/**
	 * Plain-mode streams are set by plainConnect and nulled by cleanConnection; secure mode never
	 * uses them.
	 */
	private DataInputStream m_dis = null;

	private DataOutputStream m_dos = null;

	private boolean isDebug = false;

	/**
	 * Both peers must agree on this: when false, no count is written on send and exactly one
	 * record is read per packet, though every record in the packet is still sent.
	 */
	private boolean m_bIsMultiRecord = true;

	/**
	 * Both timeouts are in milliseconds, and 0 means none is applied.
	 */
	private int m_connectTimeout = 0;

	private int m_readTimeout = 0;

	private Socket m_socket = null;

	private String m_host = null;

	private int m_port = 0;

	/**
	 * Error recorded by createConnection and rethrown by plainConnect only when no helper thread
	 * was used.
	 */
	private SSOException m_exception = null;

	private String m_key = null;

	/**
	 * Set only when a connect timeout is given; its presence makes plainConnect report any failure
	 * as a timeout.
	 */
	private Thread m_thread = null;

	protected boolean m_bIsSecure = false;

	protected KASSLClientConnection m_sslConnection = null;

	protected KASSLContext sslContext = null;

	static public final int CLINET_CONNECTION = 0;

	static public final int SERVER_CONNECTION = 1;

	static public final int MegaByte = 1048576;

	public KAClientConnection(int nPort) throws IOException {

		this("127.0.0.1", nPort, 0, 0);
	}

	public KAClientConnection(String szHost, int nPort) throws IOException {

		this(szHost, nPort, 0, 0);
	}

	public KAClientConnection(String host, int port, int readTimeout) throws IOException {

		this(host, port, readTimeout, 0);
	}

	/**
	 * Timeouts are given in seconds; for example a readTimeout of 5 is stored as 5000 ms. Nothing
	 * is opened until connect.
	 */
	public KAClientConnection(String host, int port, int readTimeout, int connectTimeout) {
		m_host = host;
		m_port = port;
		m_readTimeout = readTimeout * 1000;
		m_connectTimeout = connectTimeout * 1000;
	}

	public void connect() throws SSOException {

		if (m_bIsSecure)
			sslConnect();
		else
			plainConnect();
	}

	/**
	 * Each call builds a new secure connection, connects and handshakes; failures keep the
	 * EE2EException's result code.
	 */
	public void sslConnect() throws SSOException {

		m_sslConnection = new KASSLClientConnection(m_host, m_port, m_readTimeout, m_connectTimeout);
		try {
			m_sslConnection.connect();
			m_sslConnection.doHandShake();
		} catch (EE2EException ex) {
			throw new SSOException(ex.getMessage(), ex.getAAAResultCode());
		}
	}

	public void plainConnect() throws SSOException {

		// An open socket makes repeated calls a no-op until cleanConnection clears it.
		if (m_socket != null)
			return;

		if (m_connectTimeout == 0) {
			createConnection();
		} else {
			// The socket is opened on a daemon thread while the caller waits up to
			// m_connectTimeout ms on this object's monitor; createConnection calls myNotify to end
			// the wait early.
			m_thread = new Thread(new Runnable() {
				public void run() {
					createConnection();
				}
			}, "KAClientConnection");
			m_thread.setDaemon(true);
			m_thread.start();
			try {
				myWait(m_connectTimeout);
			} catch (InterruptedException ex) {
				m_thread.interrupt();
				cleanConnection();
				throw new SSOException("Interrupted connect operation");
			}
		}
		// A null socket after the wait means failure; if a helper thread was used, the timeout
		// message is thrown even when the helper recorded its own exception.
		if (m_socket == null) {
			if (m_thread != null) {
				m_thread.interrupt();
				cleanConnection();
				throw new SSOException("connect timeout, " + m_host + " might be unreachable", 0);
			} else if (m_exception != null)
				throw m_exception;
			else
				throw new SSOException("failed to connect to server ", 0);
		}

		try {
			// The read timeout becomes SO_TIMEOUT, so a stalled read raises an IOException that
			// readPacket turns into a closed connection.
			if (m_readTimeout != 0)
				m_socket.setSoTimeout(m_readTimeout);
			m_dis = new DataInputStream(m_socket.getInputStream());
			m_dos = new DataOutputStream(m_socket.getOutputStream());
		} catch (IOException ex1) {
			throw new SSOException("failed to connect to server ");
		}
	}

	private void createConnection() {
		Thread thr = Thread.currentThread();
		try {
			m_socket = new Socket(m_host, m_port);
		} catch (IOException ex) {
			m_exception = new SSOException("failed to connect to server " + m_host + ":" + m_port, 0);
		} catch (Exception ex) {
			m_exception = new SSOException(ex.getMessage());
		}
		// A helper thread interrupted by a timed-out plainConnect skips the notify.
		if (thr.isInterrupted())
			return;
		else {
			myNotify();
		}
	}

	public void setSecure(boolean bIsSecure) {
		m_bIsSecure = bIsSecure;
	}

	public boolean getSecure() {
		return m_bIsSecure;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public void setMultiRecord(boolean bIsMultiRecords) {
		m_bIsMultiRecord = bIsMultiRecords;
	}

	/**
	 * In secure mode one readData call yields the whole packet, which is parsed from memory; in
	 * plain mode parsing blocks on the socket.
	 */
	public KAPacket readPacket() throws SSOException {

		byte[] recvData = null;

		if (m_bIsSecure) {
			if (m_sslConnection == null) {
				throw new SSOException("missing ssl connection to the server.");
			}
			try {
				recvData = m_sslConnection.readData();
			} catch (EE2EException ex) {
				throw new SSOException(ex.getMessage());
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(recvData);
			DataInputStream dis = new DataInputStream(bais);
			return readPacket(dis);
		}

		return readPacket(m_dis);
	}

	private KAPacket readPacket(DataInputStream dataInputStream) throws SSOException {

		KAPacket recvPacket = new KAPacket();
		int reqOperation = -1;
		int numberOfRecord = 1;

		try {
			// The opcode is read as unsigned, giving 0 to 255.
			reqOperation = (dataInputStream.readByte() & 255);
			recvPacket.setOpcode(reqOperation);

			if (m_bIsMultiRecord == true)
				numberOfRecord = dataInputStream.readInt();

			for (int i = 0; i < numberOfRecord; i++) {
				String recordBuffer = readRecord(dataInputStream);
				recvPacket.setRecord(recordBuffer);
			}
		} catch (EOFException ex) {
			cleanConnection();
			throw new SSOException("disconnected by peer.");
		} catch (IOException ex) {
			cleanConnection();
			throw new SSOException("failed to read/write socket.");
		} catch (Exception ex) {
			throw new SSOException(ex.toString());
		}
		return recvPacket;
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so a large declared length is not allocated up front;
	 * a length of 20000 is read as 8192, 8192 and 3616. Zero yields an empty string and a negative
	 * length is rejected.
	 */
	private String readRecord(DataInputStream dataInputStream)
			throws EOFException, IOException {
		int nRecordSize = dataInputStream.readInt();
		if (nRecordSize < 0)
			throw new IOException("invalid record size: " + nRecordSize);
		int chunkSize = Math.min(nRecordSize, 8192);
		ByteArrayOutputStream bufRecord = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = nRecordSize;
		while (remaining > 0) {
			// read may return fewer bytes than asked, so the loop continues until remaining
			// reaches 0, and -1 means the stream ended mid-record.
			int nRead = dataInputStream.read(chunk, 0, Math.min(remaining, chunk.length));
			if (nRead < 0)
				throw new EOFException();
			bufRecord.write(chunk, 0, nRead);
			remaining -= nRead;
		}
		return bufRecord.toString("UTF8");
	}

	public boolean sendPacket(KAPacket sendPacket) throws SSOException {

		if (m_bIsSecure) {
			if (m_sslConnection == null) {
				throw new SSOException("missing ssl connection to the server.");
			}
			// The packet is serialized into memory first so the secure connection receives it as
			// one block.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			sendPacket(sendPacket, dos);
			try {
				m_sslConnection.sendData(baos.toByteArray());
			} catch (EE2EException ex) {
				throw new SSOException(ex.getMessage());
			}

			return true;
		}

		sendPacket(sendPacket, this.m_dos);

		return true;
	}

	private boolean sendPacket(KAPacket sendPacket, DataOutputStream dataOutputStream)
			throws SSOException {
		try {
			// Only the low 8 bits of the opcode are sent.
			dataOutputStream.writeByte((byte) (sendPacket.getOpcode()));
			if (m_bIsMultiRecord == true)
				dataOutputStream.writeInt(sendPacket.getSize());

			Enumeration e = sendPacket.getRecords();

			while (e.hasMoreElements()) {
				String record = (String) e.nextElement();
				sendRecord(record, dataOutputStream);
			}
		} catch (IOException ex) {
			cleanConnection();
			throw new SSOException("Failed in socket I/O.");
		} catch (Exception ex) {
			cleanConnection();
			throw new SSOException(ex.toString());
		}
		return true;
	}

	private void sendRecord(String record, DataOutputStream dataOutputStream)
			throws IOException {
		byte[] buf = record.getBytes("UTF8");

		// The prefix counts UTF-8 bytes, not characters; for example the two-character string "서버"
		// is sent with a length of 6.
		dataOutputStream.writeInt(buf.length);
		dataOutputStream.write(buf);
	}

	/**
	 * Writes raw bytes on the plain stream without any framing, and any exception is discarded.
	 */
	public void sendMessage(byte[] msg) {
		try {
			m_dos.write(msg);
		} catch (Exception e) {
		}
	}

	/**
	 * The secure connection is not touched here; only the plain socket and its streams are
	 * released.
	 */
	public void cleanConnection() {
		try {
			m_dis = null;
			m_dos = null;

			if (m_socket != null) {
				m_socket.close();
				m_socket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getKey() {
		return m_key;
	}

	public void setKey(String mKey) {
		this.m_key = mKey;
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

	private void printDebug(String msg) {

		if (this.isDebug) {
			System.out.println(msg);
		}
	}

	/**
	 * wait and notify must hold this object's monitor, so these synchronized helpers pair
	 * plainConnect's wait with createConnection's notify.
	 */
	private synchronized void myWait(long t) throws InterruptedException {
		wait(t);
	}

	private synchronized void myNotify() {
		notify();
	}
}
