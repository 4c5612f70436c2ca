package com.common.server;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A day as a chart category: ordered by time, shown as "MM/dd".
 */
public class ShortDate implements Comparable<ShortDate>
{
	private Date _date;

	public ShortDate(Date date)
	{
		_date = date;
	}

	public int compareTo(ShortDate o)
	{
		return _date.compareTo(o._date);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ShortDate && _date.equals(((ShortDate) o)._date);
	}

	@Override
	public int hashCode()
	{
		return _date.hashCode();
	}

	@Override
	public String toString()
	{
		return new SimpleDateFormat("MM/dd").format(_date);
	}
}
