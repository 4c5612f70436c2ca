package com.fentenia.data;

import com.bradrydzewski.gwt.calendar.client.Appointment;

import java.io.Serializable;
import java.util.Date;

/**
 * One calendar entry: how many tickets were created, fell overdue, were closed or resolved on a
 * day. The day is the appointment's start and end, so the calendar places it on that day.
 */
public class TicketAppointment extends Appointment implements Serializable {

    public enum Type {
	CREATED, OVERDUE, CLOSED, RESOLVED
    }

    private int _numTickets;
    private Type _type;

    public TicketAppointment() {
    }

    public void setDate(Date date) {
	setStart(date);
	setEnd(date);
    }

    public Date getDate() {
	return getStart();
    }

    public void setNumTickets(int numTickets) {
	_numTickets = numTickets;
    }

    public int getNumTickets() {
	return _numTickets;
    }

    public void setType(Type type) {
	_type = type;
    }

    public Type getType() {
	return _type;
    }
}
