package com.fentenia.web.client.tech;

import com.google.gwt.user.client.ui.Widget;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.TicketsEditPanel;

/**
 * A confirm dialog holding an edit panel and ticket ids. On OK it disables the OK button of the
 * owning tab's center panel and then submits those ids through the panel.
 */
class TabTicket$46 extends ConfirmDialog {
	final TicketsEditPanel panel;
	final long[] ids;
	final TabTicket owner;

	TabTicket$46(TabTicket tabticket, Widget widget, boolean flag,
			TicketsEditPanel ticketseditpanel, long[] ticketIds) {
		super(widget, flag);
		owner = tabticket;
		panel = ticketseditpanel;
		ids = ticketIds;
	}

	@Override
	public void doOk() {
		// The button is disabled before submitting, so another click cannot send the same ids
		// while the request runs.
		owner.showCenterPanelOne().getOkButton().setEnabled(false);
		panel.doSubmit(ids);
	}
}
