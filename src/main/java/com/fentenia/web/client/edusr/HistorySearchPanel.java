package com.fentenia.web.client.edusr;

import com.fentenia.data.TicketSearchCondition;
import com.fentenia.web.client.comm.TicketSearchPanel;

/**
 * The search form of the end user's ticket history: a search lists the matching tickets.
 */
class HistorySearchPanel extends TicketSearchPanel {
	private final TabHistory _tab;

	HistorySearchPanel(TabHistory tab) {
		_tab = tab;
	}

	@Override
	protected void doSubmit(TicketSearchCondition condition) {
		TabHistory.searchTickets(_tab, condition);
	}
}
