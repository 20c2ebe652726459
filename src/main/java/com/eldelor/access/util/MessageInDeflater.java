package com.eldelor.access.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

/**
 * Raw deflate without zlib header or checksum, level 5; inflate and deflate must keep nowrap true
 * on both sides to stay compatible.
 */
public class MessageInDeflater {

	/**
	 * 데이타(encoding,zip)를 이용해서 byte[] 형태의 data를 return한다.
	 * @param samlBytes byte[] 형태의 기존 데이터
	 * @return byte[] 으로 변환된 데이터
	 */
	public static byte[] inflate(byte[] samlBytes) throws IOException, DataFormatException {
		Inflater inflater = null;
		try {
		    inflater = new Inflater(true);

		    /* Actual Inflating from samlBytes */
			inflater.setInput(samlBytes);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			// Zero output while unfinished means truncated input or a needed dictionary; the loop
			// then stops and returns what was inflated so far, without error.
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (0 == count) {
					break; //avoid infinite loop
				}
				baos.write(buffer, 0, count);
			}
			baos.close();
			return baos.toByteArray();
		}
		finally {
			if (null != inflater) {
				try {
					// end frees native zlib memory at once instead of at garbage collection.
					inflater.end();
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 해당 byte[] 데이터를 deflate 한다.
	 * @param src deflate 하기 위한 byte[] 데이터
	 * @return deflate 로 변환된 byte[] 데이터
	 */
	public static byte[] deflate(byte[] src) throws IOException {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    Deflater deflater          = null;
		try {
			deflater = new Deflater(5, true);
			DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);
			dos.write(src, 0, src.length);
			// close writes the final block. A Deflater passed in is not ended by the stream, so
			// the finally ends it.
			dos.close();
		}
		
		finally {
			if (null != deflater) {
				try {
					deflater.end();
				}
				catch (Exception e) {
				}
			}
		}
		return baos.toByteArray();
	}
	
	/**
	 * 해당 byte[] 데이터를 inflate 한다.
	 * @param samlBytes inflate 하기 위한 byte[] 데이터
	 * @return inflate 로 변환된 byte[] 데이터
	 */
    
    public byte[] inflateObj(byte[] samlBytes) throws IOException, DataFormatException {
		Inflater inflater = null;
		try {
		    inflater = new Inflater(true);

		    /* Actual Inflating from samlBytes */
			inflater.setInput(samlBytes);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (0 == count) {
					break; //avoid infinite loop
				}
				baos.write(buffer, 0, count);
			}
			baos.close();
			return baos.toByteArray();
		}
		finally {
			if (null != inflater) {
				try {
					inflater.end();
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 해당 byte[] 데이터를 deflate 한다.
	 * @param src deflate 하기 위한 byte[] 데이터
	 * @return deflate 로 변환된 byte[] 데이터
	 */
	public byte[] deflateObj(byte[] src) throws IOException {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    Deflater deflater          = null;
		try {
			deflater = new Deflater(5, true);
			DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);
			dos.write(src, 0, src.length);
			dos.close();
		}
		finally {
			if (null != deflater) {
				try {
					deflater.end();
				}
				catch (Exception e) {
				}
			}
		}
		return baos.toByteArray();
	}
}
