/*
 * Holds the list's quick-filter choices as short codes for status, type, priority and mark, plus
 * assigned users. Each setter keeps the caller's array itself, not a copy.
 */
package com.fentenia.data;

import java.io.Serializable;

/**
 * A quick filter of the ticket list: each set list keeps the tickets having one of its values.
 */
public class TicketFilter implements Serializable {
    private short[] _statuses;
    private short[] _types;
    private short[] _priorities;
    private short[] _marks;
    /**
     * Assignees are whole User objects, and User equality compares only their IDs.
     */
    private User[] _assigns;

    public TicketFilter() {
    }

    public void setStatuses(short[] statuses) {
	_statuses = statuses;
    }

    public short[] getStatuses() {
	return _statuses;
    }

    public void setTypes(short[] types) {
	_types = types;
    }

    public short[] getTypes() {
	return _types;
    }

    public void setPriorities(short[] priorities) {
	_priorities = priorities;
    }

    public short[] getPriorities() {
	return _priorities;
    }

    public void setMarks(short[] marks) {
	_marks = marks;
    }

    public short[] getMarks() {
	return _marks;
    }

    public void setAssigns(User[] assigns) {
	_assigns = assigns;
    }

    public User[] getAssigns() {
	return _assigns;
    }
}
