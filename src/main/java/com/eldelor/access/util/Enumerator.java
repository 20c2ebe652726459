package com.eldelor.access.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An Enumeration over a collection; with clone set it walks a copy, so the collection may change
 * while it is read.
 */
public class Enumerator implements Enumeration
{
	private Iterator iterator = null;

	public Enumerator(Collection collection, boolean clone)
	{
		if (clone)
			collection = new ArrayList(collection);
		iterator = collection.iterator();
	}

	public boolean hasMoreElements()
	{
		return iterator.hasNext();
	}

	public Object nextElement() throws NoSuchElementException
	{
		return iterator.next();
	}
}
