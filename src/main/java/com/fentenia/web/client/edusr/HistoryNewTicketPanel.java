package com.fentenia.web.client.edusr;

import com.fentenia.data.Ticket;
import com.fentenia.web.client.comm.TicketPanel;

/**
 * The new-ticket form of the history: once the ticket is saved its dialog closes and the list
 * reloads.
 */
class HistoryNewTicketPanel extends TicketPanel {
	private final TabHistory _tab;

	HistoryNewTicketPanel(TabHistory tab) {
		_tab = tab;
	}

	@Override
	protected void submitCallback(Ticket ticket) {
		super.submitCallback(ticket);
		TabHistory.getConfirmDialogNewTicket(_tab).hide();
		_tab.loadTickets();
	}
}
