// Stand-in for the maker's com.eldelor.ee2e.KASSLClientConnection, written for this project.
// A TLS client over JSSE's default socket factory (default trust store). The data are the
// agent's KAPacket bytes as on a plain socket; readData returns one whole packet in the
// multi-record form: opcode byte, int record count, then per record an int length and its bytes.
package com.eldelor.ee2e;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class KASSLClientConnection {

	// Result codes given by getAAAResultCode.
	public static final int CONNECT_FAILED = 1;
	public static final int HANDSHAKE_FAILED = 2;
	public static final int IO_FAILED = 3;

	private String host;
	private int port;
	private int readTimeout;
	private int connectTimeout;
	private SSLSocket socket = null;
	private DataInputStream in = null;
	private DataOutputStream out = null;

	// Timeouts in milliseconds; 0 means none.
	public KASSLClientConnection(String host, int port, int readTimeout, int connectTimeout) {
		this.host = host;
		this.port = port;
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
	}

	public void connect() throws EE2EException {
		try {
			socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
			socket.connect(new InetSocketAddress(host, port), connectTimeout);
			socket.setSoTimeout(readTimeout);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			close();
			throw new EE2EException("failed to connect to " + host + ":" + port + ": " + e, CONNECT_FAILED, e);
		}
	}

	public void doHandShake() throws EE2EException {
		try {
			if (socket == null)
				throw new IOException("not connected");
			socket.startHandshake();
		} catch (IOException e) {
			close();
			throw new EE2EException("SSL handshake with " + host + ":" + port + " failed: " + e, HANDSHAKE_FAILED, e);
		}
	}

	public byte[] readData() throws EE2EException {
		try {
			if (in == null)
				throw new IOException("not connected");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bo);
			d.writeByte(in.readUnsignedByte());
			int count = in.readInt();
			d.writeInt(count);
			for (int i = 0; i < count; i++) {
				int len = in.readInt();
				if (len < 0)
					throw new IOException("invalid record size: " + len);
				byte[] rec = new byte[len];
				in.readFully(rec);
				d.writeInt(len);
				d.write(rec);
			}
			return bo.toByteArray();
		} catch (IOException e) {
			throw new EE2EException("failed to read from " + host + ":" + port + ": " + e, IO_FAILED, e);
		}
	}

	public void sendData(byte[] data) throws EE2EException {
		try {
			if (out == null)
				throw new IOException("not connected");
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new EE2EException("failed to write to " + host + ":" + port + ": " + e, IO_FAILED, e);
		}
	}

	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		socket = null;
		in = null;
		out = null;
	}
}
