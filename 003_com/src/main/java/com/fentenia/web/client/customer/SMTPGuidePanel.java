package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.MailConfig;
import com.fentenia.web.client.AppGlobal;

/**
 * The outgoing server of a known mail provider (its server, port and SSL come from the guide): only
 * the account's address and password are asked; the address is the user name and the sender.
 */
public class SMTPGuidePanel extends FormPanel {

	private MailConfig.Mail _mail;
	private TextField<String> _emailField = new TextField<String>();
	private TextField<String> _passwordField = new TextField<String>();

	public SMTPGuidePanel(MailConfig.Mail mail) {
		_mail = mail;
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		_emailField.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
		_emailField.setAllowBlank(false);
		_passwordField.setFieldLabel(AppGlobal.getAppConstants().labelPassword());
		_passwordField.setPassword(true);
		add(_emailField);
		add(_passwordField);
	}

	/**
	 * The provider's server with the account entered, or null without an address.
	 */
	public SMTPSettings getSMTPSettings() {
		if (!_emailField.validate()) {
			return null;
		}
		SMTPSettings settings = new SMTPSettings();
		settings.setHost(_mail.getServer());
		settings.setPort(_mail.getPort());
		settings.setSecure(_mail.isSecure());
		settings.setUsername(_emailField.getValue().trim());
		settings.setPassword(_passwordField.getValue());
		settings.setFrom(_emailField.getValue().trim());
		return settings;
	}
}
