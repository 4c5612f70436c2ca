package com.common.utils;

/**
 * Ids of 16 digits: the current time in milliseconds followed by a three-digit sequence, e.g.
 * 1322972623694003. Ids rise strictly within the JVM, whichever instance gives them; more than
 * 1000 ids in one millisecond borrow from the next millisecond.
 */
public class SimpleIDGenerator
{
	private static long _lastMillis = 0;
	private static int _sequence = 0;

	public long nextID()
	{
		synchronized (SimpleIDGenerator.class)
		{
			long now = System.currentTimeMillis();
			if (now > _lastMillis)
			{
				_lastMillis = now;
				_sequence = 0;
			}
			else if (++_sequence > 999)
			{
				_lastMillis++;
				_sequence = 0;
			}
			return _lastMillis * 1000 + _sequence;
		}
	}
}
