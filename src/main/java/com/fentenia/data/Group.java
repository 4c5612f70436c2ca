package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

/**
 * A group of technicians. Groups loaded separately are the same group when their IDs match;
 * UserPanel relies on this to leave a user's own groups out of the choice list.
 */
@XStreamAlias("group")
public class Group implements Serializable {

    @XStreamAlias("id")
    private long _id = -1;
    @XStreamOmitField
    private long _customerID = -1;
    @XStreamAlias("name")
    private String _name;

    public Group() {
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

    @Override
    public boolean equals(Object obj) {
	return obj instanceof Group && ((Group) obj)._id == _id;
    }

    @Override
    public int hashCode() {
	return (int) (_id ^ (_id >>> 32));
    }
}
