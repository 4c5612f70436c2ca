package com.fentenia.web.client.edusr;

import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.TicketPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * The dialog around the new-ticket form: OK submits the form, which closes the dialog when saved.
 */
class HistoryNewTicketDialog extends ConfirmDialog {
	private final TicketPanel _panel;

	HistoryNewTicketDialog(TabHistory tab, Widget content, boolean modal, TicketPanel panel) {
		super(content, modal, panel);
		_panel = panel;
	}

	@Override
	protected void doOk() {
		_panel.doSubmit();
	}
}
