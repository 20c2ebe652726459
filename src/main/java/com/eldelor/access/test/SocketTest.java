/*
 * Sends a bare HTTP/1.0 GET for an SSO check page and prints the first chunk of the reply as a
 * liveness check. The port comes from the first argument, or is 8081 if none is given.
 */
package com.eldelor.access.test;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

public class SocketTest {

	public static void main(String args[]) {
		Socket socket = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		String CRLF = "\r\n";
		// An empty host string resolves to the loopback address.
		String serverIP = "";
		int serverPort = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		
		try {
			socket = new Socket(serverIP, serverPort);
			// Sets a 20 ms read timeout, so a slower reply makes read throw, and the catch below
			// reports it.
			socket.setSoTimeout(20);
			bis = new BufferedInputStream(socket.getInputStream());
			bos = new BufferedOutputStream(socket.getOutputStream());
	
			bos.write(("GET /sso/pmi-sso-svr-check.html HTTP/1.0").getBytes());
			bos.write(CRLF.getBytes());
			// The second CRLF ends the header block; without it the server keeps waiting for
			// headers.
			bos.write(CRLF.getBytes());
	
			bos.flush();
	
	
			int bufferSize = 64;
			byte[] read = new byte[bufferSize];
			// Reads once, at most 64 bytes; at end of stream read returns -1, and the array
			// allocation below then throws into the catch.
			bufferSize = bis.read(read);
	
			byte[] result = new byte[bufferSize];
			System.arraycopy(read, 0, result, 0, bufferSize);
	
			String resStr = new String(result);
	
			System.out.println(resStr);	
	
		}
		catch (Exception e) {
			System.err.println("live check socket HTTP:: " + serverIP + ":" + serverPort + " <" + e.getMessage() + ">");
			e.printStackTrace();
		}
		finally {
			try {
				if (bos != null) bos.close(); bos = null;
			}
			catch (Exception  e2) {}
	
			try {
				if (bis != null) bis.close(); bis = null;
			}
			catch (Exception  e2) {}
	
			try {
				if (socket != null) socket.close(); socket = null;
			}
			catch (Exception  e2) {}
		}
	}
}
