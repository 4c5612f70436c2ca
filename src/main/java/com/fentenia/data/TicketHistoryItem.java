package com.fentenia.data;

import java.io.Serializable;

/**
 * One changed ticket property of a history entry, with its old and new value. The values are
 * whatever the change holds: text, a status, a category, a group, a date or a number.
 */
public class TicketHistoryItem implements Serializable {

    private long _historyId = -1;
    private Ticket.Property _property;
    private Serializable _oldValue;
    private Serializable _newValue;

    public TicketHistoryItem() {
    }

    public void setHistoryId(long historyId) {
	_historyId = historyId;
    }

    public long getHistoryId() {
	return _historyId;
    }

    public void setProperty(Ticket.Property property) {
	_property = property;
    }

    public Ticket.Property getProperty() {
	return _property;
    }

    public void setOldValue(Serializable oldValue) {
	_oldValue = oldValue;
    }

    public Serializable getOldValue() {
	return _oldValue;
    }

    public void setNewValue(Serializable newValue) {
	_newValue = newValue;
    }

    public Serializable getNewValue() {
	return _newValue;
    }
}
