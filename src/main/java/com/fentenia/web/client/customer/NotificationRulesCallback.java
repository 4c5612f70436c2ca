/*
 * Receives the notification rules fetched by the preferences tab and opens a fixed-size dialog for
 * editing them. The dialog's OK action submits the settings panel built from those rules. The
 * panel is switched to source edit mode only after the dialog has been shown.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.AppCallback;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.fentenia.data.NotificationRules;
import com.fentenia.web.client.comm.ConfirmDialog;

class NotificationRulesCallback extends AppCallback<NotificationRules>
{
	final String heading;
	final TabPreference tabPreference;

	NotificationRulesCallback(TabPreference preference, String heading)
	{
		this.tabPreference = preference;
		this.heading = heading;
	}

	public void onSuccess(NotificationRules notificationRules)
	{
		final NotificationSettingsPanel panel = new NotificationSettingsPanel(notificationRules);
		ConfirmDialog dialog = new ConfirmDialog(panel, true) {
			@Override
			public void doOk() {
				panel.submit();
			}
		};
		UIUtils.attachHelp(dialog, "doc/helpdesk/admin/tokens.html");
		dialog.setHeading(heading);
		dialog.setLayout(new FitLayout());
		dialog.setAutoSize(false);
		dialog.setSize(638, 500);
		dialog.show();
		panel.setSrcEditMode();
	}
}
