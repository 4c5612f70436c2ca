package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.TicketRule;
import com.fentenia.web.client.AppGlobal;

/**
 * The mail to the requester of a new ticket, which may carry the validation link of a requester
 * who is not validated yet.
 */
class NotificationSettingsPanel$Received4EndUserItem extends NotificationSettingsPanel$TicketNotificationItem {

	private CheckBox _appendValidationUrlField;

	public NotificationSettingsPanel$Received4EndUserItem(String label, TicketRule rule) {
		super(label, rule);
	}

	@Override
	protected void showContent() {
		if (editor != null) {
			return;
		}
		super.showContent();
		_appendValidationUrlField = new CheckBox();
		_appendValidationUrlField.setHideLabel(true);
		_appendValidationUrlField.setBoxLabel(AppGlobal.getAppConstants().appendValidationURL());
		EmailNotification en = getEmailNotification();
		_appendValidationUrlField.setValue(en != null && en.isAppendValidationUrlIfNoValidated());
		add(_appendValidationUrlField);
	}

	@Override
	public TicketRule getRule() {
		EmailNotification en = getEmailNotification();
		if (en != null && _appendValidationUrlField != null) {
			en.setAppendValidationUrlIfNoValidated(_appendValidationUrlField.getValue());
		}
		return super.getRule();
	}
}
