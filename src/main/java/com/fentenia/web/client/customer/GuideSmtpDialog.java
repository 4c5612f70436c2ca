package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;

/**
 * The dialog of a guided SMTP setting: OK adds the settings and, once saved, reloads the owner's
 * list.
 */
class GuideSmtpDialog extends ConfirmDialog {
	final EmailOutgoingSettingsPanel owner;

	GuideSmtpDialog(EmailOutgoingSettingsPanel owner, Widget widget, boolean modal, SMTPGuidePanel panel) {
		super(widget, modal, panel);
		this.owner = owner;
	}

	protected void doOk() {
		SMTPSettings settings = ((SMTPGuidePanel) getInformation()).getSMTPSettings();
		if (settings == null) {
			return;
		}
		ServiceProvider.getInstance().getEmailService().addSMTP(settings, new GuideSmtpDialogSaveCallback(this));
	}
}
