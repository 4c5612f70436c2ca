/*
 * Ties one ticket to one custom attribute and the value the ticket holds for it. Every field is
 * set and read through plain accessors, and no checks are made.
 */
package com.fentenia.data;

import java.io.Serializable;

/**
 * The value a ticket holds for one custom attribute (fm_custom_property). ID -1 marks a value not
 * stored yet.
 */
public class TicketCustomProperty implements Serializable {

    private long _id = -1;
    /**
     * Starts at -1 until the owning ticket is set.
     */
    private long _ticketID = -1;
    private CustomAttribute _customAttribute;
    /**
     * Any Serializable value is accepted, so readers cast it themselves.
     */
    private Serializable _value;

    public TicketCustomProperty() {
    }

    public void setID(long id) {
	_id = id;
    }

    public long getID() {
	return _id;
    }

    public void setTicketID(long ticketID) {
	_ticketID = ticketID;
    }

    public long getTicketID() {
	return _ticketID;
    }

    public void setCustomAttribute(CustomAttribute customAttribute) {
	_customAttribute = customAttribute;
    }

    public CustomAttribute getCustomAttribute() {
	return _customAttribute;
    }

    public void setValue(Serializable value) {
	_value = value;
    }

    public Serializable getValue() {
	return _value;
    }
}
