package com.fentenia.data;

import java.io.Serializable;

/**
 * Which end users may sign up: holds the entries of the customer's black and white list.
 */
public class UserAdmission implements Serializable {

    public UserAdmission() {
    }

    /**
     * One entry of the list (fm_customer_wblist): an email address, domain or sub-domain. Type 0
     * is a white-list entry, 1 a black-list entry.
     */
    public static class WBData implements Serializable {

	private long _id = -1;
	private String _value;
	private int _type;

	public WBData() {
	}

	public void setId(long id) {
	    _id = id;
	}

	public long getId() {
	    return _id;
	}

	public void setValue(String value) {
	    _value = value;
	}

	public String getValue() {
	    return _value;
	}

	public void setType(int type) {
	    _type = type;
	}

	public int getType() {
	    return _type;
	}
    }
}
