/*
 * Handles the edit action on one row of the outgoing mail settings grid. It reads the SMTPSettings
 * bean behind the clicked row and refuses the edit in two cases: global settings in the MSP
 * edition, and service-domain mailboxes other than support and sales in the hosted edition.
 * Otherwise it passes the settings to the owning panel's editSettings.
 */
package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.RowAction;

class EmailOutgoingSettingsPanel$10 extends RowAction {
	final EmailOutgoingSettingsPanel owner;

	EmailOutgoingSettingsPanel$10(final EmailOutgoingSettingsPanel panel,
			String title) {
		super(title);
		this.owner = panel;
	}

	@Override
	public void onClick(GridEvent e) {
		SMTPSettings settings = (SMTPSettings) ((BeanModel) e.getGrid()
				.getStore().getAt(e.getRowIndex())).getBean();
		if (AppGlobal.getEdition().isMsp() && settings.isGlobal()) {
			AppGlobal.alert(AppGlobal.getAppConstants()
					.globalSmtpCannotModifiedOrDelete());
			return;
		}
		// in the hosted edition only the support and sales mailboxes of the service domain may be changed
		if (ClientState.getInstance().isHostedEdition() && settings.getUsername() != null
				&& settings.getUsername().indexOf("@mailhost.example") > 0) {
			if (!settings.getUsername().startsWith("support@")
					&& !settings.getUsername().startsWith("sales@")) {
				AppGlobal.alert("Cannot modify");
				return;
			}
		}
		EmailOutgoingSettingsPanel.editSettings(this.owner, settings);
	}
}
