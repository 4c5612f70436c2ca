package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * A label shared by all users of a customer.
 */
public class TicketCustomerLabel extends TicketLabel {

    @XStreamOmitField
    private long _customerID = -1;

    public TicketCustomerLabel() {
    }

    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public long getCustomerID() {
	return _customerID;
    }
}
