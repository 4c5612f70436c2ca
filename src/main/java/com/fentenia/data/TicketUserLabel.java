/*
 * Ties a label to its owning user, while equality still compares only the label ID.
 */
package com.fentenia.data;

/**
 * A label of one user.
 */
public class TicketUserLabel extends TicketLabel {

    private User _user;

    public TicketUserLabel() {
    }

    public void setUser(User user) {
	_user = user;
    }

    public User getUser() {
	return _user;
    }
}
