/*
 * Handles the delete action on one row of the outgoing mail settings grid. It applies the same
 * MSP-global and hosted-domain checks as the edit action, then asks the user to confirm. The
 * deletion itself is left to the confirm callback, which receives this action and the row's
 * settings.
 */
package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.RowAction;

class EmailOutgoingSettingsPanel$11 extends RowAction {
	final EmailOutgoingSettingsPanel owner;

	EmailOutgoingSettingsPanel$11(final EmailOutgoingSettingsPanel panel,
			String title) {
		super(title);
		this.owner = panel;
	}

	@Override
	public void onClick(final GridEvent e) {
		final SMTPSettings settings = (SMTPSettings) ((BeanModel) e.getGrid()
				.getStore().getAt(e.getRowIndex())).getBean();
		if (AppGlobal.getEdition().isMsp() && settings.isGlobal()) {
			AppGlobal.alert(AppGlobal.getAppConstants()
					.globalSmtpCannotModifiedOrDelete());
			return;
		}
		// in the hosted edition only the support and sales mailboxes of the service domain may be removed
		if (ClientState.getInstance().isHostedEdition() && settings.getUsername() != null
				&& settings.getUsername().indexOf("@mailhost.example") > 0) {
			// The username contains the domain after at least one character (indexOf above zero),
			// so only names starting with support@ or sales@ get past this check.
			if (!settings.getUsername().startsWith("support@")
					&& !settings.getUsername().startsWith("sales@")) {
				AppGlobal.alert("Cannot delete");
				return;
			}
		}
		// Nothing is removed here: the settings are handed to the callback, which runs after the
		// user answers the confirm box.
		MessageBox.confirm(AppGlobal.getAppConstants().confirm(), AppGlobal
				.getAppConstants().confirmDelete(),
				new EmailOutgoingSettingsPanel$11$1(this, settings));
	}
}
