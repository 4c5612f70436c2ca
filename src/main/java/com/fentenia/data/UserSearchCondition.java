/*
 * A serializable holder of user search filters, with one setter and one getter per field; no
 * method here checks, combines or applies the values. The defaults set in the field initializers
 * are what make an untouched instance filter on nothing, so a new filter field should start at its
 * own "not searched" value.
 */
package com.fentenia.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Finds users; a null text or date, a role of 0 and a group or organization of -1 are not searched
 * on. Text fields match any part of the value. sentSpam selects the users marked as spam senders
 * instead of the others.
 */
public class UserSearchCondition implements Serializable {
    /**
     * Starts at 0, the value the class comment marks as no role filter.
     */
    private int _role = 0;
    private String _userName;
    private String _email;
    private String _displayName;
    private String _phone;
    private String _address;
    private String _postCode;
    private String _postLocalCode;
    /**
     * Starts at -1 rather than Java's default 0, so a freshly built condition does not filter by
     * group; the same holds for _organizationId below.
     */
    private long _groupID = -1;
    private long _organizationId = -1;
    private Date _startDate;
    private Date _endDate;
    private Date _lastLogin;
    /**
     * Unlike the other filters this one has no "not searched" value: false and true each select
     * one set of users.
     */
    private boolean _sentSpam;

    public UserSearchCondition() {
    }

    public void setRole(int role) {
	_role = role;
    }

    public int getRole() {
	return _role;
    }

    public void setUserName(String userName) {
	_userName = userName;
    }

    public String getUserName() {
	return _userName;
    }

    public void setEmail(String email) {
	_email = email;
    }

    public String getEmail() {
	return _email;
    }

    public void setDisplayName(String displayName) {
	_displayName = displayName;
    }

    public String getDisplayName() {
	return _displayName;
    }

    public void setPhone(String phone) {
	_phone = phone;
    }

    public String getPhone() {
	return _phone;
    }

    public void setAddress(String address) {
	_address = address;
    }

    public String getAddress() {
	return _address;
    }

    public void setPostCode(String postCode) {
	_postCode = postCode;
    }

    public String getPostCode() {
	return _postCode;
    }

    public void setPostLocalCode(String postLocalCode) {
	_postLocalCode = postLocalCode;
    }

    public String getPostLocalCode() {
	return _postLocalCode;
    }

    public void setGroupID(long groupID) {
	_groupID = groupID;
    }

    public long getGroupID() {
	return _groupID;
    }

    public void setOrganizationId(long organizationId) {
	_organizationId = organizationId;
    }

    public long getOrganizationId() {
	return _organizationId;
    }

    public void setStartDate(Date startDate) {
	_startDate = startDate;
    }

    public Date getStartDate() {
	return _startDate;
    }

    public void setEndDate(Date endDate) {
	_endDate = endDate;
    }

    public Date getEndDate() {
	return _endDate;
    }

    public void setLastLogin(Date lastLogin) {
	_lastLogin = lastLogin;
    }

    public Date getLastLogin() {
	return _lastLogin;
    }

    public void setSentSpam(boolean sentSpam) {
	_sentSpam = sentSpam;
    }

    public boolean isSentSpam() {
	return _sentSpam;
    }
}
