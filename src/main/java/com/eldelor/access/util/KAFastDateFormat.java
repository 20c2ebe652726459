/*
 * Serialises use of one SimpleDateFormat: format is synchronized on this wrapper, so threads going
 * through the same wrapper take turns.
 */
package com.eldelor.access.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat that several threads may share.
 */
public class KAFastDateFormat
{
	private SimpleDateFormat format = null;

	public KAFastDateFormat(SimpleDateFormat format)
	{
		this.format = format;
	}

	public synchronized String format(Date date)
	{
		return format.format(date);
	}
}
