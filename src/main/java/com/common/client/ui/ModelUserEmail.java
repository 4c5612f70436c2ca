package com.common.client.ui;

import com.common.client.data.UserEmail;
import com.extjs.gxt.ui.client.data.BeanModelTag;

/**
 * Grid row for a UserEmail. It is itself a UserEmail, so the grid's bean can be used as the
 * address (set primary, delete).
 */
public class ModelUserEmail extends UserEmail implements BeanModelTag {

	public void setUserEmail(UserEmail email) {
		setID(email.getID());
		setCustomerID(email.getCustomerID());
		setUser(email.getUser());
		setEmail(email.getEmail());
		setPrimary(email.isPrimary());
		setVerified(email.isVerified());
		setDate(email.getDate());
	}
}
