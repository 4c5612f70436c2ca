/*
 * Holds a customer's notification setup as plain bean properties: nine TicketRule fields, one per
 * ticket event, and three maps of general mails keyed by language code. Nothing is checked or
 * derived, so each getter returns exactly what its setter last stored, or the field's starting
 * value.
 */
package com.fentenia.data;

import java.io.Serializable;
import java.util.Map;

/**
 * The notification settings of a customer: nine ticket rules kept at fixed rule IDs 0 to 8, and the
 * general mails (password reset, account registration, added address) keyed by language.
 */
public class NotificationRules implements Serializable {
    /**
     * -1 marks settings not yet tied to a customer.
     */
    private long _customerID = -1;
    /**
     * None of the nine rule fields from here to _created4Tech starts with a default rule, so each
     * is null until its setter runs; setting one leaves the others untouched.
     */
    private TicketRule _received4EndUser;
    private TicketRule _replied4EndUser;
    private TicketRule _resolved4EndUser;
    private TicketRule _closed4EndUser;
    private TicketRule _assigned4Tech;
    private TicketRule _replied4Tech;
    private TicketRule _closed4Tech;
    private TicketRule _reopened4Tech;
    private TicketRule _created4Tech;
    /**
     * The three maps are stored as given, not copied, so later changes the caller makes to a map
     * show through the getter.
     */
    private Map<String, EmailNotification> _resetPasswordNotifications;
    private Map<String, EmailNotification> _accountRegisterNotifications;
    private Map<String, EmailNotification> _userAddEmailNotifications;

    /**
     * A new object holds no rules and no mails, so a getter on an unset part returns null.
     */
    public NotificationRules() {
    }

    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public long getCustomerID() {
	return _customerID;
    }

    /**
     * Passing null clears the rule for this event.
     */
    public void setReceived4EndUser(TicketRule rule) {
	_received4EndUser = rule;
    }

    public TicketRule getReceived4EndUser() {
	return _received4EndUser;
    }

    public void setReplied4EndUser(TicketRule rule) {
	_replied4EndUser = rule;
    }

    public TicketRule getReplied4EndUser() {
	return _replied4EndUser;
    }

    public void setResolved4EndUser(TicketRule rule) {
	_resolved4EndUser = rule;
    }

    public TicketRule getResolved4EndUser() {
	return _resolved4EndUser;
    }

    public void setClosed4EndUser(TicketRule rule) {
	_closed4EndUser = rule;
    }

    public TicketRule getClosed4EndUser() {
	return _closed4EndUser;
    }

    public void setAssigned4Tech(TicketRule rule) {
	_assigned4Tech = rule;
    }

    public TicketRule getAssigned4Tech() {
	return _assigned4Tech;
    }

    public void setReplied4Tech(TicketRule rule) {
	_replied4Tech = rule;
    }

    public TicketRule getReplied4Tech() {
	return _replied4Tech;
    }

    public void setClosed4Tech(TicketRule rule) {
	_closed4Tech = rule;
    }

    public TicketRule getClosed4Tech() {
	return _closed4Tech;
    }

    public void setReopened4Tech(TicketRule rule) {
	_reopened4Tech = rule;
    }

    public TicketRule getReopened4Tech() {
	return _reopened4Tech;
    }

    public void setCreated4Tech(TicketRule rule) {
	_created4Tech = rule;
    }

    public TicketRule getCreated4Tech() {
	return _created4Tech;
    }

    /**
     * Replacing the map here drops the previous one entirely; entries are not merged by language.
     */
    public void setResetPasswordNotifications(Map<String, EmailNotification> notifications) {
	_resetPasswordNotifications = notifications;
    }

    public Map<String, EmailNotification> getResetPasswordNotifications() {
	return _resetPasswordNotifications;
    }

    public void setAccountRegisterNotifications(Map<String, EmailNotification> notifications) {
	_accountRegisterNotifications = notifications;
    }

    public Map<String, EmailNotification> getAccountRegisterNotifications() {
	return _accountRegisterNotifications;
    }

    /**
     * Null is accepted and leaves no added-address mails configured.
     */
    public void setUserAddEmailNotifications(Map<String, EmailNotification> notifications) {
	_userAddEmailNotifications = notifications;
    }

    public Map<String, EmailNotification> getUserAddEmailNotifications() {
	return _userAddEmailNotifications;
    }
}
