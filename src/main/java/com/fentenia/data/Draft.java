package com.fentenia.data;

import java.io.Serializable;

/**
 * A saved draft (fm_draft). The type tells what the data holds: 1 and 2 a Ticket, 3 and 4 a
 * TicketComment, 5 a FAQ.
 */
public class Draft implements Serializable {

    private long _id = -1;
    private long _customerID = -1;
    private String _name;
    private int _type;
    private Serializable _data;

    public Draft() {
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

    public void setData(Serializable data) {
	_data = data;
    }

    public Serializable getData() {
	return _data;
    }
}
