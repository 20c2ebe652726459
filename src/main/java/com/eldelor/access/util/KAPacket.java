/*
 * Holds an integer opcode plus an ordered list of string records, and builds, reads and prints
 * such packets. The static genPacket and genErrPacket factories create a packet, fill it and
 * return null if anything throws. The static bFail flag is shared by every caller: genErrPacket
 * sets it to true and genPacket sets it to false, so it only reflects the most recent factory
 * call. Readers split the first record on a delimiter, "$" by default, through KAStringTokenizer.
 */
package com.eldelor.access.util;

import java.util.Enumeration;
import java.util.Vector;

public class KAPacket {
	/**
	 * Holds -1 when the packet was built with the no-argument constructor.
	 */
	private int opCode;

	/**
	 * Vector of records(accurately it is vector type of Strings)
	 */
	private Vector recordSet;
	
	/**
	 * Set when the last generated packet is an error packet
	 */
	public static boolean bFail = false;

	public KAPacket() {
		this(-1);
	}

	public KAPacket(int opCode) {
		this.opCode = opCode;
		recordSet = new Vector();
	}

	public void setOpcode(int opCode) {
		this.opCode = opCode;
	}

	public int getOpcode() {
		return this.opCode;
	}

	public boolean setRecord(String record) {
		return recordSet.add(record);
	}

	public boolean setRecord(StringBuffer record) {
		return setRecord(record.toString());
	}

	/**
	 * If an add fails, the whole record set is cleared, including records stored before this call.
	 */
	public boolean setRecords(String[] records) {
		for (int i = 0; i < records.length; i++) {
			if (setRecord(records[i]) == false) {
				removeAllRecords();
				return false;
			}
		}
		return true;
	}

