package com.fentenia.web.client.comm;

import com.fentenia.data.User;

/**
 * The user form of an administrator (role 1): a UserPanel, with the groups and reply e-mails an
 * administrator edits on its own account.
 */
public abstract class AdminUserPanel extends UserPanel {

	public AdminUserPanel() {
		this(null);
	}

	public AdminUserPanel(User user) {
		super(user);
	}
}
