package com.fentenia.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A span of time: either fixed dates (AbsolutePeriod) or the last number of days up to today
 * (RelativePeriod). Reports chart a period; an SLA rule measures its timeouts as one.
 */
public abstract class Period implements Serializable {

    /**
     * The length in whole minutes.
     */
    public abstract long asMinutes();

    /**
     * From one date to another; reports include the whole day of the end date.
     */
    public static class AbsolutePeriod extends Period {
	private Date _from;
	private Date _to;

	public AbsolutePeriod() {
	}

	public void setFrom(Date from) {
	    _from = from;
	}

	public Date getFrom() {
	    return _from;
	}

	public void setTo(Date to) {
	    _to = to;
	}

	public Date getTo() {
	    return _to;
	}

	public long asMinutes() {
	    return (_to.getTime() - _from.getTime()) / 60000;
	}
    }

    /**
     * A number of days.
     */
    public static class RelativePeriod extends Period {
	private int _days;

	public RelativePeriod() {
	}

	public void setDays(int days) {
	    _days = days;
	}

	public int getDays() {
	    return _days;
	}

	public long asMinutes() {
	    return _days * 24L * 60;
	}
    }
}
