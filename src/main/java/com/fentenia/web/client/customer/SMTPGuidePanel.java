package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.MailConfig;
import com.fentenia.web.client.AppGlobal;

/**
 * Guided variant of the SMTP form: server, port and security come from a known mail provider, and
 * the e-mail address doubles as username and sender.
 */
public class SMTPGuidePanel extends FieldSet {
	private TextField<String> _emailField = new TextField<String>();
	private TextField<String> _passwordField = new TextField<String>();
	private MailConfig.Mail _mail;

	public SMTPGuidePanel(MailConfig.Mail mail) {
		_mail = mail;
		setLayout(new FormLayout());

		_emailField.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
		add(_emailField);

		_passwordField.setFieldLabel(AppGlobal.getAppConstants().labelPassword());
		_passwordField.setPassword(true);
		add(_passwordField);
	}

	/**
	 * Returns null after an alert when the e-mail address is missing.
	 */
	public SMTPSettings getSMTPSettings() {
		String email = _emailField.getValue();
		if (email == null || email.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().emailRequired());
			_emailField.focus();
			return null;
		}
		SMTPSettings settings = new SMTPSettings();
		settings.setHost(_mail.getServer());
		settings.setPort(_mail.getPort());
		settings.setSecure(_mail.isSecure());
		settings.setUsername(email.trim());
		settings.setFrom(email.trim());
		settings.setPassword(_passwordField.getValue());
		return settings;
	}
}
