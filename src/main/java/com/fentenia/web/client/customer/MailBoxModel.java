package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.data.BaseModel;
import com.fentenia.data.MailBox;

/**
 * Grid row of the incoming mail boxes: the properties "email" and "protocol" for the columns,
 * and the MailBox itself.
 */
public class MailBoxModel extends BaseModel {

	private MailBox _email;

	public void setEmail(MailBox email) {
		_email = email;
		set("email", email.getEmail());
		set("protocol", email.getProtocol());
	}

	public MailBox getEmail() {
		return _email;
	}
}
