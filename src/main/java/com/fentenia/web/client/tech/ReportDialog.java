package com.fentenia.web.client.tech;

import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.TicketHistoryPanel;

/**
 * The report on one ticket: what was done on it and by whom, from its history.
 */
public class ReportDialog extends ConfirmDialog {
	public ReportDialog(Ticket ticket) {
		super(new TicketHistoryPanel(), true);
		setHeading(AppGlobal.getAppConstants().reportTitle() + ": " + ticket.getSubject());
		hideOkButton();
		changeCancelToClose();
		((TicketHistoryPanel) getWidget()).refreshContent(ticket);
	}
}
