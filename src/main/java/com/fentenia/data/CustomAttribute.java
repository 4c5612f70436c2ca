/*
 * Holds one custom ticket field as a plain bean: its ID, owning customer, name, type code, default
 * value and flags for end-user visibility and required input.
 */
package com.fentenia.data;

import java.io.Serializable;

/**
 * A ticket field that a customer defines (fm_custom_attribute).
 */
public class CustomAttribute implements Serializable {

    /**
     * -1 marks an attribute not yet given an ID; the customer ID below starts the same way.
     */
    private long _id = -1;
    private long _customerID = -1;
    private String _name;
    /**
     * A short type code; this class gives its values no meaning and checks none.
     */
    private short _type;
    /**
     * Typed only as Serializable, so any serializable value is accepted whatever the type code.
     */
    private Serializable _defaultValue;
    private boolean _visibleToUser;
    private boolean _required;

    public CustomAttribute() {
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

    public void setType(short type) {
	_type = type;
    }

    public short getType() {
	return _type;
    }

    public void setDefaultValue(Serializable defaultValue) {
	_defaultValue = defaultValue;
    }

    public Serializable getDefaultValue() {
	return _defaultValue;
    }

    public void setVisibleToUser(boolean visibleToUser) {
	_visibleToUser = visibleToUser;
    }

    public boolean isVisibleToUser() {
	return _visibleToUser;
    }

    public void setRequired(boolean required) {
	_required = required;
    }

    public boolean isRequired() {
	return _required;
    }
}
