/*
 * Four static helpers, one for each of InputStream, OutputStream, Reader and Writer, share one
 * pattern: a null argument does nothing and an IOException from close is dropped, so the caller
 * never learns that closing failed.
 */
package com.eldelor.access.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Closes a stream that may be null, ignoring a failure to close.
 */
public class StreamCloser
{
	public static void closeInputStream(InputStream in)
	{
		try
		{
			if (in != null)
				in.close();
		}
		catch (IOException ignore)
		{
		}
	}

	public static void closeOutputStream(OutputStream out)
	{
		try
		{
			// For a buffered stream, close also flushes, so any write failure during that flush is
			// lost here as well.
			if (out != null)
				out.close();
		}
		catch (IOException ignore)
		{
		}
	}

	public static void closeReader(Reader reader)
	{
		try
		{
			if (reader != null)
				reader.close();
		}
		catch (IOException ignore)
		{
		}
	}

	public static void closeWriter(Writer writer)
	{
		try
		{
			if (writer != null)
				writer.close();
		}
		catch (IOException ignore)
		{
		}
	}
}
