package com.fentenia.data;

import java.io.Serializable;

/**
 * Number of tickets of one priority (Ticket.PRIORITY_*), for the dashboard chart.
 */
public class TicketByPriority implements Serializable {

    private short _priority;
    private int _number;

    public TicketByPriority() {
    }

    public void setPriority(short priority) {
	_priority = priority;
    }

    public short getPriority() {
	return _priority;
    }

    public void setNumber(int number) {
	_number = number;
    }

    public int getNumber() {
	return _number;
    }
}
