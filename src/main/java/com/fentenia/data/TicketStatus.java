/*
 * Models a ticket status by short ID, with a display name, a customer ID, and default and deleted
 * flags. IDs 0 to 3 are the built-in statuses with fixed names: the short-ID constructor fills in
 * the name for such an ID, and the static getID(String) maps a name back. Equality and hashing use
 * only the ID, so statuses with the same ID but different names or customers are equal.
 */
package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

public class TicketStatus implements Serializable {

    public static final short STATUS_OPEN = 0;
    public static final short STATUS_ON_HOLD = 1;
    public static final short STATUS_SOLVED = 2;
    public static final short STATUS_CLOSED = 3;
    public static final String STATUS_NAME_OPEN = "open";
    public static final String STATUS_NAME_ON_HOLD = "pending";
    public static final String STATUS_NAME_SOLVED = "solved";
    public static final String STATUS_NAME_CLOSED = "closed";
    /**
     * Stays -1 until setID or the short-ID constructor sets it; -1 is also what the static getID
     * returns for an unknown name.
     */
    @XStreamAlias("id")
    private short _id = -1;
    @XStreamOmitField
    private long _customerID = -1;
    @XStreamAlias("display")
    private String _name;
    @XStreamOmitField
    private boolean _isDefault;
    @XStreamOmitField
    private boolean _deleted; // this status was removed out of customer's statuses

    public TicketStatus() {
    }

    /**
     * IDs other than 0 to 3 keep a null name, so toString and getTitle then return null.
     */
    public TicketStatus(short id) {
	setID(id);
	if (id == STATUS_OPEN) {
	    setName(STATUS_NAME_OPEN);
	} else if (id == STATUS_ON_HOLD) {
	    setName(STATUS_NAME_ON_HOLD);
	} else if (id == STATUS_SOLVED) {
	    setName(STATUS_NAME_SOLVED);
	} else if (id == STATUS_CLOSED) {
	    setName(STATUS_NAME_CLOSED);
	}
    }

    /**
     *
     * @param id
     */
    public void setID(short id) {
	_id = id;
    }

    /**
     *
     * @return the status ID
     */
    public short getID() {
	return _id;
    }

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    /**
     *
     * @param customerID
     */
    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public long getCustomerID() {
	return _customerID;
    }

    public void setDefault(boolean isDefault) {
	_isDefault = isDefault;
    }

    public boolean isDefault() {
	return _isDefault;
    }

    public void setDeleted(boolean deleted) {
	_deleted = deleted;
    }

    public boolean isDeleted() {
	return _deleted;
    }

    @Override
    public boolean equals(Object object) {
	return object instanceof TicketStatus ? ((TicketStatus) object).getID() == getID() : false;
    }

    @Override
    public int hashCode() {
	// Returns the short ID widened to int, so statuses that are equal always hash alike.
	return getID();
    }

    @Override
    public String toString() {
	return getName();
    }

    public String getTitle() {
	return getName();
    }

    /**
     * The status icon's style, by status ID.
     */
    public String getImage() {
	// ID 2 gives "ticket-status-2"; an unset status gives "ticket-status--1".
	return "ticket-status-" + getID();
    }

    /**
     *
     * @param name
     * @return get ID from default status by name
     */
    public static short getID(String name) {
	// Names match case-sensitively against the four built-in names, so "Open" or null falls
	// through to -1.
	if (STATUS_NAME_OPEN.equals(name)) {
	    return STATUS_OPEN;
	} else if (STATUS_NAME_ON_HOLD.equals(name)) {
	    return STATUS_ON_HOLD;
	} else if (STATUS_NAME_SOLVED.equals(name)) {
	    return STATUS_SOLVED;
	} else if (STATUS_NAME_CLOSED.equals(name)) {
	    return STATUS_CLOSED;
	}
	return -1;
    }
}
