package com.fentenia.data;

import java.io.Serializable;

/**
 * Open, on-hold and overdue ticket counts for one key of a grouping. The type names the grouping
 * ("by_type", "by_group", "by_technician", "by_priority", "by_category"); the key is the shown
 * name and the key ID the request type, group, technician, priority or category it stands for.
 * The key ID keeps the boxed type it was set with: Long for types, technicians, groups and
 * categories, Short for priorities, and Integer for the entries of tickets with no group (-1) or
 * no category (-100). The entry of unassigned tickets has no key ID.
 */
public class TicketByStatus implements Serializable {

    private String _type;
    private String _key;
    private Serializable _keyID;
    private int _numberOpen;
    private int _numberOnHold;
    private int _numberOverDue;

    public TicketByStatus() {
    }

    public void setType(String type) {
	_type = type;
    }

    public String getType() {
	return _type;
    }

    public void setKey(String key) {
	_key = key;
    }

    public String getKey() {
	return _key;
    }

    public void setKeyID(Serializable keyID) {
	_keyID = keyID;
    }

    public Serializable getKeyID() {
	return _keyID;
    }

    public void setNumberOpen(int numberOpen) {
	_numberOpen = numberOpen;
    }

    public int getNumberOpen() {
	return _numberOpen;
    }

    public void setNumberOnHold(int numberOnHold) {
	_numberOnHold = numberOnHold;
    }

    public int getNumberOnHold() {
	return _numberOnHold;
    }

    public void setNumberOverDue(int numberOverDue) {
	_numberOverDue = numberOverDue;
    }

    public int getNumberOverDue() {
	return _numberOverDue;
    }
}
