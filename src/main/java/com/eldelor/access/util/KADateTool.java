package com.eldelor.access.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps of the SSO queries and tokens, written as yyyyMMddHHmmss in local time.
 */
public class KADateTool
{
	private static final String STAMP_FORMAT = "yyyyMMddHHmmss";

	public static String getCurrentDate()
	{
		return format(System.currentTimeMillis());
	}

	public static String format(long time)
	{
		return new SimpleDateFormat(STAMP_FORMAT).format(new Date(time));
	}

	public static String getDateFormat(long time)
	{
		return format(time);
	}

	/**
	 * A time stamp older than the given number of minutes, or one that cannot be read, is expired.
	 */
	public static boolean isExpired(String timeStamp, int minutes)
	{
		try
		{
			long stamp = new SimpleDateFormat(STAMP_FORMAT).parse(timeStamp).getTime();
			return System.currentTimeMillis() - stamp > minutes * 60000L;
		}
		catch (ParseException ex)
		{
			return true;
		}
	}
}
