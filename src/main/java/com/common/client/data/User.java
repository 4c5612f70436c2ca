package com.common.client.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The login identity of a user: the parts the common and inventory code read. The help desk
 * extends it as com.fentenia.data.User.
 * Role codes: 0 root, 1 admin, 2 technician, 3 end user.
 */
public class User implements Serializable {

    @XStreamAlias("id")
    private long _id;
    @XStreamAlias("name")
    private String _name;
    @XStreamOmitField
    private String _password;
    @XStreamOmitField
    private long _customerID;
    @XStreamAlias("role")
    private int _role;
    @XStreamAlias("display-name")
    private String _displayName;
    @XStreamOmitField
    private int _sessionTimeout;
    @XStreamOmitField
    private List<UserEmail> _emails = new ArrayList<UserEmail>();

    public User() {
    }

    public User(long id, String name) {
	_id = id;
	_name = name;
    }

    public long getId() {
	return _id;
    }

    public void setId(long id) {
	_id = id;
    }

    public String getName() {
	return _name;
    }

    public void setName(String name) {
	_name = name;
    }

    public String getPassword() {
	return _password;
    }

    public void setPassword(String password) {
	_password = password;
    }

    public long getCustomerID() {
	return _customerID;
    }

    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public int getRole() {
	return _role;
    }

    public void setRole(int role) {
	_role = role;
    }

    public boolean isEndUser() {
	return _role == 3;
    }

    public String getDisplayName() {
	return _displayName;
    }

    public void setDisplayName(String displayName) {
	_displayName = displayName;
    }

    /**
     * @return the session timeout in milliseconds
     */
    public int getSessionTimeout() {
	return _sessionTimeout;
    }

    public void setSessionTimeout(int timeout) {
	_sessionTimeout = timeout;
    }

    public List<UserEmail> getEmails() {
	return _emails;
    }

    public void setEmails(List<UserEmail> emails) {
	_emails = emails;
    }

    /**
     * Replaces the addresses by one primary address.
     */
    public void setEmails(String email) {
	UserEmail userEmail = new UserEmail();
	userEmail.setEmail(email);
	userEmail.setPrimary(true);
	_emails = new ArrayList<UserEmail>();
	_emails.add(userEmail);
    }

    /**
     * The first address added becomes the primary one when none is marked.
     */
    public void addEmail(UserEmail email) {
	if (_emails == null) {
	    _emails = new ArrayList<UserEmail>();
	}
	if (getPrimaryEmail() == null) {
	    email.setPrimary(true);
	}
	_emails.add(email);
    }

    /**
     * Removes the address equal to the given one's (the given object may be a copy).
     */
    public void removeEmail(UserEmail email) {
	UserEmail e = getEmail(email.getEmail());
	if (e != null) {
	    _emails.remove(e);
	}
    }

    /**
     * @return the address of this user equal to the given one, ignoring case, or null
     */
    public UserEmail getEmail(String email) {
	if (_emails != null && email != null) {
	    for (UserEmail e : _emails) {
		if (email.equalsIgnoreCase(e.getEmail())) {
		    return e;
		}
	    }
	}
	return null;
    }

    public UserEmail getPrimaryEmail() {
	if (_emails != null) {
	    for (UserEmail e : _emails) {
		if (e.isPrimary()) {
		    return e;
		}
	    }
	}
	return null;
    }

    /**
     * @return the primary address as text, or null when the user has none
     */
    public String getPrimaryEmailAccount() {
	UserEmail email = getPrimaryEmail();
	return email == null ? null : email.getEmail();
    }
}
