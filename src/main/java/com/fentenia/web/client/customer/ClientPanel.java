package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.Events;
import com.fentenia.data.User;
import com.fentenia.web.client.comm.EndUserPanel;

/**
 * The Users tab's form of an end user (role 3). A new user gets that role; once the user is
 * stored the form fires Complete.
 */
public class ClientPanel extends EndUserPanel {

	public ClientPanel(User user) {
		super(user);
	}

	@Override
	public User getUser() {
		User user = super.getUser();
		if (user != null && _user == null) {
			user.setRole(3);
		}
		return user;
	}

	@Override
	public void submitCallback(User result) {
		fireEvent(Events.Complete);
	}
}
