package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.Events;
import com.fentenia.data.User;
import com.fentenia.web.client.comm.UserPanel;

/**
 * The Users tab's form of a technician (role 2). A new user gets that role; once the user is stored the form
 * fires Complete.
 */
public class TechPanel extends UserPanel {

	public TechPanel(User user) {
		super(user);
	}

	@Override
	public User getUser() {
		User user = super.getUser();
		if (user != null && _user == null) {
			user.setRole(2);
		}
		return user;
	}

	@Override
	public void submitCallback(User result) {
		fireEvent(Events.Complete);
	}
}
