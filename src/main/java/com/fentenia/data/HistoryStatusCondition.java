package com.fentenia.data;

/**
 * Matches the tickets of one day, the value being a time in epoch milliseconds on that day. On
 * STATUS it selects the tickets whose last status change that day was to the given status; on
 * CREATE_DATE and DUE_DATE it selects the tickets created or due that day.
 */
public class HistoryStatusCondition extends Condition<Long> {
    private long _status;

    public HistoryStatusCondition() {
    }

    public void setStatus(long status) {
	_status = status;
    }

    public long getStatus() {
	return _status;
    }
}
