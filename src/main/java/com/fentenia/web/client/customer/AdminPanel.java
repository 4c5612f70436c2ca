package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.Events;
import com.fentenia.data.User;
import com.fentenia.web.client.comm.AdminUserPanel;

/**
 * The Users tab's form of an administrator (role 1). A new user gets that role; once the user is stored the form
 * fires Complete.
 */
public class AdminPanel extends AdminUserPanel {

	public AdminPanel(User user) {
		super(user);
	}

	@Override
	public User getUser() {
		User user = super.getUser();
		if (user != null && _user == null) {
			user.setRole(1);
		}
		return user;
	}

	@Override
	public void submitCallback(User result) {
		fireEvent(Events.Complete);
	}
}