	public boolean setRecords(Vector records) {
		String record;
		for (Enumeration en = records.elements(); en.hasMoreElements();) {
			// A non-String element throws ClassCastException here, and this method does not catch
			// it.
			record = (String) en.nextElement();
			if (setRecord(record) == false) {
				removeAllRecords();
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null rather than an empty enumeration, so every caller must check for null before
	 * iterating.
	 */
	public Enumeration getRecords() {
		if (recordSet.isEmpty())
			return null;
		return recordSet.elements();
	}

	public int getSize() {
		return recordSet.size();
	}

	/**
	 * Forces the "nok$...$" error framing: "bad id" becomes "nok$bad id$", "bad id$" becomes
	 * "nok$bad id$", and "nok$x$" is left unchanged.
	 */
	public static KAPacket genErrPacket(int opCode, String record) {

		KAPacket packet;
		try {
			packet = new KAPacket(opCode);
			if (!record.startsWith("nok"))
				record = new StringBuffer("nok$").append(record).toString();
			if (!record.endsWith("$"))
				record = new StringBuffer(record).append("$").toString();
			packet.setRecord(record);
			bFail = true;
		} catch (Exception ex) {
			// A null record throws at startsWith, so the method returns null and bFail keeps its
			// previous value.
			return null;
		}
		return packet;
	}

	/**
	 * Records the throwable's toString() after a fixed "nok$" header and line break, and ends the
	 * record with "$".
	 */
	public static KAPacket genErrPacket(int opCode, Throwable ex) {

		KAPacket packet = new KAPacket(opCode);
		StringBuffer record = new StringBuffer();
		try {
			record.append("nok$Occurred EXCEP \r\n");
			record.append(new StringBuffer(ex.toString()).append("$"));
			packet.setRecord(record.toString());
			bFail = true;
		} catch (Exception e) {
			return null;
		}
		return packet;
	}

	/**
	 * Clears the shared error flag even though the record content is not inspected.
	 */
	public static KAPacket genPacket(int opCode, String record) {

		KAPacket packet;
		try {
			packet = new KAPacket(opCode);
			packet.setRecord(record);
			bFail = false;
		} catch (Exception ex) {
			return null;
		}
		return packet;
	}

	public static KAPacket genPacket(int opCode, String[] records) {

		KAPacket packet;
		try {
			packet = new KAPacket(opCode);
			// A null array throws inside the try block, so the factory returns null instead of
			// propagating the error.
			for (int i = 0; i < records.length; i++)
				packet.setRecord(records[i]);
			bFail = false;
		} catch (Exception ex) {
			return null;
		}
		return packet;
	}

	public static KAPacket genPacket(int opCode, StringBuffer sb) {

		KAPacket packet;
		try {
			packet = new KAPacket(opCode);
			packet.setRecord(sb.toString());
			bFail = false;
		} catch (Exception ex) {
			return null;
		}
		return packet;
	}

	public static KAPacket genPacket(int opCode, Vector records) {

		KAPacket packet;
		try {
			packet = new KAPacket(opCode);
			// A ClassCastException from a non-String element is caught here, so the factory
			// returns null.
			packet.setRecords(records);
			bFail = false;
		} catch (Exception ex) {
			return null;
		}
		return packet;
	}

	/**
	 * Return array of strings tokenized from the first record.
	 */
	public static String[] tokenizePacket(KAPacket packet) {
		return tokenizePacket(packet, "$");
	}

	/**
	 * Reads only the first record; any later records are ignored.
	 */
	public static String[] tokenizePacket(KAPacket packet, String delimiter) {
		String[] strToken = null;
		String recordBuff = null;
		Enumeration en = packet.getRecords();
		if (en != null && en.hasMoreElements()) {
			recordBuff = (String) en.nextElement();
		} else {
			return null;
		}

		KAStringTokenizer tokens = new KAStringTokenizer(recordBuff, delimiter);
		int cntToken = tokens.countToken();
		// With zero tokens the array stays null, and the method returns that null.
		if (cntToken > 0) { // If at least one token exists in this recordBuff
			strToken = new String[cntToken];
		}

		String token;
		try {
			for (int i = 0; tokens.hasMoreTokens(); i++) {
				token = tokens.nextToken();
				strToken[i] = token;
			}
			return strToken;
		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * Return array of strings tokenized from the first record.
	 */
	public String[] getTokens() {
		// Same steps as tokenizePacket, with the delimiter fixed to "$".
		String[] strToken = null;
		String recordBuff = null;

		Enumeration en = getRecords();
		if (en != null && en.hasMoreElements()) {
			recordBuff = (String) en.nextElement();
		} else {
			return null;
		}

		KAStringTokenizer tokens = new KAStringTokenizer(recordBuff, "$");
		int cntToken = tokens.countToken();
		if (cntToken > 0) { // If at least one token exists in this recordBuff
			strToken = new String[cntToken];
		}

		String token;
		try {
			for (int i = 0; tokens.hasMoreTokens(); i++) {
				token = tokens.nextToken();
				strToken[i] = token;
			}
			return strToken;
		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * Check whether number of tokens is right by counting token number. Return
	 * array of strings packetized.
	 */
	public String[] getTokens(int size) throws SSOException {
		String[] strToken = null;
		String recordBuff = null;

		Enumeration en = getRecords();
		if (en != null && en.hasMoreElements()) {
			recordBuff = (String) en.nextElement();
		} else {
			return null;
		}

		KAStringTokenizer tokens = new KAStringTokenizer(recordBuff, "$");
		int cntToken = tokens.countToken();
		// Checked before any token is copied. A packet with no records returns null instead of
		// throwing, because the empty case exits earlier.
		if (cntToken != size) {
			throw new SSOException("packet is something wrong.");
		}

		if (cntToken > 0) { // If at least one token exists in this recordBuff
			strToken = new String[cntToken];
		}

		String token;
		try {
			for (int i = 0; tokens.hasMoreTokens(); i++) {
				token = tokens.nextToken();
				strToken[i] = token;
			}
			return strToken;
		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * Counts non-overlapping occurrences of deli by moving past each match. For "a$b$" with "$" it
	 * finds matches at 1 and 3 and returns 2.
	 */
	private int getTokenCount(String record, String deli) {
		int sum = 0;
		int sep = deli.length();
		for (int index = 0; index != -1;) {

			index = record.indexOf(deli, index);
			if (index != -1) {
				index += sep;
				sum++;
			}
		}
		return sum;
	}

	/**
	 * Clears the shared record vector in place.
	 */
	private void removeAllRecords() {
		recordSet.removeAllElements();
	}

	/**
	 * Each record becomes "\r\n\tRecord : " followed by the record text; an empty packet gives "".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Enumeration en = getRecords();
		if (en == null) {
			return sb.toString();
		}

		String buffer;
		for (int i = 0; en.hasMoreElements(); i++) {
			buffer = (String) en.nextElement();
			sb.append(new StringBuffer("\r\n\tRecord : ").append(buffer)
					.toString());
		}
		return sb.toString();
	}

	/**
	 * The opcode is printed in hex, so opcode 26 with "LOGIN" starts with "\tOPCODE[1a] : LOGIN",
	 * followed by one line per record.
	 */
	public String toString(String szOPCode) {
		StringBuffer sb = new StringBuffer();
		sb.append(
				new StringBuffer("\tOPCODE[").append(
						Integer.toHexString(opCode)).append("] : ").append(
						szOPCode).toString());

		Enumeration en = getRecords();
		if (en == null) {
			return sb.toString();
		}

		String buffer;
		for (int i = 0; en.hasMoreElements(); i++) {
			buffer = (String) en.nextElement();
			sb.append(new StringBuffer("\r\n\tRecord : ").append(buffer)
					.toString());
		}

		return sb.toString();
	}
}
