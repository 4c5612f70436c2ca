package com.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Values that expire at a given time. Expired entries are dropped when they are read and on each
 * put.
 */
public class TimedCache<T>
{
	private Map<String, Entry<T>> _entries = new HashMap<String, Entry<T>>();

	/**
	 * The value, or null when there is none or it has expired.
	 */
	public synchronized T get(String key)
	{
		Entry<T> entry = _entries.get(key);
		if (entry == null)
			return null;
		if (entry.expires <= System.currentTimeMillis())
		{
			_entries.remove(key);
			return null;
		}
		return entry.value;
	}

	/**
	 * Keeps the value until the time expires (in milliseconds since 1970).
	 */
	public synchronized void put(String key, T value, long expires)
	{
		long now = System.currentTimeMillis();
		for (Iterator<Entry<T>> it = _entries.values().iterator(); it.hasNext();)
		{
			if (it.next().expires <= now)
				it.remove();
		}
		_entries.put(key, new Entry<T>(value, expires));
	}

	private static class Entry<T>
	{
		T value;
		long expires;

		Entry(T value, long expires)
		{
			this.value = value;
			this.expires = expires;
		}
	}
}
