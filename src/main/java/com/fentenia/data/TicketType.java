package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

/**
 * A request type (fm_ticket_type). The default types are 0 Request, 1 Problem, 2 Incident and 3
 * Task; customers add their own. Tickets of every type but Problem can be linked to a problem.
 */
public class TicketType implements Serializable {

    @XStreamAlias("id")
    private long _id = -1;
    @XStreamOmitField
    private long _customerID = -1;
    @XStreamAlias("name")
    private String _name;
    @XStreamOmitField
    private boolean _isDefault;

    public TicketType() {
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

    public void setDefault(boolean isDefault) {
	_isDefault = isDefault;
    }

    public boolean isDefault() {
	return _isDefault;
    }

    public boolean linkToProblem() {
	return _id != 1;
    }
}
