/*
 * Ties a category to its customer by an ID, on top of the fields of TicketCategoryBase.
 */
package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * A top-level ticket category of one customer (fm_category).
 */
public class TicketCategory extends TicketCategoryBase {

    /**
     * XStream leaves this field out of the XML, and it stays -1 until set.
     */
    @XStreamOmitField
    private long _customerID = -1;

    public TicketCategory() {
    }

    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public long getCustomerID() {
	return _customerID;
    }
}
