package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.form.DateField;

import java.util.Date;

/**
 * The date a password expires, as the time in milliseconds a user holds; empty, or 0, is never.
 */
public class ExpiryDateField extends DateField {

	public ExpiryDateField() {
		setAllowBlank(true);
	}

	public void setExpiryData(long time) {
		setValue(time > 0 ? new Date(time) : null);
	}

	public long getExpiryDate() {
		Date date = getValue();
		return date == null ? 0 : date.getTime();
	}
}
