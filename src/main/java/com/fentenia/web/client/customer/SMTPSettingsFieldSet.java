package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.BaseAsyncCallback;
import com.fentenia.web.client.comm.ConfirmDialog;

/**
 * Form for one outgoing mail server. The form with a sender field is the one for the settings
 * mails are sent from by default (the site's first or global server); a server chosen for a
 * mailbox sends from the mailbox's address and has no sender field. The OK of a ConfirmDialog
 * holding it as its information adds it as the site's first server (MainService.addSMTPSettings).
 */
public class SMTPSettingsFieldSet extends FieldSet implements ConfirmDialog.Submitter {
	private TextField<String> _serverField = new TextField<String>();
	private NumberField _portField = new NumberField();
	private TextField<String> _usernameField = new TextField<String>();
	private TextField<String> _passwordField = new TextField<String>();
	private TextField<String> _fromField;
	private CheckBox _chkSSL = new CheckBox();
	private SMTPSettings _settings;

	public SMTPSettingsFieldSet() {
		this(false);
	}

	/**
	 * @param withSender whether the form asks for the sender's address
	 */
	public SMTPSettingsFieldSet(boolean withSender) {
		setLayout(new FormLayout());

		_serverField.setFieldLabel(AppGlobal.getAppConstants().server());
		add(_serverField);

		_portField.setFieldLabel(AppGlobal.getAppConstants().port());
		_portField.setPropertyEditorType(Integer.class);
		_portField.setValue(25);
		add(_portField);

		_usernameField.setFieldLabel(AppGlobal.getAppConstants().labelUserName());
		add(_usernameField);

		_passwordField.setFieldLabel(AppGlobal.getAppConstants().labelPassword());
		_passwordField.setPassword(true);
		add(_passwordField);

		if (withSender) {
			_fromField = new TextField<String>();
			_fromField.setFieldLabel(AppGlobal.getAppConstants().from());
			add(_fromField);
		}

		_chkSSL.setFieldLabel(AppGlobal.getAppConstants().sslConnection());
		_chkSSL.setBoxLabel("&nbsp;");
		add(_chkSSL);
	}

	/**
	 * The form of existing settings: they are edited in place of new ones.
	 */
	public SMTPSettingsFieldSet(SMTPSettings settings) {
		this(false);
		initData(settings);
	}

	/**
	 * Fills the form; null leaves it empty for new settings.
	 */
	public void initData(SMTPSettings settings) {
		_settings = settings;
		if (settings == null) {
			return;
		}
		_serverField.setValue(settings.getHost());
		_portField.setValue(settings.getPort());
		_usernameField.setValue(settings.getUsername());
		_passwordField.setValue(settings.getPassword());
		if (_fromField != null) {
			_fromField.setValue(settings.getFrom());
		}
		_chkSSL.setValue(settings.isSecure());
	}

	/**
	 * Returns null after an alert when the server or the port is missing. Settings given to
	 * initData keep their id and customer, so they are updated rather than added.
	 */
	public SMTPSettings getSMTPSettings() {
		String host = _serverField.getValue();
		if (host == null || host.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().serverRequired());
			_serverField.focus();
			return null;
		}
		if (_portField.getValue() == null) {
			_portField.focus();
			return null;
		}
		SMTPSettings settings = new SMTPSettings();
		if (_settings != null) {
			settings.setId(_settings.getId());
			settings.setCustomerID(_settings.getCustomerID());
			settings.setFrom(_settings.getFrom());
		}
		settings.setHost(host.trim());
		settings.setPort(_portField.getValue().intValue());
		settings.setUsername(_usernameField.getValue());
		settings.setPassword(_passwordField.getValue());
		if (_fromField != null) {
			settings.setFrom(_fromField.getValue());
		}
		settings.setSecure(_chkSSL.getValue());
		return settings;
	}

	public void doSubmit(final ConfirmDialog dialog) {
		SMTPSettings settings = getSMTPSettings();
		if (settings == null) {
			return;
		}
		ServiceProvider.getInstance().getMainService().addSMTPSettings(settings, new BaseAsyncCallback<SMTPSettings>() {
			public void onSuccess(SMTPSettings result) {
				if (result != null) {
					dialog.hide();
					AppGlobal.info(AppGlobal.getAppConstants().smtpAddSucceed());
				} else {
					AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
				}
			}
		});
	}
}
