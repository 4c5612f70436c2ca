/*
 * Button listener that keeps the history tab it belongs to and, on a click, asks TabHistory to
 * open the new-ticket dialog for that tab.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

/**
 * The "add ticket" button opens the new-ticket dialog.
 */
class HistoryAddTicketListener extends SelectionListener<ButtonEvent> {
	private final TabHistory _tab;

	HistoryAddTicketListener(TabHistory tab) {
		_tab = tab;
	}

	@Override
	public void componentSelected(ButtonEvent ce) {
		// The button event is not used. The tab stored at construction picks the dialog.
		TabHistory.openNewTicketDialog(_tab);
	}
}
