package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The fields of an outgoing mail server: host, port, SSL, user name, password and sender address.
 * The form of the first server (no server set up yet) has its own Save button, which adds it
 * (EmailService.addSMTP).
 */
public class SMTPSettingsFieldSet extends FieldSet {

	private SMTPSettings _smtp;
	private TextField<String> _hostField = new TextField<String>();
	private NumberField _portField = new NumberField();
	private CheckBox _secureField = new CheckBox();
	private TextField<String> _usernameField = new TextField<String>();
	private TextField<String> _passwordField = new TextField<String>();
	private TextField<String> _fromField = new TextField<String>();

	public SMTPSettingsFieldSet() {
		this(false);
	}

	public SMTPSettingsFieldSet(SMTPSettings smtp) {
		this(false);
		initData(smtp);
	}

	public SMTPSettingsFieldSet(boolean firstSetting) {
		setLayout(new FormLayout());
		_hostField.setFieldLabel(AppGlobal.getAppConstants().host());
		_hostField.setAllowBlank(false);
		_portField.setFieldLabel(AppGlobal.getAppConstants().port());
		_portField.setPropertyEditorType(Integer.class);
		_portField.setAllowDecimals(false);
		_portField.setAllowBlank(false);
		_portField.setValue(25);
		_secureField.setBoxLabel(AppGlobal.getAppConstants().sslConnection());
		_secureField.setHideLabel(true);
		_usernameField.setFieldLabel(AppGlobal.getAppConstants().labelUserName());
		_passwordField.setFieldLabel(AppGlobal.getAppConstants().labelPassword());
		_passwordField.setPassword(true);
		_fromField.setFieldLabel(AppGlobal.getAppConstants().from());
		_fromField.setAllowBlank(false);
		add(_hostField);
		add(_portField);
		add(_secureField);
		add(_usernameField);
		add(_passwordField);
		add(_fromField);
		if (firstSetting) {
			add(new Button(AppGlobal.getAppConstants().save(), new SelectionListener<ButtonEvent>() {
				public void componentSelected(ButtonEvent ce) {
					SMTPSettings settings = getSMTPSettings();
					if (settings != null) {
						ServiceProvider.getInstance().getEmailService().addSMTP(settings, new AsyncCallback<Void>() {
							public void onFailure(Throwable caught) {
								AppGlobal.handleRequestException(caught);
							}

							public void onSuccess(Void result) {
								AppGlobal.info(AppGlobal.getAppConstants().smtpAddSucceed());
							}
						});
					}
				}
			}));
		}
	}

	public void initData(SMTPSettings smtp) {
		_smtp = smtp;
		if (smtp == null) {
			return;
		}
		_hostField.setValue(smtp.getHost());
		_portField.setValue(smtp.getPort());
		_secureField.setValue(smtp.isSecure());
		_usernameField.setValue(smtp.getUsername());
		_passwordField.setValue(smtp.getPassword());
		_fromField.setValue(smtp.getFrom());
	}

	/**
	 * The settings entered (the server edited keeps its ID), or null when a required field is
	 * empty.
	 */
	public SMTPSettings getSMTPSettings() {
		if (!_hostField.validate() || !_portField.validate() || !_fromField.validate()) {
			return null;
		}
		SMTPSettings settings = new SMTPSettings();
		if (_smtp != null) {
			settings.setId(_smtp.getId());
			settings.setCustomerID(_smtp.getCustomerID());
		}
		settings.setHost(_hostField.getValue().trim());
		settings.setPort(_portField.getValue().intValue());
		settings.setSecure(_secureField.getValue() != null && _secureField.getValue());
		settings.setUsername(_usernameField.getValue());
		settings.setPassword(_passwordField.getValue());
		settings.setFrom(_fromField.getValue().trim());
		return settings;
	}
}
