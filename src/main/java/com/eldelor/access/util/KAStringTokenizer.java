package com.eldelor.access.util;

import java.util.Vector;

/**
 * Splits a string on a literal delimiter, which may be several characters long.
 *
 * <p> Empty fields between two delimiters are kept; a delimiter at the very end closes the last
 * field and adds no empty token, so callers append one to mark the end of a record.
 */
public class KAStringTokenizer
{
	private String[] tokens = null;
	private int current = 0;

	public KAStringTokenizer(String str, String delimiter)
	{
		Vector list = new Vector();
		int start = 0;
		int pos;
		while ((pos = str.indexOf(delimiter, start)) >= 0)
		{
			list.addElement(str.substring(start, pos));
			start = pos + delimiter.length();
		}
		if (start < str.length())
			list.addElement(str.substring(start));
		tokens = new String[list.size()];
		list.copyInto(tokens);
	}

	public static String[] getTokens(String str, String delimiter)
	{
		return new KAStringTokenizer(str, delimiter).getTokens();
	}

	public String[] getTokens()
	{
		return tokens;
	}

	public int countToken()
	{
		return tokens.length;
	}

	public boolean hasMoreTokens()
	{
		return current < tokens.length;
	}

	public String nextToken()
	{
		return tokens[current++];
	}
}
