/*
 * Edits an incoming support mailbox together with the SMTP server used for its outgoing mail. The
 * server combo lists a Customize entry first and then each known server, and the SMTP details
 * field set is shown only while Customize is chosen. The second constructor first builds the empty
 * form with the default server selection, then loads an existing mailbox over it.
 * getEmailIncomeSettings turns the form back into a MailBox, and validate and the POP3 and IMAP
 * getters all go through it.
 */
package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.MailBox;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.ProgressDialog;

import java.util.List;

public class SupportMailPanel extends VerticalPanel {
	/**
	 * Sentinel for the Customize entry, matched by identity only.
	 */
	private static final SMTPSettings CUSTOMIZE = new SMTPSettings();
	private MailBoxFieldSet _mailBoxFieldSet = new MailBoxFieldSet();
	private SimpleComboBox2<SMTPSettings> _smtpServersCombo = new SimpleComboBox2<SMTPSettings>();
	private SMTPSettingsFieldSet _smtpFieldSet = new SMTPSettingsFieldSet();

	public SupportMailPanel(List<SMTPSettings> smtpList) {
		setAutoHeight(true);
		setSpacing(10);

		add(_mailBoxFieldSet);
		add(createOutgoingSettings(smtpList));
	}

	public SupportMailPanel(List<SMTPSettings> smtpList, MailBox mailBox) {
		// Delegates first so the combo is filled and a default server chosen before loadMailBox
		// may replace that choice.
		this(smtpList);

		loadMailBox(mailBox);
	}

	private Widget createOutgoingSettings(List<SMTPSettings> smtpSettingsList) {
		final FieldSet fieldSet = new FieldSet();
		fieldSet.setLayout(new FormLayout());
		fieldSet.setWidth(390);
		fieldSet.setHeadingHtml(AppGlobal.getAppConstants().outgoingSettings());

		setLayout(new FormLayout());

		_smtpServersCombo.setFieldLabel(AppGlobal.getAppConstants().smtpServer());
		_smtpServersCombo.getStore().add(new SimpleComboStore<SMTPSettings>(AppGlobal.getAppConstants().customize() + "...", CUSTOMIZE));
		for (SMTPSettings smtpSettings : smtpSettingsList) {
			_smtpServersCombo.getStore().add(new SimpleComboStore<SMTPSettings>(smtpSettings.getUsername() + " - " + smtpSettings.getHost(), smtpSettings));
		}

		_smtpServersCombo.setEditable(false);
		fieldSet.add(_smtpServersCombo);

		_smtpFieldSet.setHeadingHtml(AppGlobal.getAppConstants().details());
		fieldSet.add(_smtpFieldSet);

		_smtpServersCombo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<SMTPSettings>>() {
			@Override
			public void selectionChanged(SelectionChangedEvent<SimpleComboStore<SMTPSettings>> se) {
				// A value outside the store, such as null, gives -1 and leaves the details'
				// visibility unchanged.
				int idx = _smtpServersCombo.getStore().indexOf(_smtpServersCombo.getValue());
				if (idx != -1) {
					boolean isCustomize = _smtpServersCombo.getSimpleValue() == CUSTOMIZE;
					_smtpFieldSet.setVisible(isCustomize);
				}
			}
		});

		// init data
		for (SMTPSettings smtpSettings : smtpSettingsList) {
			// The first global server is preselected and later ones are skipped.
			if (smtpSettings.isGlobal()) {
				_smtpServersCombo.setSimpleValue(smtpSettings);
				break; // for
			}
		}

		// The Customize entry is always in the store, so this picks it when no server is global.
		if (_smtpServersCombo.getValue() == null && _smtpServersCombo.getStore().getCount() > 0) {
			_smtpServersCombo.setValue(_smtpServersCombo.getStore().getAt(0));
		}

		return fieldSet;
	}

	/**
	 * mailBox must not be null. Without SMTP settings on it, the default server selection stays.
	 * Its settings are a copy: the listed server with their id is selected, else Customize with
	 * their details.
	 */
	private void loadMailBox(MailBox mailBox) {
		_mailBoxFieldSet.initData(mailBox);
		SMTPSettings smtpSettings = mailBox.getSmtpSettings();
		if (smtpSettings != null) {
			SMTPSettings listed = CUSTOMIZE;
			for (SimpleComboStore<SMTPSettings> item : _smtpServersCombo.getStore().getModels()) {
				// The loop does not stop at a match, so with duplicate ids the last listed server
				// wins. The Customize entry is skipped so it never matches by id.
				if (item.getValue() != CUSTOMIZE && item.getValue().getId() == smtpSettings.getId()) {
					listed = item.getValue();
				}
			}
			_smtpServersCombo.setSimpleValue(listed);
			if (listed == CUSTOMIZE) {
				_smtpFieldSet.initData(smtpSettings);
			}
		}
	}

	/**
	 * Null when the mailbox field set yields no mailbox. Otherwise it attaches the selected server
	 * object as is or, for Customize, settings read from the details field set, and the form is
	 * read again on each call.
	 */
	public MailBox getEmailIncomeSettings() {
		MailBox mailBox = _mailBoxFieldSet.getMailBox();
		if (mailBox != null) {
			SMTPSettings smtpSettings = _smtpServersCombo.getSimpleValue();
			mailBox.setSmtpSettings(smtpSettings == CUSTOMIZE ? _smtpFieldSet.getSMTPSettings() : smtpSettings);
		}
		return mailBox;
	}

	/** Whether the form gives a mailbox (a missing e-mail or server is alerted). */
	public boolean validate() {
		return getEmailIncomeSettings() != null;
	}

	/** The mailbox is read through getMailBoxWithPop/Imap; the progress shown ends here. */
	public void save(ProgressDialog dialog) {
		dialog.hide();
	}

	/** The mailbox of the form when its protocol is POP3, else null. */
	public MailBox getMailBoxWithPop() {
		MailBox mailBox = getEmailIncomeSettings();
		return mailBox != null && "POP3".equals(mailBox.getProtocol()) ? mailBox : null;
	}

	/** The mailbox of the form when its protocol is IMAP, else null. */
	public MailBox getMailBoxWithImap() {
		MailBox mailBox = getEmailIncomeSettings();
		return mailBox != null && "IMAP".equals(mailBox.getProtocol()) ? mailBox : null;
	}
}
