package com.common.client.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One e-mail address of a user (a row of fm_user_email). The user is held by its ID.
 */
public class UserEmail implements Serializable {

    private long _id;
    private long _customerID;
    private long _user;
    private String _email;
    private boolean _primary;
    private boolean _verified;
    private Date _date;

    public long getID() {
	return _id;
    }

    public void setID(long id) {
	_id = id;
    }

    public long getCustomerID() {
	return _customerID;
    }

    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public long getUser() {
	return _user;
    }

    public void setUser(long userID) {
	_user = userID;
    }

    public String getEmail() {
	return _email;
    }

    public void setEmail(String email) {
	_email = email;
    }

    public boolean isPrimary() {
	return _primary;
    }

    public void setPrimary(boolean primary) {
	_primary = primary;
    }

    /**
     * @return 1 when the address is primary, else 0
     */
    public int getPrimaryEmail() {
	return _primary ? 1 : 0;
    }

    public boolean isVerified() {
	return _verified;
    }

    public void setVerified(boolean verified) {
	_verified = verified;
    }

    /**
     * @return 1 when the address is verified, else 0
     */
    public int getValidated() {
	return _verified ? 1 : 0;
    }

    public Date getDate() {
	return _date;
    }

    public void setDate(Date date) {
	_date = date;
    }
}
