package com.fentenia.data;

import java.io.Serializable;

/**
 * The work hours of a customer, one span per day of the week; a day without a span is not worked.
 * Days are numbered as in java.util.Calendar, 1 for Sunday to 7 for Saturday. Stored as text,
 * e.g. "2=09:00-17:00;3=09:00-17:00", see toString and setWorkTime.
 */
public class WorkTime implements Serializable {

    /**
     * The work span of one day, from start (included) to end (excluded).
     */
    public static class WorkDayTime implements Serializable {
	private int _start;
	private int _end;

	public WorkDayTime() {
	}

	public WorkDayTime(int startHour, int startMin, int endHour, int endMin) {
	    _start = startHour * 60 + startMin;
	    _end = endHour * 60 + endMin;
	}

	/**
	 * The work minutes of the whole day.
	 */
	public int getTotalMinutes() {
	    return _end - _start;
	}

	/**
	 * The work minutes of the day up to the given time, e.g. 60 at 10:00 for a day from 09:00.
	 */
	public int getTotalMinutes(int hour, int min) {
	    int time = hour * 60 + min;
	    if (time <= _start) {
		return 0;
	    }
	    if (time >= _end) {
		return getTotalMinutes();
	    }
	    return time - _start;
	}

	public boolean inPeriod(int hour, int min) {
	    int time = hour * 60 + min;
	    return time >= _start && time < _end;
	}

	@Override
	public String toString() {
	    return format(_start) + "-" + format(_end);
	}

	private static String format(int minutes) {
	    int hour = minutes / 60;
	    int min = minutes % 60;
	    return (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min;
	}
    }

    private WorkDayTime[] _days = new WorkDayTime[7];

    public WorkTime() {
    }

    /**
     * The span of the day (1 for Sunday to 7 for Saturday), or null when the day is not worked.
     */
    public WorkDayTime getWorkDayTime(int dayOfWeek) {
	return _days[dayOfWeek - 1];
    }

    /**
     * Monday to Friday, 09:00 to 17:00.
     */
    public void resetWorkTime() {
	_days = new WorkDayTime[7];
	for (int day = 2; day <= 6; day++) {
	    _days[day - 1] = new WorkDayTime(9, 0, 17, 0);
	}
    }

    /**
     * Reads the text written by toString.
     */
    public void setWorkTime(String text) {
	_days = new WorkDayTime[7];
	for (String entry : text.split(";")) {
	    if (entry.trim().length() == 0) {
		continue;
	    }
	    String[] dayAndSpan = entry.trim().split("=");
	    String[] span = dayAndSpan[1].split("[-:]");
	    _days[Integer.parseInt(dayAndSpan[0]) - 1] = new WorkDayTime(Integer.parseInt(span[0]),
		    Integer.parseInt(span[1]), Integer.parseInt(span[2]), Integer.parseInt(span[3]));
	}
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	for (int day = 1; day <= 7; day++) {
	    if (_days[day - 1] != null) {
		if (sb.length() > 0) {
		    sb.append(";");
		}
		sb.append(day).append("=").append(_days[day - 1]);
	    }
	}
	return sb.toString();
    }
}
