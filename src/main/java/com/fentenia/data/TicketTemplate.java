/*
 * Keeps a whole Ticket under a name for one customer, with a type code. The ticket object supplies
 * the fields that prefill a new ticket.
 */
package com.fentenia.data;

import java.io.Serializable;

/**
 * A saved ticket whose fields prefill a new ticket (fm_ticket_template). The ticket is stored as
 * XML.
 */
public class TicketTemplate implements Serializable {

    private long _id = -1;
    /**
     * Like the template ID, this stays -1 until set.
     */
    private long _customerID = -1;
    private String _name;
    /**
     * A plain int code that this class does not check.
     */
    private int _type;
    private Ticket _ticket;

    public TicketTemplate() {
    }

    public void setID(long id) {
	_id = id;
    }

    public long getID() {
	return _id;
    }

    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public long getCustomerID() {
	return _customerID;
    }

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public void setType(int type) {
	_type = type;
    }

    public int getType() {
	return _type;
    }

    /**
     * Keeps the caller's Ticket object itself, so later changes to it show through the template.
     */
    public void setTicket(Ticket ticket) {
	_ticket = ticket;
    }

    public Ticket getTicket() {
	return _ticket;
    }
}
